// Stand-in for Minecraft's RenderTypes: the vanilla render type that the shader-pack path draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return RenderType.create("entity_translucent_emissive", RenderSetup.builder(
                RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE).withTexture("Sampler0", texture).createRenderSetup());
    }
}
