// Stand-in for Brigadier's CommandDispatcher: a command tree walked word by word, a literal child by name
// first, else the argument child.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    /**
     * This returns nothing, while Brigadier's register returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(List.of(input.split(" ")), arguments);
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // The completions for the last word of the input.
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Brigadier's version takes ParseResults and returns a CompletableFuture of Suggestions.
        // This one takes raw text, returns a list of strings and filters provider completions by
        // the typed prefix too, which Brigadier leaves to the provider.
        List<String> words = List.of(input.split(" ", -1));
        String last = words.get(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words.subList(0, words.size() - 1), arguments);
        List<String> suggestions = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                suggestions.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                suggestions.addAll(provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder())
                        .join().getList());
            }
        }
        suggestions.removeIf(s -> !s.startsWith(last));
        return suggestions;
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren())
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word))
                    next = child;
            for (ArgumentBuilder<S, ?> child : node.getChildren())
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    next = child;
                }
            if (next == null)
                throw new CommandSyntaxException("Unknown or incomplete command at \"" + word + "\"");
            node = next;
        }
        return node;
    }
}
