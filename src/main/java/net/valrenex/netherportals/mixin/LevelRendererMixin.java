/*
 * Hooks the level renderer at two points in each frame. At the start of render, it refreshes the
 * portal uniforms from the main camera unless a shader mod is active. After submitFeatures
 * finishes, it passes the level, camera, cull frustum and node collector to
 * NetherPortalRenderer.renderAll, so portal faces are submitted with the frame's other features.
 */
package net.valrenex.netherportals.mixin;

import net.valrenex.netherportals.NetherPortalParallaxClient;
import net.valrenex.netherportals.NetherPortalRenderer;
import net.valrenex.netherportals.compat.ShaderCompat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHead(CallbackInfo ci) {
        var mc = Minecraft.getInstance();
        var camera = mc.gameRenderer.mainCamera();

        // Skip custom uniform updates when a shader mod is active.
        if (!ShaderCompat.areShadersActive() && camera != null) {
            NetherPortalParallaxClient.updatePortalUniforms(camera);
        }
    }

    @Inject(method = "submitFeatures", at = @At("TAIL"))
    private void onSubmitFeatures(LevelRenderState levelRenderState,
                                  SubmitNodeCollector submitNodeCollector,
                                  boolean skipBlockOutline, CallbackInfo ci) {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        var camera = mc.gameRenderer.mainCamera();
        if (level == null || camera == null) return;

        // The frustum stays null when the render state or its camera state is missing, and
        // renderAll then collects every tracked portal without frustum culling.
        Frustum frustum = null;
        if (levelRenderState != null && levelRenderState.cameraRenderState != null) {
            frustum = levelRenderState.cameraRenderState.cullFrustum;
        }

        // renderAll can still return early: when no portals are tracked, when the vanilla render
        // path is chosen, or when no face survives culling.
        NetherPortalRenderer.renderAll(level, camera, frustum, submitNodeCollector);
    }
}
