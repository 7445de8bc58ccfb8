// Stand-in for Minecraft 1.21.11 (net.minecraft.client.StringSplitter): measures text with a per-code-point width.
package net.minecraft.client;

import java.util.function.IntToDoubleFunction;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final IntToDoubleFunction widthOf;

    public StringSplitter(IntToDoubleFunction widthOf) { this.widthOf = widthOf; }

    public float stringWidth(FormattedCharSequence text) {
        double[] width = {0};
        text.accept((index, style, codePoint) -> {
            // Each code point is measured alone and the style is ignored here, whereas Minecraft's
            // width provider is also given the style.
            width[0] += widthOf.applyAsDouble(codePoint);
            return true;
        });
        return (float) width[0];
    }
}
