// Stand-in for Brigadier's ArgumentBuilder, literal or argument; each is also the node walked.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private static final SimpleCommandExceptionType UNKNOWN =
		new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
	private final String name;
	/** Null for a literal word. */
	private final IntegerArgumentType type;
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	public ArgumentBuilder(String name, IntegerArgumentType type) {
		this.name = name;
		this.type = type;
	}

	public T then(ArgumentBuilder<S, ?> argument) {
		arguments.add(argument);
		return (T) this;
	}

	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return (T) this;
	}

	public T executes(Command<S> command) {
		this.command = command;
		return (T) this;
	}

	/** Walks the words down the nodes that the source may use, and runs the last one's command. */
	public int run(List<String> words, S source, Map<String, Object> parsed) throws CommandSyntaxException {
		if (words.isEmpty()) {
			if (command == null) throw UNKNOWN.create();
			return command.run(new CommandContext<>(source, parsed));
		}
		for (ArgumentBuilder<S, ?> child : arguments) {
			if (!child.requirement.test(source)) continue;
			// An argument child parses the word at once and a bad word throws, where Brigadier
			// would try the other children; the first match wins, with no backtracking.
			if (child.type != null) parsed.put(child.name, child.type.parse(words.get(0)));
			else if (!child.name.equals(words.get(0))) continue;
			return child.run(words.subList(1, words.size()), source, parsed);
		}
		throw UNKNOWN.create();
	}
}
