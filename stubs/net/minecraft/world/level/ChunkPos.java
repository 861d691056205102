// Stand-in for Minecraft's ChunkPos: 32 chunks to a region.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
	public int getRegionX() {
		return x >> 5;
	}

	public int getRegionZ() {
		return z >> 5;
	}
}
