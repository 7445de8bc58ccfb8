// Stand-in for Brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        String bound = value < minimum ? "less than " + minimum : value > maximum ? "more than " + maximum : null;
        if (bound == null) return value;
        // The reader's cursor stays after the number here; Brigadier moves it back to the start
        // before throwing.
        throw new CommandSyntaxException(new LiteralMessage("Integer must not be " + bound + ", found " + value),
            reader.getString(), start);
    }
}
