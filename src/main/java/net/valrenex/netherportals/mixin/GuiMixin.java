/*
 * Replaces Minecraft's in-game nether-portal overlay with the mod's own. The injection runs at the
 * head of Gui.renderPortalOverlay, cancels the original, and passes the GUI size and the game's
 * fade alpha to PortalOverlayRenderer.
 */
package net.valrenex.netherportals.mixin;

import net.valrenex.netherportals.client.PortalOverlayRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {

    // Replaces the in-game portal overlay with the tinted one, faded by the game's own alpha
    @Inject(method = "renderPortalOverlay", at = @At("HEAD"), cancellable = true)
    private void onRenderPortalOverlay(GuiGraphicsExtractor guiGraphics, float alpha, CallbackInfo ci) {
        // Cancelling at the head skips the whole vanilla body, so the game's sprite is never
        // drawn, even when the mod's overlay ends up drawing nothing.
        ci.cancel();
        PortalOverlayRenderer.renderInGameOverlay(guiGraphics, guiGraphics.guiWidth(), guiGraphics.guiHeight(), alpha);
    }
}
