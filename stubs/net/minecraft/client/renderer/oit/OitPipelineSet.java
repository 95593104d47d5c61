// Stand-in for Minecraft's order-independent-transparency pipeline set: the three passes built from
// one base pipeline under the set's name.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public record OitPipelineSet(RenderPipeline depthBoundsPipeline, RenderPipeline transmittancePipeline,
                             RenderPipeline accumulatePipeline) {

    public static Builder builder(String name, RenderPipeline.Builder base) {
        return new Builder(name, base);
    }

    public static final class Builder {
        private final String name;
        private final RenderPipeline.Builder base;

        private Builder(String name, RenderPipeline.Builder base) {
            this.name = name;
            this.base = base;
        }

        public OitPipelineSet build() {
            return new OitPipelineSet(pass("depth_bounds"), pass("transmittance"), pass("accumulate"));
        }

        private RenderPipeline pass(String pass) {
            return base.withLocation(Identifier.fromNamespaceAndPath("minecraft",
                    "pipeline/" + name + "_" + pass)).build();
        }
    }
}
