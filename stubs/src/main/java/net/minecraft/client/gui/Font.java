// Stand-in for Minecraft 1.21.11 (net.minecraft.client.gui.Font): fixed-width glyphs, 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH }

    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;
    /**
     * Every code point is 6 wide in this stub, unlike Minecraft, where each glyph has its own
     * width.
     */
    private final StringSplitter splitter = new StringSplitter(codePoint -> GLYPH_WIDTH);

    public StringSplitter getSplitter() { return splitter; }

    public int width(FormattedCharSequence text) { return (int) Math.ceil(splitter.stringWidth(text)); }

    public int width(Component text) { return width(text.getVisualOrderText()); }

    /** The plain characters of a formatted sequence. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
