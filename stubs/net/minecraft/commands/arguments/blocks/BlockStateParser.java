// Stand-in for Minecraft's BlockStateParser.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.world.level.block.state.BlockState;

public class BlockStateParser {
	public static String serialize(BlockState state) {
		// Returns the stored text, not every property as Minecraft lists.
		return state.text();
	}
}
