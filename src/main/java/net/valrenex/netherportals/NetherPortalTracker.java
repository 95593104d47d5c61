package net.valrenex.netherportals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Nether-portal block positions of each loaded client chunk.
 */
public final class NetherPortalTracker {

    private NetherPortalTracker() {}

    /**
     * This map has no locking, and getPortalsByChunk returns it as is, so callers see and can
     * change the live state.
     */
    private static final Map<ChunkPos, Set<BlockPos>> PORTALS_BY_CHUNK = new HashMap<>();

    /** Records the chunk's portal blocks in place of what was known for that chunk. */
    public static void scanChunk(LevelChunk chunk) {
        Set<BlockPos> portals = new HashSet<>();
        // Stored positions are made immutable, so later changes to the position passed in cannot
        // alter set members or their hashes.
        chunk.findBlocks(state -> state.is(Blocks.NETHER_PORTAL), (pos, state) -> portals.add(pos.immutable()));
        // A chunk without portals is not kept, so isEmpty stays true.
        if (portals.isEmpty()) {
            PORTALS_BY_CHUNK.remove(chunk.getPos());
        } else {
            PORTALS_BY_CHUNK.put(chunk.getPos(), portals);
        }
    }

    /**
     * Dropping a chunk that was never recorded does nothing.
     */
    public static void dropChunk(ChunkPos pos) {
        PORTALS_BY_CHUNK.remove(pos);
    }

    public static void removePortal(ChunkPos chunkPos, BlockPos pos) {
        Set<BlockPos> portals = PORTALS_BY_CHUNK.get(chunkPos);
        // Once a chunk loses its last portal, its entry is removed, so isEmpty stays accurate.
        if (portals != null && portals.remove(pos) && portals.isEmpty()) {
            PORTALS_BY_CHUNK.remove(chunkPos);
        }
    }

    public static boolean isEmpty() {
        return PORTALS_BY_CHUNK.isEmpty();
    }

    public static Map<ChunkPos, Set<BlockPos>> getPortalsByChunk() {
        return PORTALS_BY_CHUNK;
    }
}
