/*
 * Builds the world the render and tracker tests share. A nether portal of the given width and
 * three blocks high is placed along the X axis in a fresh ClientLevel, which becomes the game's
 * level. The camera goes south of the portal, and the covered chunks are passed through the
 * client's chunk-receive path, so the tracker scans them.
 */
package net.valrenex.netherportals;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import standin.Launcher;

/** A 2x3 X-axis portal at (0, 64, 0), received by the client, seen from its south side. */
final class Scene {
    static final Vec3 SOUTH_OF_PORTAL = new Vec3(1, 65.5, 4);

    final ClientLevel level = new ClientLevel();
    final Set<ChunkPos> chunks;

    Scene() {
        this(new BlockPos(0, 64, 0), 2);
    }

    Scene(BlockPos corner, int width) {
        // buildPortal returns the chunks the portal covers; the default 2-wide portal at x 0..1
        // lies wholly in chunk (0, 0).
        chunks = Launcher.buildPortal(level, corner, Direction.Axis.X, width, 3);
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().gameRenderer.mainCamera().setPosition(SOUTH_OF_PORTAL);
        Launcher.receiveChunks(level, chunks);
    }
}
