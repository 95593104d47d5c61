// Stand-in for Minecraft's level render state: the camera part of one frame's state.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
