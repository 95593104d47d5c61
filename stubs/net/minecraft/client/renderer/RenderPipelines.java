// Stand-in for Minecraft's RenderPipelines: the registry of pipelines by location, and the two
// vanilla pipelines the mod draws with.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final Map<Identifier, RenderPipeline> PIPELINES_BY_LOCATION = new HashMap<>();

    public static final RenderPipeline GUI_TEXTURED = register("pipeline/gui_textured");
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = register("pipeline/entity_translucent_emissive");

    private RenderPipelines() {}

    /**
     * Only the location is set; the game's pipelines also set shaders and a vertex format.
     */
    private static RenderPipeline register(String path) {
        RenderPipeline pipeline = RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath("minecraft", path)).build();
        PIPELINES_BY_LOCATION.put(pipeline.getLocation(), pipeline);
        return pipeline;
    }
}
