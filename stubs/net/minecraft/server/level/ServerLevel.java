// Stand-in for Minecraft's ServerLevel: the blocks placed in it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record ServerLevel(ResourceKey dimension, Map<Long, BlockState> blocks, Map<Long, BlockEntity> blockEntities) {
	/** The host's overworld: stone at -1 64 0, and a chest at 1 64 0. */
	public static ServerLevel overworld() {
		ServerLevel level = new ServerLevel(new ResourceKey("minecraft:overworld"), new HashMap<>(), new HashMap<>());
		level.blocks.put(new BlockPos(-1, 64, 0).asLong(), new BlockState("minecraft:stone"));
		level.blocks.put(new BlockPos(1, 64, 0).asLong(), new BlockState("minecraft:chest[facing=north]"));
		CompoundTag chest = new CompoundTag();
		chest.putString("CustomName", "Loot");
		level.blockEntities.put(new BlockPos(1, 64, 0).asLong(), new BlockEntity(chest));
		return level;
	}

	public BlockState getBlockState(BlockPos pos) {
		// Any position not placed reads as air, at any height; Minecraft gives void air outside
		// the build height.
		return blocks.getOrDefault(pos.asLong(), new BlockState("minecraft:air"));
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos.asLong());
	}

	/** This stand-in has no registries. */
	public Object registryAccess() {
		return null;
	}
}
