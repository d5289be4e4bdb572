// Stand-in for Minecraft's net.minecraft.world.entity.Entity: an entity added to its level, with its position, team and flags.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private final Level level;
    private final Component name;
    protected UUID uuid = UUID.randomUUID();
    protected float bbHeight = 1.95f;
    private double x, y, z;
    private boolean invisible;
    public PlayerTeam team;
    public boolean vehicle;

    public Entity(Level level, String name) {
        this.level = level;
        this.name = Component.literal(name);
        // Joins the level on construction, whereas Minecraft needs addFreshEntity for that.
        level.entities.add(this);
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public PlayerTeam getTeam() {
        return team;
    }

    public Component getName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isVehicle() {
        return vehicle;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * 0.85 of bbHeight for every entity: 1.53 for a player, whose standing eye height in Minecraft
     * is 1.62.
     */
    public double getEyeY() {
        return y + bbHeight * 0.85f;
    }

    public float getBbHeight() {
        return bbHeight;
    }
}
