// Stand-in for Minecraft 1.21.11 (net.minecraft.network.chat.Component), written from the mod's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    /** Stand-in: hands each text piece of this component and its siblings, translated, to {@code out} with its effective style. */
    void visit(Style parent, BiConsumer<Style, String> out);

    @Override default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(Style.EMPTY, (style, text) -> sb.append(text));
        return sb.toString();
    }

    /**
     * No bidirectional reordering here, unlike the game, which goes through
     * Language.getVisualOrder.
     */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit(Style.EMPTY, (style, text) -> parts.add(FormattedCharSequence.forward(text, style)));
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
