package net.valrenex.netherportals;

import eu.midnightdust.lib.config.MidnightConfig;
import net.valrenex.netherportals.client.ShaderCompatPortalRenderer;
import net.valrenex.netherportals.config.NetherPortalConfig;

/**
 * Common setup shared by the Fabric and NeoForge entrypoints.
 */
public final class ExampleMod {

    private ExampleMod() {}

    public static void init() {
        // The config is registered under the mod id before the renderer class below is loaded.
        MidnightConfig.init("countereds_nether_portals", NetherPortalConfig.class);
        // Loads the renderer class, which registers the portal pipelines.
        ShaderCompatPortalRenderer.init();
    }
}
