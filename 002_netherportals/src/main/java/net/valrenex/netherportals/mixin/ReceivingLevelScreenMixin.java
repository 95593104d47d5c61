package net.valrenex.netherportals.mixin;

import net.valrenex.netherportals.client.PortalOverlayRenderer;
import net.minecraft.class_332;
import net.minecraft.class_434;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_434.class)
public abstract class ReceivingLevelScreenMixin {
    
    @Shadow
    @Final
    private class_434.class_9678 field_51485;

    // Replaces the background with the portal overlay when arriving through a nether portal
    @Inject(
        method = "method_25420",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onRenderBackground(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Only this one reason value swaps the background; every other reason falls through to the
        // normal background drawing.
        if (field_51485 == class_434.class_9678.field_51487) {
            // Cancelling at HEAD skips the vanilla background entirely, so the overlay is drawn
            // alone rather than on top of it.
            ci.cancel();
            // The overlay covers the screen's full current width and height.
            PortalOverlayRenderer.renderLoadingScreenOverlay(guiGraphics, guiGraphics.method_51421(), guiGraphics.method_51443());
        }
    }
}
