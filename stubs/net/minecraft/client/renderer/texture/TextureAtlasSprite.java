// Stand-in for Minecraft's TextureAtlasSprite: the name of a texture in the block atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {}
