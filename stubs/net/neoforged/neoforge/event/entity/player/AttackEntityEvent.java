// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.AttackEntityEvent: a player's melee attack on an entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Cannot be canceled here, unlike NeoForge.
 */
public class AttackEntityEvent extends PlayerEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }
}
