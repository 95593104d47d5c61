/*
 * Tests the two portal overlays through the Launcher harness. On arrival through a nether portal,
 * the loading screen's background is cancelled and replaced by one full-screen nether_portal
 * sprite tinted with the theme colour. The in-game overlay's alpha follows the fade curve and the
 * overlayAlpha setting. Each test changes global config fields, so reset puts them back
 * afterwards.
 */
package net.valrenex.netherportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.valrenex.netherportals.config.NetherPortalConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.Launcher;

class OverlayTest {

    @AfterEach
    void reset() {
        NetherPortalConfig.tintWithThemeColor = true;
        NetherPortalConfig.overlayAlpha = 10f;
        NetherPortalConfig.colorPreset = NetherPortalConfig.ColorPreset.CLASSIC_PURPLE;
    }

    @Test
    void arrivalThroughPortalReplacesLoadingBackgroundWithTintedSprite() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        // Launcher plays the game rendering the loading screen for this reason; the returned
        // CallbackInfo shows whether the mod cancelled the vanilla background.
        CallbackInfo ci = Launcher.showLoadingScreen(ReceivingLevelScreen.Reason.NETHER_PORTAL, graphics);

        assertTrue(ci.isCancelled());
        GuiGraphicsExtractor.Blit blit = graphics.blits().getFirst();
        assertEquals("minecraft:block/nether_portal", blit.sprite().name().toString());
        assertEquals(List.of(0, 0, 427, 240), List.of(blit.x(), blit.y(), blit.width(), blit.height()));
        // The purple theme, scaled so its strongest channel, blue, is full.
        int color = blit.color();
        // The colour is packed as 0xAARRGGBB: >>> 24 gives alpha without sign extension, and &
        // 0xFF gives blue.
        assertEquals(0xFF, color >>> 24);
        assertEquals(0xFF, color & 0xFF);
        assertTrue((color >> 16 & 0xFF) < 0xFF && (color >> 8 & 0xFF) < 0xFF);

        // A preset chosen since then tints the next loading screen, with no level frame between.
        NetherPortalConfig.colorPreset = NetherPortalConfig.ColorPreset.LUSH_EMERALD;
        GuiGraphicsExtractor green = new GuiGraphicsExtractor(427, 240);
        Launcher.showLoadingScreen(ReceivingLevelScreen.Reason.NETHER_PORTAL, green);
        // Green is bits 8 to 15; emerald's strongest channel is scaled to full, as the purple's
        // blue was.
        assertEquals(0xFF, green.blits().getFirst().color() >> 8 & 0xFF);

        NetherPortalConfig.tintWithThemeColor = false;
        GuiGraphicsExtractor untinted = new GuiGraphicsExtractor(427, 240);
        Launcher.showLoadingScreen(ReceivingLevelScreen.Reason.NETHER_PORTAL, untinted);
        // With tinting off the sprite is drawn in opaque white, so the texture shows its own
        // colours.
        assertEquals(0xFFFFFFFF, untinted.blits().getFirst().color());
    }

    @Test
    void otherArrivalKeepsVanillaBackground() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        CallbackInfo ci = Launcher.showLoadingScreen(ReceivingLevelScreen.Reason.OTHER, graphics);

        // For any other reason the callback stays uncancelled and the mod draws nothing, so the
        // game's own background stays.
        assertFalse(ci.isCancelled());
        assertEquals(List.of(), graphics.blits());
    }

    @Test
    void inGameOverlayFollowsFadeCurveAndMasterAlpha() {
        // A partial fade is raised to the fourth power and lifted to a 0.2 floor: 0.5 gives 0.25.
        assertEquals(0x40, overlayAlpha(0.5f));
        // 0.2 + 0.8 × 0.5⁴ = 0.25, and 0.25 × 255 = 63.75 rounds to 0x40 above; a full fade gives
        // 1.0 and so 0xFF.
        assertEquals(0xFF, overlayAlpha(1.0f));
        NetherPortalConfig.overlayAlpha = 5f;
        // overlayAlpha scales out of 10: at 5 a full fade gives 0.5 × 255 = 127.5, which rounds to
        // 0x80.
        assertEquals(0x80, overlayAlpha(1.0f));

        // At zero the mod draws nothing, yet the vanilla overlay is still cancelled, so the screen
        // shows no overlay at all.
        NetherPortalConfig.overlayAlpha = 0f;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        CallbackInfo ci = Launcher.drawPortalOverlay(graphics, 1.0f);
        assertTrue(ci.isCancelled());
        assertEquals(List.of(), graphics.blits());
    }

    /**
     * Draws one overlay at the given fade with the current settings and returns the alpha byte of
     * the first blit; if nothing was drawn, getFirst throws.
     */
    private static int overlayAlpha(float fade) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        Launcher.drawPortalOverlay(graphics, fade);
        return graphics.blits().getFirst().color() >>> 24;
    }
}
