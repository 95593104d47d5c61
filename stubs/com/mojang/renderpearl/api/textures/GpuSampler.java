// Stand-in for Minecraft's GPU sampler: a plain holder of its settings.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV,
                         FilterMode minFilter, FilterMode magFilter, boolean useMipmaps) {}
