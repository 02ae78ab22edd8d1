// Stand-in for Minecraft's Commands, with no vanilla commands: it keeps the lines a gamemaster sends them.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.CommandDispatcher.LiteralArgumentBuilder;
import com.mojang.brigadier.CommandDispatcher.CommandSyntaxException;
import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public class Commands {
    public final List<String> vanillaLines = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        // A gamemaster line with an unknown first word is only recorded and printed, not run as
        // Minecraft would run it.
        if (!dispatcher.getRoot().children.containsKey(command.split(" ")[0]) && source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            vanillaLines.add(command);
            System.out.println("[server] " + command);
            return;
        }
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
