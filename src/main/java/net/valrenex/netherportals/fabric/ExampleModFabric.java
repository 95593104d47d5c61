/*
 * Fabric calls onInitialize on this entry point, which simply delegates startup to
 * ExampleMod.init.
 */
package net.valrenex.netherportals.fabric;

import net.valrenex.netherportals.ExampleMod;
import net.fabricmc.api.ModInitializer;

public final class ExampleModFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ExampleMod.init();
    }
}
