// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, joined to its player list.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.server = level.getServer();
        // Joins the list on construction, unlike Minecraft, where the player list adds it.
        server.getPlayerList().getPlayers().add(this);
    }
}
