// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player, whose UUID comes from its name as offline.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public boolean spectator;

    public Player(Level level, String name) {
        super(level, name, 20f);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.bbHeight = 1.8f;
    }

    public boolean isSpectator() {
        return spectator;
    }
}
