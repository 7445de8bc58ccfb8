// Stand-in for Brigadier's CommandContext.
package com.mojang.brigadier.context;

import com.mojang.brigadier.*;
import com.mojang.brigadier.tree.*;
import java.util.*;

public class CommandContext<S> {
    /** A node read from the input, covering [start, end). */
    public record Parsed<S>(CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<Parsed<S>> nodes;

    public CommandContext(S source, String input, Map<String, Object> arguments, List<Parsed<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.nodes = nodes;
    }

    /** Stand-in helper: a copy with one more node read, and its value (null for a literal). */
    public CommandContext<S> with(CommandNode<S> node, int start, int end, Object value) {
        Map<String, Object> args = new LinkedHashMap<>(arguments);
        if (value != null) args.put(node.getName(), value);
        List<Parsed<S>> list = new ArrayList<>(nodes);
        list.add(new Parsed<>(node, start, end));
        return new CommandContext<>(source, input, args, list);
    }

    public S getSource() { return source; }

    public List<Parsed<S>> getNodes() { return nodes; }

    public Command<S> getCommand() {
        return nodes.isEmpty() ? null : nodes.getLast().node().getCommand();
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A value of another type makes cast throw ClassCastException; Brigadier throws
        // IllegalArgumentException instead and also accepts primitive classes such as int.class.
        return clazz.cast(value);
    }
}
