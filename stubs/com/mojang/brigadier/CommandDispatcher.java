// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {
	private final ArgumentBuilder<S, ?> root = new ArgumentBuilder<>("", null);

	public void register(ArgumentBuilder<S, ?> command) {
		root.then(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		// Splits on single spaces, unlike Brigadier's reader-based parsing.
		return root.run(List.of(input.split(" ")), source, new HashMap<>());
	}
}
