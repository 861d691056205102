// Stand-in for Minecraft's LevelResource: only the world folder's root.
package net.minecraft.world.level.storage;

public enum LevelResource { ROOT }
