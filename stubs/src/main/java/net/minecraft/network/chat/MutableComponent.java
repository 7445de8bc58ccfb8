// Stand-in for Minecraft 1.21.11 (net.minecraft.network.chat.MutableComponent): literal text or a translation key with args.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    @Nullable private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) { style = style.applyFormat(format); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    @Override public void visit(Style parent, BiConsumer<Style, String> out) {
        Style s = style.applyTo(parent);
        if (key == null) emit(s, text, out);
        else translate(s, out);
        for (Component c : siblings) c.visit(s, out);
    }

    /** %s / %1$s / %d take the args (components rendered with their own style), %% is a percent sign. */
    private void translate(Style s, BiConsumer<Style, String> out) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(format);
        int end = 0, next = 0;
        while (m.find()) {
            emit(s, format.substring(end, m.start()), out);
            end = m.end();
            if (m.group(2).equals("%")) { emit(s, "%", out); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An out-of-range index keeps just this placeholder; the game shows the whole format
            // unformatted instead, as it also does for any letter other than s.
            if (i < 0 || i >= args.length) emit(s, m.group(), out);
            else if (args[i] instanceof Component c) c.visit(s, out);
            else emit(s, String.valueOf(args[i]), out);
        }
        emit(s, format.substring(end), out);
    }

    private static void emit(Style s, String piece, BiConsumer<Style, String> out) {
        if (!piece.isEmpty()) out.accept(s, piece);
    }

    @Override public String toString() { return getString(); }
}
