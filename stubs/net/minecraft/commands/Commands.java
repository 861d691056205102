// Stand-in for Minecraft's Commands.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import java.util.function.Predicate;

public class Commands {
	public static final int LEVEL_GAMEMASTERS = 2;

	public static ArgumentBuilder<CommandSourceStack, ?> literal(String name) {
		return new ArgumentBuilder<>(name, null);
	}

	/**
	 * Takes only integer arguments, unlike Minecraft's, which takes any ArgumentType.
	 */
	public static ArgumentBuilder<CommandSourceStack, ?> argument(String name, IntegerArgumentType type) {
		return new ArgumentBuilder<>(name, type);
	}

	public static Predicate<CommandSourceStack> hasPermission(int level) {
		return source -> source.permissionLevel() >= level;
	}
}
