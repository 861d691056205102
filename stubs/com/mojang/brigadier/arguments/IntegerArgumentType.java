// Stand-in for Brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType {
	public static IntegerArgumentType integer() {
		return new IntegerArgumentType();
	}

	public static int getInteger(CommandContext<?> context, String name) {
		// An unparsed name gives a NullPointerException here; Brigadier throws
		// IllegalArgumentException.
		return (Integer) context.arguments().get(name);
	}

	public Integer parse(String word) throws CommandSyntaxException {
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new SimpleCommandExceptionType(() -> "Invalid integer '" + word + "'").create();
		}
	}
}
