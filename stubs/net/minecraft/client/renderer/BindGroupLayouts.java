// Stand-in for Minecraft's bind group layouts: the three the portal pipelines bind.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout PROJECTION = new BindGroupLayout("projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout("dynamic_transforms");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("sampler0");

    private BindGroupLayouts() {}
}
