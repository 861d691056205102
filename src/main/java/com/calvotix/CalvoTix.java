package com.calvotix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The entry point: registers /calvotix, and keeps a WAM store open for each running server.
 */
public final class CalvoTix implements ModInitializer {

	/**
	 * Keyed by server instance, so each server in one process keeps its own store.
	 */
	private static final Map<MinecraftServer, WamStore> STORES = new ConcurrentHashMap<>();

	@Override
	public void onInitialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			DeltaCommand.register(dispatcher));
		// A store exists only from server start until the stopped event removes it, so getStore
		// gives null outside that span.
		ServerLifecycleEvents.SERVER_STARTING.register(server ->
			STORES.put(server, new WamStore(server.getWorldPath(LevelResource.ROOT).resolve("calvotix"))));
		ServerLifecycleEvents.SERVER_STOPPED.register(STORES::remove);
	}

	/** The server's open store, or null when the server is not running. */
	public static WamStore getStore(MinecraftServer server) {
		return STORES.get(server);
	}
}
