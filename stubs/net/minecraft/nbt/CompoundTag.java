// Stand-in for Minecraft's CompoundTag, of string and compound values.
package net.minecraft.nbt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public record CompoundTag(Map<String, Object> entries) implements Serializable {
	public CompoundTag() {
		this(new HashMap<>());
	}

	public void putString(String key, String value) {
		entries.put(key, value);
	}

	public void put(String key, CompoundTag value) {
		entries.put(key, value);
	}

	public void remove(String key) {
		entries.remove(key);
	}
}
