// Stand-in for Minecraft 1.21.11 (net.minecraft.util.FormattedCharSink), written from the mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
