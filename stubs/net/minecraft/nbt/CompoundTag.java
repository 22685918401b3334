// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();
    /**
     * Only boolean true counts; Minecraft accepts any nonzero number.
     */
    public boolean m_128471_(String key) { return Boolean.TRUE.equals(tags.get(key)); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public int m_128451_(String key) { return tags.get(key) instanceof Integer i ? i : 0; }
    public void m_128379_(String key, boolean value) { tags.put(key, value); }
    public void m_128405_(String key, int value) { tags.put(key, value); }
}
