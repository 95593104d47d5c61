// Stand-in for Minecraft's vertex format: a named holder.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {}
