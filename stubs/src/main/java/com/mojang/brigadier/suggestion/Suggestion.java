// Stand-in for Brigadier's Suggestion.
package com.mojang.brigadier.suggestion;

/** Text to put in place of the input from start to end. */
public record Suggestion(int start, int end, String getText) {
}
