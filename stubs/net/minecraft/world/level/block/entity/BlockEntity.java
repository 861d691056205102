// Stand-in for Minecraft's BlockEntity, holding the tag that it saves.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public record BlockEntity(CompoundTag tag) {
	public CompoundTag saveWithFullMetadata(Object registries) {
		// Returns the held tag itself, without the id and position Minecraft adds.
		return tag;
	}
}
