// Stand-in for Minecraft's LevelRenderer: only a target for LevelRendererMixin; the launcher calls
// the mixin's handlers where the game's render and submitFeatures would.
package net.minecraft.client.renderer;

public class LevelRenderer {}
