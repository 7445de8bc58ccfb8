// Stand-in for Minecraft 1.21.11 (net.minecraft.ChatFormatting), written from the mod's calls.
package net.minecraft;

import javax.annotation.Nullable;

/**
 * Only some colors and RESET exist here, so isFormat() is always false.
 */
public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    RESET('r', null);

    private final char code;
    @Nullable private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    @Nullable public Integer getColor() { return color; }
    public boolean isFormat() { return color == null && this != RESET; }
    @Override public String toString() { return "\u00a7" + code; }
}
