/*
 * Tests the colour settings, hex parsing and the portal-centre lookup. Presets are checked through
 * PortalLayerColors and through the theme and background colours that NetherPortalParallaxClient
 * derives from them, with a frame rendered between setting changes. The last test builds a portal
 * and asks ShaderCompatPortalRenderer for the centre of the connected portal. reset restores the
 * three colour fields changed here.
 */
package net.valrenex.netherportals;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.valrenex.netherportals.client.PortalLayerColors;
import net.valrenex.netherportals.client.ShaderCompatPortalRenderer;
import net.valrenex.netherportals.client.ShaderCompatPortalRenderer.PortalCenter;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.valrenex.netherportals.config.NetherPortalConfig.ColorPreset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class SettingsTest {

    @AfterEach
    void reset() {
        NetherPortalConfig.colorPreset = ColorPreset.CLASSIC_PURPLE;
        NetherPortalConfig.layerColorVariation = 1.0f;
        NetherPortalConfig.matchThemeColor = true;
    }

    @Test
    void presetsGiveLayerAndThemeColors() {
        NetherPortalConfig.layerColorVariation = 0f;
        NetherPortalConfig.colorPreset = ColorPreset.FIERY_CRIMSON;
        // Layer 15, the brightest, is read at time 0.
        assertArrayEquals(new float[]{0.880f, 0.080f, 0.050f}, PortalLayerColors.get(15, 0f));

        // CUSTOM ramps customColor up to 0.9 at the brightest layer; the theme follows it once a frame.
        NetherPortalConfig.colorPreset = ColorPreset.CUSTOM;
        NetherPortalConfig.customColor = "#00ff00";
        Launcher.renderFrame(Scene.SOUTH_OF_PORTAL);
        // #00ff00 parses to {0, 1, 0}; scaled to 0.9 at layer 15 it gives {0, 0.9, 0}, and with
        // matching on the background is the same.
        assertArrayEquals(new float[]{0f, 0.9f, 0f}, NetherPortalParallaxClient.getPortalThemeColor(), 1e-6f);
        assertArrayEquals(new float[]{0f, 0.9f, 0f}, NetherPortalParallaxClient.getPortalBackgroundColor(), 1e-6f);

        NetherPortalConfig.matchThemeColor = false;
        Launcher.renderFrame(Scene.SOUTH_OF_PORTAL);
        // With matching off, the background is the parsed backgroundColor setting, whatever the
        // preset.
        assertArrayEquals(NetherPortalParallaxClient.parseHexColor(NetherPortalConfig.backgroundColor),
                NetherPortalParallaxClient.getPortalBackgroundColor());

        NetherPortalConfig.colorPreset = ColorPreset.RAINBOW_SPECTRUM;
        // The rainbow preset changes over time, so layer 15 differs between t = 0 and t = 5.
        assertFalse(Arrays.equals(PortalLayerColors.get(15, 0f), PortalLayerColors.get(15, 5f)));
    }

    @Test
    void parseHexColorFallsBackOnMalformedValues() {
        // Each pair of hex digits is divided by 255; for example, 0x9b = 155 gives about 0.608.
        assertArrayEquals(new float[]{0x9b / 255f, 0x26 / 255f, 0xb6 / 255f},
                NetherPortalParallaxClient.parseHexColor("#9b26b6"));
        // A value edited by hand: no '#', or a digit that is not hex.
        for (String malformed : new String[]{"9b26b6", "#9g26b6"}) {
            // Both fall back to white: "9b26b6" has six characters and no '#', so it fails the
            // first check, while 'g' makes HexFormat throw.
            assertArrayEquals(new float[]{1f, 1f, 1f}, NetherPortalParallaxClient.parseHexColor(malformed), malformed);
        }
    }

    @Test
    void portalCenterIsTheMiddleOfTheConnectedPortal() {
        Scene scene = new Scene(new BlockPos(10, 64, 0), 2);
        // The portal blocks are x 10..11, y 64..66, z 0; their middle is x 11 (10 to 12), y 65.5
        // (64 to 67) and z 0.5 (0 to 1).
        PortalCenter center = ShaderCompatPortalRenderer.getPortalCenter(scene.level, new BlockPos(10, 66, 0));
        assertEquals(new PortalCenter(11, 65.5, 0.5), center);
        // A block that is not a portal is its own centre.
        assertEquals(new PortalCenter(9.5, 64.5, 0.5),
                ShaderCompatPortalRenderer.getPortalCenter(scene.level, new BlockPos(9, 64, 0)));
    }
}
