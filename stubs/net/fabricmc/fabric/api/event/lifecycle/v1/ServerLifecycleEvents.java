// Stand-in for Fabric API's ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvents {
	public static final Event<ServerStarting> SERVER_STARTING =
		new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onServerStarting(server)));
	public static final Event<ServerStopped> SERVER_STOPPED =
		new Event<>(listeners -> server -> listeners.forEach(listener -> listener.onServerStopped(server)));

	public interface ServerStarting {
		void onServerStarting(MinecraftServer server);
	}

	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
