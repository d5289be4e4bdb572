// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: no entity's context.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
