package net.valrenex.netherportals.fabric.client;

import net.valrenex.netherportals.ExampleMod;
import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric loader creates this client entrypoint by reflection, so nothing in code references it.
 */
@SuppressWarnings("unused")
public final class ExampleModFabricClient implements ClientModInitializer {

    /**
     * Runs the mod initializer on the client environment.
     */
    @Override
    public void onInitializeClient() {
        ExampleMod.init();
    }
}
