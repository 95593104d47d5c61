package net.valrenex.netherportals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.valrenex.netherportals.client.ShaderCompatPortalRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Turns tracked portal positions into visible faces and passes them to the shader-compat renderer.
 */
public final class NetherPortalRenderer {

    private NetherPortalRenderer() {}

    // Inner and outer plane offsets of the portal faces within the block.
    private static final float MIN_T = 0.375F;
    private static final float MAX_T = 0.625F;

    /** A portal face: a block position and the direction the face is pointing. */
    public record PortalFace(BlockPos pos, Direction direction) {}

    /**
     * Four unit-space corner positions (X, Y, Z) for each axis-aligned
     * portal-face mesh. {@code direction} is the face's outward facing (the
     * camera has to be on the outward side for the face to be visible).
     */
    public static float[][] cornersFor(Direction direction) {
        // Any direction other than SOUTH, NORTH or EAST, including UP and DOWN, gets the WEST
        // corners.
        return switch (direction) {
            case SOUTH -> SOUTH_CORNERS;
            case NORTH -> NORTH_CORNERS;
            case EAST  -> EAST_CORNERS;
            default    -> WEST_CORNERS;
        };
    }

    /**
     * Dot product of the outward facing direction with the vector from camera
     * to corner. Negative = face is visible from the camera.
     */
    public static boolean isFacingCamera(PortalFace face, double camX, double camY, double camZ) {
        Direction d = face.direction();
        // All four corners share the outward coordinate, so the first corner is enough. Example:
        // SOUTH face at z=10 has its plane at 10.625; a camera at z=12 gives rz=-1.375, which is
        // negative, so the face is visible.
        float[] c = cornersFor(d)[0];
        BlockPos pos = face.pos();
        double rx = pos.getX() + c[0] - camX;
        double ry = pos.getY() + c[1] - camY;
        double rz = pos.getZ() + c[2] - camZ;
        return d.getStepX() * rx + d.getStepY() * ry + d.getStepZ() * rz < 0;
    }

    public static void renderAll(ClientLevel level,
                                 Camera camera,
                                 Frustum frustum,
                                 SubmitNodeCollector submitNodeCollector) {
        // Nothing is collected when no portals are tracked.
        if (level == null || camera == null || NetherPortalTracker.isEmpty()) return;

        NetherPortalRenderType.RenderPath path = NetherPortalRenderType.getRenderPath();
        // The VANILLA path leaves portals to the game's own rendering.
        if (path == NetherPortalRenderType.RenderPath.VANILLA) return;

        List<PortalFace> faces = collectFaces(level, frustum);
        if (faces.isEmpty()) return;

        Vec3 camPos = camera.position();
        ShaderCompatPortalRenderer.render(level, faces, camPos.x, camPos.y, camPos.z, submitNodeCollector);
    }

    private static List<PortalFace> collectFaces(ClientLevel level,
                                                 Frustum frustum) {
        List<PortalFace> faces = new ArrayList<>();
        // Created only when the first stale position turns up.
        List<BlockPos> toRemove = null;

        var portalsByChunk = NetherPortalTracker.getPortalsByChunk();
        for (Set<BlockPos> chunkSet : portalsByChunk.values()) {
            if (chunkSet.isEmpty()) continue;

            // Iterate over a snapshot of the set.
            var positions = chunkSet.toArray(new BlockPos[0]);
            for (BlockPos pos : positions) {
                // A null frustum turns culling off and tests every position. Positions outside a
                // non-null frustum are skipped before the block check, so they are never pruned.
                if (frustum != null
                        && !frustum.isVisible(new AABB(pos))) continue;

                BlockState state = level.getBlockState(pos);
                // Positions that no longer hold a portal block are queued and removed after the
                // loop, so the tracker's map is not changed while its values are iterated.
                if (!state.is(Blocks.NETHER_PORTAL)) {
                    if (toRemove == null) toRemove = new ArrayList<>();
                    toRemove.add(pos);
                    continue;
                }

                // Portal axis: X-axis → portal spans X → outward are SOUTH/NORTH.
                //              Z-axis → portal spans Z → outward are EAST/WEST.
                var axis = state.getValue(NetherPortalBlock.AXIS);
                Direction front = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
                Direction back = front.getOpposite();

                // Each side is tested on its own. A portal with a solid block on one side yields
                // only the other face.
                if (shouldRenderFace(level, pos, front)) faces.add(new PortalFace(pos, front));
                if (shouldRenderFace(level, pos, back)) faces.add(new PortalFace(pos, back));
            }
        }

        if (toRemove != null) {
            for (BlockPos pos : toRemove) {
                NetherPortalTracker.removePortal(ChunkPos.containing(pos), pos);
            }
        }

        return faces;
    }

    private static boolean shouldRenderFace(BlockGetter level,
                                            BlockPos pos, Direction face) {
        BlockPos neighborPos = pos.relative(face);
        BlockState neighborState = level.getBlockState(neighborPos);
        // A face is hidden only when its neighbour is a solid-render block.
        return !neighborState.isSolidRender();
    }

    // Each corner row: {X, Y, Z}; the outward coordinate is MIN_T or MAX_T.
    //   SOUTH (+Z): Z = MAX_T     EAST (+X): X = MAX_T     WEST (-X): X = MIN_T
    //   NORTH (-Z): Z = MIN_T

    private static final float[][] SOUTH_CORNERS  = {
            {0, 0, MAX_T}, {1, 0, MAX_T}, {1, 1, MAX_T}, {0, 1, MAX_T}
    };
    private static final float[][] NORTH_CORNERS  = {
            {0, 1, MIN_T}, {1, 1, MIN_T}, {1, 0, MIN_T}, {0, 0, MIN_T}
    };
    private static final float[][] EAST_CORNERS   = {
            {MAX_T, 1, 0}, {MAX_T, 1, 1}, {MAX_T, 0, 1}, {MAX_T, 0, 0}
    };
    private static final float[][] WEST_CORNERS   = {
            {MIN_T, 0, 0}, {MIN_T, 0, 1}, {MIN_T, 1, 1}, {MIN_T, 1, 0}
    };
}
