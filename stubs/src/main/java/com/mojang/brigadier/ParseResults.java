// Stand-in for Brigadier's ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.*;
import java.util.*;

public record ParseResults<S>(CommandContext<S> getContext, ImmutableStringReader getReader,
                              Map<CommandNode<S>, CommandSyntaxException> getExceptions) {
}
