package net.valrenex.netherportals;

import net.valrenex.netherportals.config.NetherPortalConfig;

/**
 * Chooses between the game's own portal rendering and the mod's parallax portal.
 */
public final class NetherPortalRenderType {

    private NetherPortalRenderType() {}

    public enum RenderPath {
        VANILLA,
        SHADER_COMPATIBLE
    }

    /**
     * Every mode other than VANILLA selects the parallax renderer.
     */
    public static RenderPath getRenderPath() {
        return NetherPortalConfig.shaderMode == NetherPortalConfig.ShaderCompatMode.VANILLA
                ? RenderPath.VANILLA : RenderPath.SHADER_COMPATIBLE;
    }
}
