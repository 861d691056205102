// Stand-in for Minecraft's BlockState, told by its text, such as minecraft:chest[facing=north].
package net.minecraft.world.level.block.state;

public record BlockState(String text) {
}
