/*
 * Maps a layer index and world time to an RGB triple for the configured color preset. Most presets
 * read a fixed 16-row table. CUSTOM scales a parsed hex color and RAINBOW_SPECTRUM cycles hue over
 * time, and both brighten as the index rises. An optional step then nudges hue and saturation per
 * index through the private RGB/HSV converters below.
 */
package net.valrenex.netherportals.client;

import net.valrenex.netherportals.NetherPortalParallaxClient;
import net.valrenex.netherportals.config.NetherPortalConfig;

/**
 * Layer palette. Index 0 is black, 1 (darkest) -> 15 (lightest).
 */
public final class PortalLayerColors {

    private PortalLayerColors() {}

    /**
     * Every table has 16 rows of {r, g, b}, so table presets accept index 1 to 15; row 0 is never
     * read, because get returns early for index 0 or below.
     */
    private static final float[][] CRIMSON = {
        {0f,0f,0f},
        {0.035f,0.002f,0.005f}, {0.055f,0.003f,0.007f},
        {0.080f,0.004f,0.010f}, {0.115f,0.005f,0.012f},
        {0.155f,0.007f,0.015f}, {0.200f,0.009f,0.018f},
        {0.255f,0.012f,0.020f}, {0.315f,0.015f,0.022f},
        {0.380f,0.018f,0.025f}, {0.450f,0.022f,0.028f},
        {0.525f,0.028f,0.030f}, {0.605f,0.035f,0.035f},
        {0.690f,0.045f,0.040f}, {0.780f,0.060f,0.045f},
        {0.880f,0.080f,0.050f},
    };
    private static final float[][] ORANGE = {
        {0f,0f,0f},
        {0.030f,0.008f,0.002f}, {0.050f,0.014f,0.003f},
        {0.080f,0.022f,0.004f}, {0.120f,0.035f,0.005f},
        {0.165f,0.052f,0.007f}, {0.220f,0.075f,0.009f},
        {0.280f,0.105f,0.012f}, {0.350f,0.140f,0.015f},
        {0.420f,0.180f,0.018f}, {0.500f,0.230f,0.022f},
        {0.580f,0.290f,0.026f}, {0.660f,0.350f,0.030f},
        {0.740f,0.420f,0.035f}, {0.820f,0.490f,0.040f},
        {0.920f,0.580f,0.050f},
    };
    private static final float[][] YELLOW = {
        {0f,0f,0f},
        {0.025f,0.015f,0.002f}, {0.045f,0.028f,0.003f},
        {0.070f,0.048f,0.004f}, {0.105f,0.075f,0.005f},
        {0.150f,0.110f,0.007f}, {0.200f,0.155f,0.009f},
        {0.260f,0.210f,0.012f}, {0.330f,0.270f,0.015f},
        {0.410f,0.340f,0.018f}, {0.490f,0.420f,0.022f},
        {0.570f,0.500f,0.026f}, {0.650f,0.580f,0.030f},
        {0.730f,0.670f,0.035f}, {0.810f,0.760f,0.040f},
        {0.900f,0.860f,0.050f},
    };
    private static final float[][] EMERALD = {
        {0f,0f,0f},
        {0.003f,0.025f,0.008f}, {0.005f,0.045f,0.014f},
        {0.008f,0.070f,0.022f}, {0.011f,0.105f,0.032f},
        {0.015f,0.145f,0.045f}, {0.020f,0.190f,0.060f},
        {0.026f,0.245f,0.078f}, {0.033f,0.305f,0.100f},
        {0.042f,0.370f,0.125f}, {0.052f,0.440f,0.155f},
        {0.065f,0.515f,0.190f}, {0.080f,0.595f,0.230f},
        {0.100f,0.680f,0.275f}, {0.125f,0.770f,0.325f},
        {0.160f,0.880f,0.380f},
    };
    private static final float[][] SOUL = {
        {0f,0f,0f},
        {0.003f,0.012f,0.035f}, {0.005f,0.025f,0.065f},
        {0.008f,0.040f,0.095f}, {0.010f,0.060f,0.110f},
        {0.015f,0.090f,0.120f}, {0.018f,0.115f,0.160f},
        {0.022f,0.150f,0.210f}, {0.025f,0.190f,0.230f},
        {0.030f,0.240f,0.290f}, {0.040f,0.300f,0.310f},
        {0.050f,0.280f,0.420f}, {0.065f,0.380f,0.440f},
        {0.085f,0.450f,0.460f}, {0.100f,0.520f,0.540f},
        {0.160f,0.620f,0.660f},
    };
    private static final float[][] BLUE = {
        {0f,0f,0f},
        {0.003f,0.008f,0.035f}, {0.005f,0.015f,0.065f},
        {0.008f,0.025f,0.105f}, {0.012f,0.040f,0.150f},
        {0.018f,0.060f,0.205f}, {0.025f,0.085f,0.270f},
        {0.035f,0.115f,0.340f}, {0.048f,0.150f,0.420f},
        {0.065f,0.190f,0.505f}, {0.085f,0.240f,0.595f},
        {0.110f,0.295f,0.685f}, {0.140f,0.355f,0.775f},
        {0.175f,0.425f,0.865f}, {0.215f,0.500f,0.940f},
        {0.260f,0.580f,0.990f},
    };
    private static final float[][] PINK = {
        {0f,0f,0f},
        {0.030f,0.004f,0.018f}, {0.050f,0.006f,0.032f},
        {0.075f,0.009f,0.050f}, {0.110f,0.013f,0.075f},
        {0.155f,0.018f,0.105f}, {0.210f,0.024f,0.145f},
        {0.275f,0.032f,0.190f}, {0.350f,0.042f,0.245f},
        {0.430f,0.055f,0.305f}, {0.515f,0.070f,0.370f},
        {0.605f,0.090f,0.440f}, {0.700f,0.115f,0.510f},
        {0.795f,0.145f,0.585f}, {0.885f,0.180f,0.655f},
        {0.960f,0.220f,0.725f},
    };
    private static final float[][] PURPLE = {
        {0f,0f,0f},
        {0.020f,0.002f,0.045f}, {0.035f,0.003f,0.070f},
        {0.055f,0.005f,0.105f}, {0.080f,0.007f,0.145f},
        {0.110f,0.010f,0.190f}, {0.145f,0.013f,0.240f},
        {0.185f,0.016f,0.295f}, {0.230f,0.020f,0.355f},
        {0.280f,0.025f,0.420f}, {0.335f,0.030f,0.490f},
        {0.395f,0.036f,0.565f}, {0.460f,0.043f,0.645f},
        {0.530f,0.050f,0.730f}, {0.605f,0.058f,0.820f},
        {0.685f,0.068f,0.915f},
    };

    /**
     * Returns a new array on each call; table rows are cloned, so callers may change the result
     * without altering the shared tables.
     */
    public static float[] get(int index, float worldTime) {
        // Negative indices are treated like 0 and give black without consulting the preset.
        if (index <= 0) return new float[]{0f, 0f, 0f};
        // Over the valid range t runs from 1/15 to 1; only the CUSTOM and RAINBOW_SPECTRUM
        // branches use it.
        float t = index / 15.0f;
        var preset = NetherPortalConfig.colorPreset;
        // A missing preset falls back to CLASSIC_PURPLE, which reaches the default branch and so
        // reads PURPLE.
        if (preset == null) preset = NetherPortalConfig.ColorPreset.CLASSIC_PURPLE;

        float[] base = switch (preset) {
            case FIERY_CRIMSON -> CRIMSON[index].clone();
            case BLAZING_ORANGE -> ORANGE[index].clone();
            case RADIANT_YELLOW -> YELLOW[index].clone();
            case LUSH_EMERALD -> EMERALD[index].clone();
            case SOUL_FIRE -> SOUL[index].clone();
            case OCEANIC_BLUE -> BLUE[index].clone();
            case NEON_PINK -> PINK[index].clone();
            case CUSTOM -> {
                float[] c = NetherPortalParallaxClient.parseHexColor(NetherPortalConfig.customColor);
                // Brightness factor rising from about 0.09 to 0.90: index 15 gives t = 1 and m =
                // 0.08 + 0.82 = 0.90, while index 1 gives 0.08 + 0.82 * 0.0172 ≈ 0.094.
                float m = 0.08f + 0.82f * (float) Math.pow(t, 1.5);
                yield new float[]{c[0]*m, c[1]*m, c[2]*m};
            }
            case RAINBOW_SPECTRUM -> {
                // Spreads indices 1 to 15 evenly over one hue turn and drifts it with worldTime;
                // at worldTime 0, index 8 gives h = 7/14 = 0.5, and index 15 wraps to the same hue
                // as index 1.
                float h = fract((index - 1) / 14.0f + worldTime * 0.05f);
                // The 1.8 exponent keeps low indices darker than the CUSTOM curve while using the
                // same 0.08 to 0.90 range.
                float p = (float) Math.pow(t, 1.8);
                float v = 0.08f + 0.82f * p;
                yield hsv2rgb(h, 0.95f, v);
            }
            default -> PURPLE[index].clone();
        };

        // Variation at or below 0.001 leaves the preset color untouched.
        float v = NetherPortalConfig.getLayerColorVariation();
        if (v > 0.001f) {
            // Shifts come from sin and cos of the index alone, so each layer gets a fixed offset
            // that does not change with time; its size scales linearly with the variation setting.
            float hShift = (float) Math.sin(index * 23.4567 + 1.234) * 0.18f * v;
            float sShift = (float) Math.cos(index * 45.6789 + 3.456) * 0.15f * v;
            float[] hsv = rgb2hsv(base[0], base[1], base[2]);
            // Adding 1 before fract stops a negative shift from leaving the hue below 0.
            hsv[0] = fract(hsv[0] + hShift + 1.0f);
            // Saturation is clamped to [0.35, 1], so with variation on even a near-grey color
            // comes back at least 35% saturated; value is kept, so brightness is unchanged.
            hsv[1] = Math.max(0.35f, Math.min(1.0f, hsv[1] + sShift));
            base = hsv2rgb(hsv[0], hsv[1], hsv[2]);
        }
        return base;
    }

    private static float fract(float x) { return x - (float) Math.floor(x); }

    /**
     * Finds the max channel (qx) and the hue offset with two comparisons instead of a full sort,
     * and returns {hue, saturation, value}, where value is the max channel.
     */
    private static float[] rgb2hsv(float r, float g, float b) {
        float px, py, pz, pw;
        if (g >= b) { px = g; py = b; pz = 0f;  pw = -1f/3f; }
        else        { px = b; py = g; pz = -1f; pw = 2f/3f; }
        float qx, qy, qz, qw;
        if (r >= px) { qx = r;  qy = py; qz = pz; qw = px; }
        else         { qx = px; qy = py; qz = pw; qw = r;  }
        float d = qx - Math.min(qw, qy);
        // The tiny epsilon avoids division by zero for grey or black input, where d or qx is 0;
        // saturation then comes out as 0.
        float e = 1e-10f;
        return new float[]{Math.abs(qz + (qw - qy) / (6*d + e)), d / (qx + e), qx};
    }

    /**
     * Builds a fully saturated color from each channel's distance to the hue. For h = 0, r gives
     * |0 - 3| - 1 = 2, clamped to 1, and g and b give 0, which is pure red. mix then fades it
     * toward white as s falls, and v scales it.
     */
    private static float[] hsv2rgb(float h, float s, float v) {
        float r = Math.abs(fract(h + 1f) * 6 - 3);
        float g = Math.abs(fract(h + 2f/3f) * 6 - 3);
        float b = Math.abs(fract(h + 1f/3f) * 6 - 3);
        return new float[]{
            v * mix(1, clamp01(r - 1), s),
            v * mix(1, clamp01(g - 1), s),
            v * mix(1, clamp01(b - 1), s)
        };
    }

    /**
     * With a = 1 as used here, this returns 1 at t = 0 and b at t = 1.
     */
    private static float mix(float a, float b, float t) { return a + (b - a) * t; }
    private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
}
