// Stand-in for Minecraft's CommandSourceStack: a player, or the console when player is null.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public record CommandSourceStack(ServerPlayer player, boolean operator, boolean suppressed) {
    public Permissions.Set permissions() { return permission -> operator; }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(player, operator, true); }

    public CommandSourceStack withMaximumPermission(Permissions.Set set) {
        return new CommandSourceStack(player, operator || set.hasPermission(Permissions.COMMANDS_GAMEMASTER), suppressed);
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * The broadcast flag is ignored; Minecraft also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { tell(message.get()); }

    public void sendFailure(Component message) { tell(message); }

    private void tell(Component message) {
        if (suppressed) return;
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[console] " + message.getString());
    }
}
