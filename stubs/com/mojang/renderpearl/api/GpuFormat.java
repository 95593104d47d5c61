// Stand-in for Minecraft's GPU texture formats: the one format the mod names.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM
}
