// Stand-in for Minecraft's bind group layout: a named holder.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {}
