// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public record CommandSourceStack(MinecraftServer server, ServerLevel level, int permissionLevel, Consumer<Component> feedback) {
	public ServerLevel getLevel() {
		return level;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * broadcastToOps is ignored; Minecraft also tells operators when it is true.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		feedback.accept(message.get());
	}

	public void sendFailure(Component message) {
		feedback.accept(message);
	}
}
