// Stand-in for Brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.*;

public class Suggestions {
    private final List<Suggestion> list;

    /** Drops repeated texts and sorts the rest, ignoring case. */
    public Suggestions(List<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestion s : suggestions) byText.putIfAbsent(s.getText(), s);
        list = new ArrayList<>(byText.values());
        list.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
    }

    public List<Suggestion> getList() { return list; }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
