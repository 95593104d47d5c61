// Stand-in for Minecraft's LevelChunk: a view of one chunk column of a level's blocks.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> levelBlocks;

    public LevelChunk(ChunkPos pos, Map<BlockPos, BlockState> levelBlocks) {
        this.pos = pos;
        this.levelBlocks = levelBlocks;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** Hands every block of this chunk whose state matches to the output. */
    public void findBlocks(Predicate<BlockState> predicate, BiConsumer<BlockPos, BlockState> output) {
        levelBlocks.forEach((blockPos, state) -> {
            if (ChunkPos.containing(blockPos).equals(pos) && predicate.test(state)) {
                output.accept(blockPos, state);
            }
        });
    }
}
