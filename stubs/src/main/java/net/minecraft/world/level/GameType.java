// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.GameType): the four game modes.
package net.minecraft.world.level;

import java.util.Locale;
import javax.annotation.Nullable;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /**
     * An unknown name gives null here, not survival as in Minecraft.
     */
    @Nullable
    public static GameType byName(String name) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        return null;
    }
}
