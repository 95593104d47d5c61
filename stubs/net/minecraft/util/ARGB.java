// Stand-in for Minecraft's ARGB colour helpers: packs 0..1 channels into one 0xAARRGGBB int.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value) {
        // This rounds, so 0.5 gives 128; the game's ARGB floors, giving 127.
        return Math.round(value * 255.0F);
    }
}
