/*
 * Stand-in for Brigadier's CommandDispatcher (not the real library): walks the command tree word
 * by word, literals first, then an argument node, and runs the command of the last node matched.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Extra spaces around and between words are skipped here; Brigadier rejects them.
        String rest = input.strip();
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = node.child(word);
            if (next != null) {
                rest = space < 0 ? "" : rest.substring(space + 1).strip();
            } else {
                // Only the first argument child is tried; Brigadier tries every child that parses.
                next = node.argumentChild();
                if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
                String[] parsed = next.type().parse(rest);
                arguments.put(next.name(), parsed[0]);
                rest = parsed[1].strip();
            }
            node = next;
        }
        if (node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, arguments));
    }
}
