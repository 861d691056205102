// Stand-in for Minecraft's Component: literal text, or a key rendered from the host's language.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.HashMap;
import java.util.Map;

public record Component(String text, Object[] args) implements Message {
	public static final Map<String, String> LANGUAGE = new HashMap<>();

	public static Component literal(String text) {
		return new Component(text, null);
	}

	public static Component translatable(String key, Object... args) {
		return new Component(key, args);
	}

	@Override
	public String getString() {
		return args == null ? text : String.format(LANGUAGE.getOrDefault(text, text), args);
	}
}
