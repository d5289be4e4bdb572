// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: an effect's identity.
package net.minecraft.world.effect;

public class MobEffect {
}
