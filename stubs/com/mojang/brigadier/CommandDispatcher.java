// Stand-in for Brigadier's CommandDispatcher, LiteralArgumentBuilder, Command, CommandContext, CommandSyntaxException.
package com.mojang.brigadier;

import java.util.*;
import java.util.function.Predicate;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> getRoot() { return root; }

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    // Walks the literal nodes word by word.
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = node == null ? null : node.children.get(word);
            if (node != null && !node.requirement.test(source)) node = null;
        }
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source));
    }

    public static class LiteralArgumentBuilder<S> {
        public final Map<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
        private final String literal;
        private Predicate<S> requirement = source -> true;
        private Command<S> command;

        private LiteralArgumentBuilder(String literal) { this.literal = literal; }

        public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

        public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) { this.requirement = requirement; return this; }

        /**
         * A child with the same literal replaces the earlier one, where Brigadier merges them.
         */
        public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) { children.put(child.literal, child); return this; }

        public LiteralArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }
    }

    public interface Command<S> { int run(CommandContext<S> context) throws CommandSyntaxException; }

    public record CommandContext<S>(S getSource) {}

    public static class CommandSyntaxException extends Exception {
        public CommandSyntaxException(String message) { super(message); }
    }
}
