// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.gamerules.GameRules): the server's rule values (saved in level.dat).
package net.minecraft.world.level.gamerules;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public class GameRules {
    private static final Map<String, GameRule<?>> RULES = new LinkedHashMap<>();
    /**
     * Only keep_inventory is defined here, where Minecraft defines many more rules.
     */
    public static final GameRule<Boolean> KEEP_INVENTORY = register("keep_inventory", false,
            s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    private static <T> GameRule<T> register(String id, T defaultValue, Function<String, T> parser) {
        GameRule<T> rule = new GameRule<>(id, defaultValue, parser);
        RULES.put(id, rule);
        return rule;
    }

    /** Stand-in: every rule. */
    public static Collection<GameRule<?>> all() { return Collections.unmodifiableCollection(RULES.values()); }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    /** Stand-in (/gamerule): sets a rule from its text; false for an unknown rule or a bad value. */
    public boolean set(String id, String text) {
        GameRule<?> rule = RULES.get(id);
        return rule != null && setParsed(rule, text);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (GameRule<?> rule : RULES.values()) tag.putString(rule.id(), String.valueOf(get(rule)));
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String id : tag.keySet()) tag.getString(id).ifPresent(text -> set(id, text));
    }

    private <T> boolean setParsed(GameRule<T> rule, String text) {
        T value = rule.parse(text);
        if (value != null) values.put(rule, value);
        return value != null;
    }
}
