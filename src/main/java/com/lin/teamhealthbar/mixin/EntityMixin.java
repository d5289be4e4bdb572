/*
 * Injects at the head of Entity.getTeamColor: any RGB other than -1 from HighlightColorManager is
 * returned and the vanilla body is skipped, while -1 lets vanilla's team colour logic run.
 */
package com.lin.teamhealthbar.mixin;

import com.lin.teamhealthbar.client.highlight.HighlightColorManager;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Colours the outline as {@link HighlightColorManager} resolves it. */
@Mixin(Entity.class)
public class EntityMixin {

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void teamHealthbar$outlineColor(CallbackInfoReturnable<Integer> cir) {
        // The double cast turns the mixin instance into its target type, which javac refuses
        // directly.
        int rgb = HighlightColorManager.resolveOutlineColorRgb((Entity) (Object) this);
        if (rgb != -1) {
            cir.setReturnValue(rgb);
        }
    }
}
