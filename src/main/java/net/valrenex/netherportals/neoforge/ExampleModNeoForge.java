/*
 * NeoForge constructs this class for the mod id in @Mod, and its constructor runs the shared
 * setup.
 */
package net.valrenex.netherportals.neoforge;

import net.valrenex.netherportals.ExampleMod;
import net.neoforged.fml.common.Mod;

@Mod("countereds_nether_portals")
public final class ExampleModNeoForge {
    public ExampleModNeoForge() {
	    // Run our common setup.
	    ExampleMod.init();
    }
}
