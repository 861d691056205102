// Stand-in for the dedicated server and Fabric's loader: loads the mod, then runs console commands.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Scanner;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class Main {
	/** Runs each line of standard input as an operator's command, in the world folder given. */
	public static void main(String[] args) throws Exception {
		CommandDispatcher<CommandSourceStack> dispatcher = loadMod();
		MinecraftServer server = new MinecraftServer(Path.of(args[0]));
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
		CommandSourceStack console = new CommandSourceStack(server, ServerLevel.overworld(), 4,
			message -> System.out.println(message.getString()));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			try {
				dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console);
			} catch (CommandSyntaxException e) {
				System.out.println(e.getMessage());
			}
		}
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
	}

	/** Loads the mod's language and entry points, and registers its commands. */
	public static CommandDispatcher<CommandSourceStack> loadMod() throws Exception {
		JsonObject mod = json("fabric.mod.json");
		json("assets/" + mod.get("id").getAsString() + "/lang/en_us.json").entrySet()
			.forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
		for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
		// Registry access and environment are passed as null, where Fabric passes real values.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
		return dispatcher;
	}

	private static JsonObject json(String resource) {
		return JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/" + resource))).getAsJsonObject();
	}
}
