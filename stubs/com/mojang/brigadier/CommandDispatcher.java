// Stand-in for Brigadier's CommandDispatcher: a tree of literal words that a command line is walked through.
package com.mojang.brigadier;

import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /**
     * Host: walks the line word by word through the children the source may use and runs the last one's command.
     * Fails with the cursor where the walk stopped: an unknown command when no first word matched, an incorrect
     * argument when a later one did not, an incomplete command when the line ends on a node with nothing to run.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            if (node != root) {
                if (input.charAt(cursor) != ' ' || cursor + 1 == input.length()) throw incorrect(input, cursor);
                cursor++;
            }
            int end = input.indexOf(' ', cursor);
            String word = input.substring(cursor, end < 0 ? input.length() : end);
            LiteralArgumentBuilder<S> next = child(node.getArguments(), word, source);
            if (next == null) throw node == root ? unknown(input, cursor) : incorrect(input, cursor);
            node = next;
            cursor += word.length();
        }
        if (node.getCommand() == null) throw unknown(input, cursor);
        return node.getCommand().run(new CommandContext<>(source));
    }

    private LiteralArgumentBuilder<S> child(List<LiteralArgumentBuilder<S>> children, String word, S source) {
        for (LiteralArgumentBuilder<S> child : children) {
            if (child.getLiteral().equals(word) && child.getRequirement().test(source)) return child;
        }
        return null;
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException("Unknown or incomplete command. See below for error", input, cursor);
    }

    private static CommandSyntaxException incorrect(String input, int cursor) {
        return new CommandSyntaxException("Incorrect argument for command", input, cursor);
    }
}
