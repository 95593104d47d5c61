// Stand-in for Minecraft's blend functions: the two the mod names.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    ADDITIVE,
    TRANSLUCENT
}
