// Stand-in for Minecraft's render pipeline: a plain holder of what its builder was given.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Snippet settings) {

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet);
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    /** Everything but the location; unset values are null. */
    public record Snippet(Identifier vertexShader, Identifier fragmentShader, List<BindGroupLayout> bindGroupLayouts,
                          Boolean cull, DepthStencilState depthStencilState, Map<Integer, VertexFormat> vertexBindings,
                          PrimitiveTopology primitiveTopology, ColorTargetState colorTargetState,
                          List<String> shaderDefines) {}

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private Boolean cull;
        private DepthStencilState depthStencilState;
        private final Map<Integer, VertexFormat> vertexBindings = new HashMap<>();
        private PrimitiveTopology primitiveTopology;
        private ColorTargetState colorTargetState;
        private final List<String> shaderDefines = new ArrayList<>();

        private void apply(Snippet snippet) {
            if (snippet.vertexShader() != null) vertexShader = snippet.vertexShader();
            if (snippet.fragmentShader() != null) fragmentShader = snippet.fragmentShader();
            bindGroupLayouts.addAll(snippet.bindGroupLayouts());
            if (snippet.cull() != null) cull = snippet.cull();
            if (snippet.depthStencilState() != null) depthStencilState = snippet.depthStencilState();
            vertexBindings.putAll(snippet.vertexBindings());
            if (snippet.primitiveTopology() != null) primitiveTopology = snippet.primitiveTopology();
            if (snippet.colorTargetState() != null) colorTargetState = snippet.colorTargetState();
            shaderDefines.addAll(snippet.shaderDefines());
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            vertexBindings.put(slot, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withShaderDefine(String define) {
            shaderDefines.add(define);
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, List.copyOf(bindGroupLayouts), cull, depthStencilState,
                    Map.copyOf(vertexBindings), primitiveTopology, colorTargetState, List.copyOf(shaderDefines));
        }

        /**
         * There is no check here, so a missing location or shader simply stays null, whereas
         * Minecraft's builder throws IllegalStateException when the location or a shader is not
         * set.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location, buildSnippet());
        }
    }
}
