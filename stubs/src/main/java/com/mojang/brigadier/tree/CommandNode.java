// Stand-in for Brigadier's CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.suggestion.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    /** Reads this node's text; returns the argument value or null (the root reads nothing). */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        return null;
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
        throws CommandSyntaxException {
        return Suggestions.empty();
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** Adds a child, merging one of a name already present. */
    public void addChild(CommandNode<S> node) {
        // Brigadier throws when a RootCommandNode is added as a child; this stub adds it like any
        // node.
        CommandNode<S> old = children.putIfAbsent(node.name, node);
        if (old == null) return;
        if (node.command != null) old.command = node.command;
        node.getChildren().forEach(old::addChild);
    }

    /** The literal child named by the next word if there is one, else every argument child. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader reader) {
        String word = reader.getRemaining().split(" ", -1)[0];
        if (children.get(word) instanceof LiteralCommandNode<S> literal) return List.of(literal);
        return children.values().stream().filter(n -> n instanceof ArgumentCommandNode).toList();
    }
}
