/*
 * Tests NetherPortalTracker through the client chunk paths that Launcher drives. A received chunk
 * records its portal blocks, and a dropped chunk is forgotten. Chunks are kept apart and replaced
 * when rescanned. A position whose block is gone is removed only once a frame looks at it. The
 * tracker map is global, so it is cleared after each test.
 */
package net.valrenex.netherportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class TrackerTest {

    @AfterEach
    void forgetAll() {
        NetherPortalTracker.getPortalsByChunk().clear();
    }

    @Test
    void receivedChunkIsTrackedAndForgottenOnDrop() {
        Scene scene = new Scene();
        // The 2x3 portal at the origin gives six positions, all in chunk (0, 0).
        assertEquals(Set.of(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0), new BlockPos(0, 65, 0),
                        new BlockPos(1, 65, 0), new BlockPos(0, 66, 0), new BlockPos(1, 66, 0)),
                NetherPortalTracker.getPortalsByChunk().get(new ChunkPos(0, 0)));

        // Dropping every chunk the scene received removes each map entry, so isEmpty is true.
        Launcher.dropChunks(scene.chunks);
        assertTrue(NetherPortalTracker.isEmpty());
    }

    @Test
    void chunksAreKeptApartAndReplacedOnRescan() {
        // Spans x = 14..17, so two chunks hold its blocks.
        Scene scene = new Scene(new BlockPos(14, 64, 0), 4);
        // Chunks are 16 blocks wide, so x 14..15 lie in chunk 0 and x 16..17 in chunk 1. Dropping
        // chunk 0 leaves only chunk 1's 2 × 3 = 6 blocks.
        Launcher.dropChunks(Set.of(new ChunkPos(0, 0)));
        assertEquals(Set.of(new ChunkPos(1, 0)), NetherPortalTracker.getPortalsByChunk().keySet());
        assertEquals(6, NetherPortalTracker.getPortalsByChunk().get(new ChunkPos(1, 0)).size());

        // The portal breaks and the chunk is sent again: what was known for it is replaced.
        for (int y = 64; y < 67; y++) {
            scene.level.setBlock(new BlockPos(16, y, 0), Blocks.AIR.defaultBlockState());
            scene.level.setBlock(new BlockPos(17, y, 0), Blocks.AIR.defaultBlockState());
        }
        // Rescanning chunk 1, now without portals, removes its entry rather than keeping an empty
        // set.
        Launcher.receiveChunks(scene.level, Set.of(new ChunkPos(1, 0)));
        assertTrue(NetherPortalTracker.isEmpty());
    }

    @Test
    void positionWithoutPortalIsPrunedAtNextFrameOnlyWhenInView() {
        Scene scene = new Scene();
        BlockPos gone = new BlockPos(1, 66, 0);
        // Only the level changes here; the tracker still lists the position, since nothing has
        // rescanned the chunk.
        scene.level.setBlock(gone, Blocks.AIR.defaultBlockState());

        // Out of the frustum the position is not looked at, so it stays.
        Launcher.renderFrame(new Vec3(1000, 65, 1000));
        // From (1000, 65, 1000) the portal is outside the frustum, so all six positions stay.
        assertEquals(6, NetherPortalTracker.getPortalsByChunk().get(new ChunkPos(0, 0)).size());

        // From the south the frame reaches the emptied block, finds no portal there and removes
        // it, leaving 6 − 1 = 5.
        Launcher.renderFrame(Scene.SOUTH_OF_PORTAL);
        Set<BlockPos> left = NetherPortalTracker.getPortalsByChunk().get(new ChunkPos(0, 0));
        assertEquals(5, left.size());
        assertFalse(left.contains(gone));
    }
}
