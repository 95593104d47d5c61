/*
 * Checks that the mod starts up as the game would start it. The first test writes a settings file
 * and runs the Fabric entrypoint. It then checks that the settings were read and that each
 * standalone portal pipeline and every pipeline in the three OIT sets was registered. The second
 * test reads fabric.mod.json and its mixin configs, loads each class they name, and checks that
 * every texture style has both overlay textures on the classpath.
 */
package net.valrenex.netherportals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.valrenex.netherportals.client.ShaderCompatPortalRenderer;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.valrenex.netherportals.fabric.ExampleModFabric;
import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void entrypointReadsSettingsAndRegistersPipelines() throws Exception {
        // The file is written before the entrypoint runs, because the settings are read at init
        // under the id passed to MidnightConfig.init. Its values differ from those the other tests
        // restore, so a pass shows the file was actually read.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "countereds_nether_portals.json"),
                "{\"layerCount\": 5, \"colorPreset\": \"SOUL_FIRE\", \"matchThemeColor\": false}");

        // The asserts below hold only if this call reaches the config init and loads the renderer
        // class.
        new ExampleModFabric().onInitialize();
        // Taken before the test itself touches the renderer class, which would register them too.
        Set<RenderPipeline> registered = new HashSet<>(RenderPipelines.PIPELINES_BY_LOCATION.values());

        assertEquals(5, NetherPortalConfig.layerCount);
        assertEquals(NetherPortalConfig.ColorPreset.SOUL_FIRE, NetherPortalConfig.colorPreset);
        assertFalse(NetherPortalConfig.matchThemeColor);
        // Each of the renderer's three standalone pipelines must be among those registered.
        for (RenderPipeline pipeline : List.of(ShaderCompatPortalRenderer.ADDITIVE_PORTAL_PIPELINE,
                ShaderCompatPortalRenderer.PORTAL_VOID_PIPELINE, ShaderCompatPortalRenderer.PORTAL_DEPTH_PIPELINE)) {
            assertTrue(registered.contains(pipeline));
        }
        // Each OIT set holds three pipelines, for depth bounds, transmittance and accumulation, so
        // nine more must be registered.
        for (OitPipelineSet set : List.of(ShaderCompatPortalRenderer.OIT_ADDITIVE_PORTAL_PIPELINES,
                ShaderCompatPortalRenderer.OIT_PORTAL_VOID_PIPELINES, ShaderCompatPortalRenderer.OIT_PORTAL_DEPTH_PIPELINES)) {
            for (RenderPipeline pipeline : List.of(set.depthBoundsPipeline(), set.transmittancePipeline(),
                    set.accumulatePipeline())) {
                assertTrue(registered.contains(pipeline));
            }
        }
    }

    @Test
    void modFilesNameExistingClassesAndTextures() throws Exception {
        JsonObject fabric = resourceJson("fabric.mod.json");
        for (String kind : List.of("main", "client")) {
            for (JsonElement entrypoint : fabric.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                // Class.forName throws ClassNotFoundException for a name with no class, which
                // fails the test; it also runs the class's static initialisers.
                Class.forName(entrypoint.getAsString());
            }
        }
        for (JsonElement config : fabric.getAsJsonArray("mixins")) {
            JsonObject mixins = resourceJson(config.getAsString());
            for (JsonElement mixin : mixins.getAsJsonArray("client")) {
                // Mixin entries are relative to the config's package, so the full name is the
                // package, a '.', then the entry; only the client list is checked.
                Class.forName(mixins.get("package").getAsString() + "." + mixin.getAsString());
            }
        }

        // Sets the global textureStyle to each style in turn; the field keeps the last style after
        // this test.
        for (NetherPortalConfig.TextureStyle style : NetherPortalConfig.TextureStyle.values()) {
            NetherPortalConfig.textureStyle = style;
            for (var texture : List.of(NetherPortalParallaxClient.getOverlayPortalTexture(),
                    NetherPortalParallaxClient.getOverlayStarTexture())) {
                // An identifier maps to /assets/<namespace>/<path>. For example, the style
                // SMOOTH_NEBULA is lowercased to give textures/entity/smooth_nebula_cloud.png. The
                // identifier's text is the failure message.
                assertNotNull(getClass().getResource("/assets/" + texture.namespace() + "/" + texture.getPath()),
                        texture.toString());
            }
        }
    }

    private JsonObject resourceJson(String name) throws Exception {
        // A missing resource makes getResourceAsStream return null, and the reader constructor
        // then throws NullPointerException.
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/" + name))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
