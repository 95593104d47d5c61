// Stand-in for Minecraft's camera render state: the frustum the level is culled against.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;

public class CameraRenderState {
    public Frustum cullFrustum;
}
