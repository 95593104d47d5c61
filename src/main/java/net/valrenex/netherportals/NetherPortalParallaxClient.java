package net.valrenex.netherportals;

import java.util.HexFormat;
import java.util.Locale;

import net.valrenex.netherportals.client.PortalLayerColors;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.minecraft.client.Camera;
import net.minecraft.resources.Identifier;

/**
 * Client-side values shared by the portal renderers: the clock, the theme colours and the layer
 * textures.
 */
public final class NetherPortalParallaxClient {

    private NetherPortalParallaxClient() {}

    /**
     * Captured when this class loads, so the clock counts from then. nanoTime is monotonic, so
     * changes to the wall clock cannot make the scroll jump.
     */
    private static final long START_NANOS = System.nanoTime();

    // Used when a colour setting is not a '#' followed by six hex digits.
    private static final float[] FALLBACK_COLOR = {1.0f, 1.0f, 1.0f};

    /** Seconds on a steady clock since the client started. */
    public static float getContinuousTimeSeconds() {
        return (System.nanoTime() - START_NANOS) / 1.0e9f;
    }

    /** Turns "#rrggbb" into {r, g, b} in 0..1; a malformed value gives the fallback colour. */
    public static float[] parseHexColor(String hex) {
        // Every exit returns a new array, so callers may modify the result without touching the
        // shared fallback.
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#') return FALLBACK_COLOR.clone();
        int rgb;
        try {
            // Parses the six digits after '#'; any non-hex character throws and yields white.
            // Example: "#FF8000" gives {1.0, 0.502, 0.0}.
            rgb = HexFormat.fromHexDigits(hex, 1, 7);
        } catch (IllegalArgumentException e) {
            return FALLBACK_COLOR.clone();
        }
        return new float[]{((rgb >> 16) & 0xFF) / 255.0f, ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f};
    }

    /**
     * Scroll time in UV units. At scrollSpeed 1, 64 seconds of play shift the texture by one full
     * repeat.
     */
    public static float getScrollTime() {
        // At scrollSpeed 2, 32 seconds reach 1.0; at scrollSpeed 0 the value stays 0.
        return getContinuousTimeSeconds() / 64.0F * NetherPortalConfig.scrollSpeed;
    }

    /** Colour of the chosen preset's brightest layer, at the current time. */
    public static float[] getPortalThemeColor() {
        // Same time as the layers use, so the theme follows the brightest drawn layer.
        return PortalLayerColors.get(15, getScrollTime());
    }

    /**
     * When matchThemeColor is on, the backgroundColor setting is ignored.
     */
    public static float[] getPortalBackgroundColor() {
        return NetherPortalConfig.matchThemeColor
                ? getPortalThemeColor() : parseHexColor(NetherPortalConfig.backgroundColor);
    }

    public static Identifier getOverlayPortalTexture() {
        return styleTexture("cloud");
    }

    public static Identifier getOverlayStarTexture() {
        return styleTexture("star");
    }

    private static Identifier styleTexture(String kind) {
        // The lower-cased enum name becomes the file prefix, so a style's textures must be named
        // "<style>_cloud.png" and "<style>_star.png". Locale.ROOT keeps the lowercasing
        // independent of the user's locale.
        String style = NetherPortalConfig.textureStyle.name().toLowerCase(Locale.ROOT);
        return Identifier.fromNamespaceAndPath("countereds_nether_portals",
                "textures/entity/" + style + "_" + kind + ".png");
    }

    /**
     * Called at the start of each level render while no shader pack is on. The portal_layer shader
     * reads only the game's own uniforms, so there is nothing to set: the colours above are read
     * when they are drawn, since the shader-pack path and the loading screen go without this call.
     */
    public static void updatePortalUniforms(Camera camera) {
    }
}
