package com.calvotix;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One position's snapshot: its block state, serialized, and its block entity's tag, or null
 * where the block has none.
 */
public record BlockDelta(String state, CompoundTag blockEntityTag) {

	public static String serializeState(BlockState state) {
		return BlockStateParser.serialize(state);
	}

	/**
	 * The blockEntity key is written only when the block has one, so a missing key on read means
	 * no block entity.
	 */
	CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.putString("state", state);
		if (blockEntityTag != null) tag.put("blockEntity", blockEntityTag);
		return tag;
	}
}
