// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: only the members this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** One word of a command tree (a literal, or an argument when it has a type) and the words that may follow. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }

    /** Literals first, then arguments, as Brigadier tries them. */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(c -> c.type == null).forEach(out::add);
        children.values().stream().filter(c -> c.type != null).forEach(out::add);
        return out;
    }

    /** Adds a child; a child of the same name is merged into the one already there. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> present = children.putIfAbsent(node.name, node);
        if (present == null) return;
        if (node.command != null) present.command = node.command;
        node.children.values().forEach(present::addChild);
    }

    /** Reads this node's word at the cursor (an argument's value into {@code arguments}), or throws. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type != null) {
            arguments.put(name, type.parse(reader));
        } else if (!reader.readUnquotedString().equals(name)) {
            reader.setCursor(start);
            // A wrong literal throws this message, whereas Brigadier's literal parse reports
            // "Expected literal" with the name.
            throw new CommandSyntaxException(() -> "Unknown or incomplete command", reader);
        }
    }
}
