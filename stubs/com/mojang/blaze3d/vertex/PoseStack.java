// Stand-in for Minecraft's PoseStack: one identity pose, as the mod's geometry is camera-relative.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    /**
     * This Pose holds no matrices, unlike Minecraft's.
     */
    public static final class Pose {}
}
