// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the effect the mod looks for.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect ABSORPTION = new MobEffect();
}
