// Stand-in for Minecraft's ModelManager: each block's particle sprite is the block texture of its name.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }

    public static class BlockStateModelSet {
        /**
         * The sprite is named from the block's name alone, whatever the state's property values,
         * whereas the game takes the particle sprite from the state's model.
         */
        public Material getParticleMaterial(BlockState state) {
            return new Material(new TextureAtlasSprite(
                    Identifier.fromNamespaceAndPath("minecraft", "block/" + state.block().getName())));
        }
    }

    public record Material(TextureAtlasSprite sprite) {}
}
