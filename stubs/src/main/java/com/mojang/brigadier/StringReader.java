// Stand-in for Brigadier's StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.*;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this(other.string);
        cursor = other.cursor;
    }

    @Override
    public String getString() { return string; }

    @Override
    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    @Override
    public String getRemaining() { return string.substring(cursor); }

    @Override
    public boolean canRead(int length) { return cursor + length <= string.length(); }

    @Override
    public boolean canRead() { return canRead(1); }

    @Override
    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
            || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) skip();
        String number = string.substring(start, cursor);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            String text = number.isEmpty() ? "Expected integer" : "Invalid integer '" + number + "'";
            throw new CommandSyntaxException(new LiteralMessage(text), string, start);
        }
    }
}
