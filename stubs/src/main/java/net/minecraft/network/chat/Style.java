// Stand-in for Minecraft 1.21.11 (net.minecraft.network.chat.Style): RGB colour (null = inherit) and format flags.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** {@code formats}: one bit per ChatFormatting format constant (bit = ordinal). */
public record Style(@Nullable Integer color, int formats) {
    public static final Style EMPTY = new Style(null, 0);

    public Style withColor(@Nullable Integer rgb) { return new Style(rgb, formats); }

    /**
     * Format bits are only ever added, in applyTo too, while the game can switch an inherited
     * format off.
     */
    public Style applyFormat(ChatFormatting f) {
        return f == ChatFormatting.RESET ? EMPTY : f.isFormat() ? new Style(color, formats | 1 << f.ordinal()) : withColor(f.getColor());
    }

    /** This style with unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) { return new Style(color != null ? color : parent.color, formats | parent.formats); }
}
