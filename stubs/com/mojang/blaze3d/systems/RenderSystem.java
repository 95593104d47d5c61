// Stand-in for Minecraft's RenderSystem: only the sampler cache, handing out plain sampler holders.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static final class SamplerCache {
        public GpuSampler getSampler(AddressMode addressModeU, AddressMode addressModeV,
                                     FilterMode minFilter, FilterMode magFilter, boolean useMipmaps) {
            // A new sampler is built on every call, unlike Minecraft's cache, which hands back
            // samplers it made once.
            return new GpuSampler(addressModeU, addressModeV, minFilter, magFilter, useMipmaps);
        }
    }
}
