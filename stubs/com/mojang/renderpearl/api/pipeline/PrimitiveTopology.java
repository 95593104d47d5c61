// Stand-in for Minecraft's primitive topologies: the one the mod names.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS
}
