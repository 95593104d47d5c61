// Stand-in for Minecraft's Blocks: the three blocks a portal scene needs.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block OBSIDIAN = new Block("obsidian", true);
    public static final Block NETHER_PORTAL = new NetherPortalBlock("nether_portal");

    private Blocks() {}
}
