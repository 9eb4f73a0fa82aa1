// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (the real one can't be had here): strings and ints only.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    // putString
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    // putInt
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    // getString: "" when absent
    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    // isEmpty
    public boolean m_128456_() {
        return values.isEmpty();
    }

    // copy
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        values.forEach((key, value) -> {
            if (value instanceof Integer number) {
                object.addProperty(key, number);
            } else {
                object.addProperty(key, (String) value);
            }
        });
        return object;
    }

    /**
     * Not part of Minecraft's CompoundTag: a JSON number is read back with getAsInt, and booleans,
     * null, arrays and objects are kept as their JSON text.
     */
    public static CompoundTag fromJson(JsonObject object) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                tag.m_128405_(entry.getKey(), entry.getValue().getAsInt());
            } else {
                tag.m_128359_(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        return tag;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
