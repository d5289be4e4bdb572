/*
 * Injects at the head of Minecraft.shouldEntityAppearGlowing and returns true early when
 * HighlightColorManager forces an outline; otherwise vanilla decides, so this can make an entity
 * glow but never stop it glowing.
 */
package com.lin.teamhealthbar.mixin;

import com.lin.teamhealthbar.client.highlight.HighlightColorManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes the entities that {@link HighlightColorManager} picks glow. */
@Mixin(Minecraft.class)
public class MinecraftMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void teamHealthbar$forceOutline(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (HighlightColorManager.shouldForceOutline(entity)) {
            cir.setReturnValue(true);
        }
    }
}
