// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the entities the local client draws.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}
