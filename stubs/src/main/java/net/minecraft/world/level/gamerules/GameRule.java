// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.gamerules.GameRule): a named world rule with a default.
package net.minecraft.world.level.gamerules;

import java.util.function.Function;
import javax.annotation.Nullable;

public final class GameRule<T> {
    private final String id;
    private final T defaultValue;
    private final Function<String, T> parser;

    GameRule(String id, T defaultValue, Function<String, T> parser) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public String id() { return id; }
    public T defaultValue() { return defaultValue; }

    /** Stand-in: the value written as text (as typed in /gamerule), or null if it is not one. */
    @Nullable public T parse(String text) { return parser.apply(text); }

    @Override public String toString() { return id; }
}
