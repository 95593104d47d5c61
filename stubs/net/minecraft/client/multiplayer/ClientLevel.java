// Stand-in for Minecraft's ClientLevel: the block states the client knows, air everywhere else.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.is(Blocks.AIR)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
    }

    /**
     * Each call builds a fresh view over the whole block map, so two calls for one chunk give
     * unequal objects, whereas the game returns the loaded chunk object it holds.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(new ChunkPos(chunkX, chunkZ), blocks);
    }
}
