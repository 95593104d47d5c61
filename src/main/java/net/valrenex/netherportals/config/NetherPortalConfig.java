/*
 * Declares user settings as annotated static fields for MidnightConfig, grouped into five
 * categories by the string constants each annotation names. Most float sliders store values on a 0
 * to 10 scale. The getters below divide those values by 10 and clamp them to 0..1, so callers get
 * a fraction. Colors are stored as hex strings, and the nested enums list the choices for shader
 * mode, texture style, sampling and color preset.
 */
package net.valrenex.netherportals.config;

import eu.midnightdust.lib.config.MidnightConfig;

public class NetherPortalConfig extends MidnightConfig {

    public static final String GENERAL = "general";
    public static final String MOTION = "motion";
    public static final String VISUALS = "visuals";
    public static final String BACKGROUND = "background";
    public static final String OVERLAY = "overlay";


    /**
     * Comment-typed fields hold no setting and only add an explanatory line to their category.
     */
    @Comment(category = GENERAL) public static Comment generalInfo;
    @Entry(category = GENERAL) public static ShaderCompatMode shaderMode = ShaderCompatMode.SHADER_COMPATIBLE;
    /**
     * The range is 0 to 10 with precision 100, so the slider moves in hundredths; the default of
     * 10 becomes full opacity through getPortalAlpha.
     */
    @Entry(category = GENERAL, isSlider = true, min = 0, max = 10, precision = 100) public static float portalAlpha = 10f;
    @Entry(category = GENERAL, isSlider = true, min = 0, max = 10, precision = 100) public static float cloudAlpha = 10f;
    @Entry(category = GENERAL, isSlider = true, min = 0, max = 10, precision = 100) public static float pixelAlpha = 10f;
    @Entry(category = GENERAL) public static TextureStyle textureStyle = TextureStyle.SMOOTH_NEBULA;
    @Entry(category = GENERAL) public static Interpolation interpolation = Interpolation.NEAREST;
    /**
     * No getter rescales this value, so readers get the raw slider value, and the 0.1 minimum
     * keeps it above zero.
     */
    @Entry(category = GENERAL, isSlider = true, min = 0.1f, max = 10, precision = 100) public static float textureScale = 1.0f;


    @Comment(category = MOTION) public static Comment motionInfo;
    /**
     * This int slider runs from 1 to 16, and the default is the maximum.
     */
    @Entry(category = MOTION, isSlider = true, min = 1, max = 16) public static int layerCount = 16;
    @Entry(category = MOTION, isSlider = true, min = 0.1f, max = 10, precision = 100) public static float layerSpacing = 1.0f;
    @Entry(category = MOTION, isSlider = true, min = 0, max = 10, precision = 100) public static float scrollSpeed = 1.0f;
    @Entry(category = MOTION, isSlider = true, min = 0, max = 10, precision = 100) public static float rotationSpeed = 1.0f;


    @Comment(category = VISUALS) public static Comment visualsInfo;
    @Entry(category = VISUALS) public static ColorPreset colorPreset = ColorPreset.CLASSIC_PURPLE;
    /**
     * A width and min of 7 match a '#' followed by six hex digits, as in the default.
     */
    @Entry(category = VISUALS, width = 7, min = 7, isColor = true) public static String customColor = "#9b26b6";
    @Entry(category = VISUALS, isSlider = true, min = 0, max = 10, precision = 100) public static float layerColorVariation = 1.0f;
    @Entry(category = VISUALS, isSlider = true, min = 0, max = 10, precision = 100) public static float brightness = 1.0f;
    @Entry(category = VISUALS, isSlider = true, min = 0, max = 10, precision = 100) public static float contrast = 1.0f;
    @Entry(category = VISUALS, isSlider = true, min = 0, max = 10, precision = 100) public static float starIntensity = 1.0f;


    @Comment(category = BACKGROUND) public static Comment backgroundInfo;
    @Entry(category = BACKGROUND) public static boolean matchThemeColor = true;
    @Entry(category = BACKGROUND, width = 7, min = 7, isColor = true) public static String backgroundColor = "#120420";
    /**
     * The default of 6.0 becomes 0.6 through getBackgroundAlpha.
     */
    @Entry(category = BACKGROUND, isSlider = true, min = 0, max = 10, precision = 100) public static float backgroundAlpha = 6.0f;
    @Entry(category = BACKGROUND, isSlider = true, min = 0, max = 10, precision = 100) public static float backgroundBrightness = 1.0f;


    @Comment(category = OVERLAY) public static Comment overlayInfo;
    @Entry(category = OVERLAY, isSlider = true, min = 0, max = 10, precision = 100) public static float overlayAlpha = 10.0f;
    @Entry(category = OVERLAY, isSlider = true, min = 0.1f, max = 10, precision = 100) public static float overlayVibrancy = 1.0f;
    @Entry(category = OVERLAY) public static boolean tintWithThemeColor = true;


    /**
     * Worked example: a slider value of 6.5 gives 6.5 / 10 = 0.65; the clamp keeps any
     * out-of-range stored value inside 0..1.
     */
    public static float getPortalAlpha() { return Math.clamp(portalAlpha / 10.0f, 0.0f, 1.0f); }
    public static float getCloudAlpha() { return Math.clamp(cloudAlpha / 10.0f, 0.0f, 1.0f); }
    public static float getPixelAlpha() { return Math.clamp(pixelAlpha / 10.0f, 0.0f, 1.0f); }
    public static float getBackgroundAlpha() { return Math.clamp(backgroundAlpha / 10.0f, 0.0f, 1.0f); }
    /**
     * The default of 1.0 returns 0.1, so only a tenth of the full variation applies unless the
     * slider is raised.
     */
    public static float getLayerColorVariation() { return Math.clamp(layerColorVariation / 10.0f, 0.0f, 1.0f); }
    public static float getOverlayAlpha() { return Math.clamp(overlayAlpha / 10.0f, 0.0f, 1.0f); }
    /**
     * Unlike the getters above, this one does not divide by 10; it only floors the value at zero,
     * so 2.5 stays 2.5.
     */
    public static float getOverlayVibrancy() { return Math.max(0.0f, overlayVibrancy); }


    public enum ShaderCompatMode {
        SHADER_COMPATIBLE,
        VANILLA
    }

    public enum TextureStyle {
        SMOOTH_NEBULA,
        TWISTING_STRIPES,
        END_PORTAL_STARS,
        PIXEL_SWIRL, // Pixelated Swirl
        INFERNAL_CINDERS // Swirly Cinders
    }

    public enum Interpolation {
        NEAREST,
        LINEAR
    }

    public enum ColorPreset {
        CLASSIC_PURPLE,
        FIERY_CRIMSON,
        BLAZING_ORANGE,
        RADIANT_YELLOW,
        LUSH_EMERALD,
        SOUL_FIRE,
        OCEANIC_BLUE,
        NEON_PINK,
        RAINBOW_SPECTRUM,
        CUSTOM
    }
}
