/*
 * Draws a full-screen nether portal sprite tinted by configuration, for both the in-game
 * transition and the loading screen. Both entry points call renderSpriteOverlay, which looks up
 * the portal block's particle sprite. It builds one ARGB color from alpha, vibrancy and,
 * optionally, the theme color, then stretches the sprite over the given width and height.
 */
package net.valrenex.netherportals.client;

import net.valrenex.netherportals.NetherPortalParallaxClient;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.Blocks;

/**
 * Draws the 2D portal overlay using the nether portal sprite.
 */
public final class PortalOverlayRenderer {

    private PortalOverlayRenderer() {}

    /**
     * Resolves the sprite from the particle material of the portal block's default state in the
     * current block-state model set.
     */
    public static TextureAtlasSprite getPortalSprite() {
        Minecraft mc = Minecraft.getInstance();
        return mc.getModelManager().getBlockStateModelSet()
                .getParticleMaterial(Blocks.NETHER_PORTAL.defaultBlockState())
                .sprite();
    }

    public static void renderInGameOverlay(GuiGraphicsExtractor guiGraphics, int width, int height, float alpha) {
        // Nothing is drawn when either the passed alpha or the configured overlay alpha is
        // effectively zero.
        if (alpha <= 0f) return;

        float masterAlpha = NetherPortalConfig.getOverlayAlpha();
        if (masterAlpha <= 0.001f) return;

        // Partial alpha is raised to the fourth power and then lifted into [0.2, 1]: 0.5 becomes
        // 0.0625 and then 0.25, and any small positive value shows at least 0.2 before the master
        // alpha scales it.
        if (alpha < 1.0f) {
            alpha = alpha * alpha;
            alpha = alpha * alpha;
            alpha = 0.2f + alpha * 0.8f;
        }
        float finalAlpha = Math.clamp(alpha * masterAlpha, 0f, 1f);

        float vibrancy = NetherPortalConfig.getOverlayVibrancy();
        renderSpriteOverlay(guiGraphics, width, height, finalAlpha, vibrancy,
                NetherPortalConfig.tintWithThemeColor);
    }

    /** Loading screen overlay: full alpha, same color path as in-game. */
    public static void renderLoadingScreenOverlay(GuiGraphicsExtractor guiGraphics, int width, int height) {
        float vibrancy = NetherPortalConfig.getOverlayVibrancy();
        renderSpriteOverlay(guiGraphics, width, height, 1.0f, vibrancy,
                NetherPortalConfig.tintWithThemeColor);
    }

    /** Shared sprite-based rendering. */
    private static void renderSpriteOverlay(GuiGraphicsExtractor guiGraphics, int width, int height,
                                            float alpha, float vibrancy, boolean tintMode) {
        TextureAtlasSprite sprite = getPortalSprite();
        // A null sprite skips drawing.
        if (sprite == null) return;

        float r, g, b;
        if (tintMode) {
            float[] theme = NetherPortalParallaxClient.getPortalThemeColor();
            // Dividing by the largest channel makes the brightest channel 1 before vibrancy
            // scaling, so theme (0.4, 0.1, 0.2) becomes (1, 0.25, 0.5); a near-black theme falls
            // back to white.
            float max = Math.max(theme[0], Math.max(theme[1], theme[2]));
            r = (max > 0.001f ? theme[0] / max : 1.0f) * vibrancy;
            g = (max > 0.001f ? theme[1] / max : 1.0f) * vibrancy;
            b = (max > 0.001f ? theme[2] / max : 1.0f) * vibrancy;
        } else {
            r = g = b = vibrancy;
        }
        // Clamping keeps each color channel in [0, 1] whatever value vibrancy has.
        int argb = ARGB.colorFromFloat(alpha,
                Math.clamp(r, 0f, 1f),
                Math.clamp(g, 0f, 1f),
                Math.clamp(b, 0f, 1f));

        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite,
                0, 0, width, height, argb);
    }
}
