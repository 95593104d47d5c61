// Stand-in for Minecraft's VertexConsumer: records every vertex and its attributes in order.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft's VertexConsumer, which is an interface writing into a buffer, this class keeps
 * each vertex as an object that vertices() returns for inspection.
 */
public class VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public static final class Vertex {
        public float x, y, z;
        public float r, g, b, a;
        public float u, v;
        public int overlay, light;
        public float normalX, normalY, normalZ;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    public VertexConsumer setColor(float r, float g, float b, float a) {
        Vertex vertex = vertices.getLast();
        vertex.r = r;
        vertex.g = g;
        vertex.b = b;
        vertex.a = a;
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        vertices.getLast().u = u;
        vertices.getLast().v = v;
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        vertices.getLast().overlay = overlay;
        return this;
    }

    public VertexConsumer setLight(int light) {
        vertices.getLast().light = light;
        return this;
    }

    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = vertices.getLast();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }
}
