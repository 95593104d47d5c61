// Stand-in for Minecraft's RenderSetup: a plain holder of a pipeline, its OIT passes and its textures.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, OitPipelineSet oitPipelines, Map<String, Identifier> textures,
                          Map<String, Supplier<GpuSampler>> samplers) {

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private OitPipelineSet oitPipelines;
        private final Map<String, Identifier> textures = new HashMap<>();
        private final Map<String, Supplier<GpuSampler>> samplers = new HashMap<>();

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder setOitPipelines(OitPipelineSet oitPipelines) {
            this.oitPipelines = oitPipelines;
            return this;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder withTexture(String sampler, Identifier texture, Supplier<GpuSampler> gpuSampler) {
            samplers.put(sampler, gpuSampler);
            return withTexture(sampler, texture);
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, oitPipelines, Map.copyOf(textures), Map.copyOf(samplers));
        }
    }
}
