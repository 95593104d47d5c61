/*
 * Hooks the client's level-loading screen so that, for a nether portal arrival, its normal
 * background is skipped and a portal overlay is drawn instead; other reasons fall through
 * unchanged.
 */
package net.valrenex.netherportals.mixin;

import net.valrenex.netherportals.client.PortalOverlayRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ReceivingLevelScreen.class)
public abstract class ReceivingLevelScreenMixin {
    
    /**
     * Mirrors the screen's final reason field, read on every background render.
     */
    @Shadow
    @Final
    private ReceivingLevelScreen.Reason reason;

    // Replaces the background with the portal overlay when arriving through a nether portal
    @Inject(
        method = "renderBackground",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onRenderBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (reason == ReceivingLevelScreen.Reason.NETHER_PORTAL) {
            // Cancelling at HEAD skips the whole original method, so no default backdrop draws
            // beneath the overlay.
            ci.cancel();
            // Sizing to the GUI width and height makes the overlay cover the screen.
            PortalOverlayRenderer.renderLoadingScreenOverlay(guiGraphics, guiGraphics.guiWidth(), guiGraphics.guiHeight());
        }
    }
}
