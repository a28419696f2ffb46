/* Stand-in for Brigadier's CommandNode (not the real library): a literal or an argument with its children. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String name() { return name; }
    public ArgumentType<?> type() { return type; }
    public Command<S> command() { return command; }

    public void addChild(CommandNode<S> child) {
        // Duplicates are appended and the first wins; Brigadier merges a same-named child into the
        // existing one.
        children.add(child);
    }

    public CommandNode<S> child(String literal) {
        for (CommandNode<S> child : children) if (child.type == null && child.name.equals(literal)) return child;
        return null;
    }

    public CommandNode<S> argumentChild() {
        for (CommandNode<S> child : children) if (child.type != null) return child;
        return null;
    }
}
