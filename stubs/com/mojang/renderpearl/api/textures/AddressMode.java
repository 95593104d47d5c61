// Stand-in for Minecraft's texture address modes: the one the mod names.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT
}
