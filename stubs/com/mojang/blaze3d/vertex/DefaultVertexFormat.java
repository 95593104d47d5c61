// Stand-in for Minecraft's DefaultVertexFormat: the one format the mod names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat("entity");

    private DefaultVertexFormat() {}
}
