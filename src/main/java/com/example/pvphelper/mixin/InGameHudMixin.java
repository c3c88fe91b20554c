/*
 * Replaces the first class_332.method_52706 call inside class_329.method_1736 with method_52707,
 * passing the same pipeline, sprite and bounds plus PvpHelperClient.getCrosshairColor(), which is
 * read on every call. ordinal = 0 limits this to that first call, so later sprite draws in the
 * method keep their own calls.
 */
package com.example.pvphelper.mixin;

import com.example.pvphelper.PvpHelperClient;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Draws the game's crosshair (the first sprite of InGameHud.renderCrosshair) in the mod's danger colour.
@Mixin(targets = "net.minecraft.class_329")
public abstract class InGameHudMixin {
    @Redirect(method = "method_1736(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V",
            ordinal = 0))
    private void pvphelper$tintCrosshair(class_332 context, RenderPipeline pipeline, class_2960 sprite,
            int x, int y, int width, int height) {
        context.method_52707(pipeline, sprite, x, y, width, height, PvpHelperClient.getCrosshairColor());
    }
}
