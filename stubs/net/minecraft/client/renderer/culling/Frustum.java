// Stand-in for Minecraft's view Frustum: a box that what is visible must touch.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB bounds;

    public Frustum(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isVisible(AABB box) {
        // Only a box overlap is tested; the game's frustum tests against its view planes.
        return bounds.intersects(box);
    }
}
