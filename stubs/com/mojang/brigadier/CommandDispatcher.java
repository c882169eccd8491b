// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** The command tree; {@link #execute} parses a typed line down the tree and runs its command. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs a line (without the leading slash) as {@code source}; a line no command matches throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(root, new StringReader(input), arguments, source);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Depth first: the first usable child whose word parses and whose subtree takes the rest of the line. */
    private Command<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException(() -> "Unknown or incomplete command", reader);
            return node.getCommand();
        }
        if (node != root) reader.skip(); // the space after the previous word
        int at = reader.getCursor();
        CommandSyntaxException deepest = new CommandSyntaxException(() -> "Unknown or incomplete command", reader);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                child.parse(reader, arguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(() -> "Expected whitespace to end one argument", reader);
                }
                return walk(child, reader, arguments, source);
            } catch (CommandSyntaxException e) {
                if (e.getCursor() > deepest.getCursor()) deepest = e;
                reader.setCursor(at);
            }
        }
        throw deepest;
    }
}
