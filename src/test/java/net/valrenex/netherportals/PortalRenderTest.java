/*
 * Renders frames of the test scene through Launcher.renderFrame and inspects each submission's
 * order, render type and recorded vertices. Without a shader pack the portal takes four passes:
 * depth, void, clouds and stars. With a shader pack the depth pass is left out and every pass uses
 * the emissive entity type. The tests also cover VANILLA mode, zero alpha, and faces culled by
 * view side and by solid neighbours. Tracker contents, the Iris flag and the changed settings are
 * global, so reset clears them after each test.
 */
package net.valrenex.netherportals;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.valrenex.netherportals.config.NetherPortalConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class PortalRenderTest {

    // The scene's six portal blocks each show one face to the camera; a face is a quad.
    private static final int FACE_VERTICES = 6 * 4;

    @AfterEach
    void reset() {
        NetherPortalTracker.getPortalsByChunk().clear();
        IrisApi.shaderPackInUse = false;
        NetherPortalConfig.shaderMode = NetherPortalConfig.ShaderCompatMode.SHADER_COMPATIBLE;
        NetherPortalConfig.portalAlpha = 10f;
        NetherPortalConfig.matchThemeColor = true;
    }

    @Test
    void withoutShaderPackDrawsDepthVoidCloudsAndStars() {
        new Scene();
        List<Submission> frame = Launcher.renderFrame(Scene.SOUTH_OF_PORTAL);

        // Submission orders fix the draw sequence: depth at 100, then void at 101, clouds at 102
        // and stars at 103.
        assertEquals(List.of(100, 101, 102, 103), frame.stream().map(Submission::order).toList());
        // Layer type names join the mod's prefix, the texture path and a _nearest suffix, as the
        // two layer entries show.
        assertEquals(List.of("countereds_nether_portal_depth", "countereds_nether_portal_void",
                        "countereds_nether_portal_textures/entity/smooth_nebula_cloud.png_nearest",
                        "countereds_nether_portal_textures/entity/smooth_nebula_star.png_nearest"),
                frame.stream().map(s -> s.renderType().name()).toList());
        // Layers 1 to 15: clouds on the eight odd ones, stars on the seven even ones.
        assertEquals(List.of(FACE_VERTICES, FACE_VERTICES, 8 * FACE_VERTICES, 7 * FACE_VERTICES),
                frame.stream().map(s -> s.vertices().size()).toList());
        // The depth pass carries no colour; the void is tinted at the background alpha.
        assertEquals(0f, frame.get(0).vertices().getFirst().a);
        assertEquals(0.6f, frame.get(1).vertices().getFirst().a, 1e-6);
    }

    @Test
    void withShaderPackLayersUseEmissiveTypesWithoutDepthPass() {
        // Sets the flag that the IrisApi test class reports, so the renderer takes its shader-pack
        // path.
        IrisApi.shaderPackInUse = true;
        new Scene();
        List<Submission> frame = Launcher.renderFrame(Scene.SOUTH_OF_PORTAL);

        // Order 100 is missing because the depth pass is dropped, leaving void, clouds and stars.
        assertEquals(List.of(101, 102, 103), frame.stream().map(Submission::order).toList());
        // All passes share one type name here, so they are told apart by their Sampler0 texture;
        // the void samples white.png.
        assertEquals(List.of("white.png", "smooth_nebula_cloud.png", "smooth_nebula_star.png"), frame.stream()
                .map(s -> s.renderType().setup().textures().get("Sampler0").getPath().replace("textures/entity/", ""))
                .toList());
        for (Submission s : frame) {
            assertEquals("entity_translucent_emissive", s.renderType().name());
        }
        // These are the non-shader counts without the depth pass: 24, then 8 × 24 = 192, then 7 ×
        // 24 = 168 vertices.
        assertEquals(List.of(FACE_VERTICES, 8 * FACE_VERTICES, 7 * FACE_VERTICES),
                frame.stream().map(s -> s.vertices().size()).toList());

        // A colour setting changed while the shader pack stays on shows in the next frame.
        NetherPortalConfig.matchThemeColor = false;
        // The first submission is now the void, and its first vertex carries the background
        // colour.
        VertexConsumer.Vertex bg = Launcher.renderFrame(Scene.SOUTH_OF_PORTAL).getFirst().vertices().getFirst();
        assertArrayEquals(NetherPortalParallaxClient.parseHexColor(NetherPortalConfig.backgroundColor),
                new float[]{bg.r, bg.g, bg.b});
    }

    @Test
    void vanillaModeAndZeroAlphaDrawNothing() {
        new Scene();
        NetherPortalConfig.shaderMode = NetherPortalConfig.ShaderCompatMode.VANILLA;
        // In VANILLA mode the portal is left to the game, so the mod submits nothing.
        assertEquals(List.of(), Launcher.renderFrame(Scene.SOUTH_OF_PORTAL));

        NetherPortalConfig.shaderMode = NetherPortalConfig.ShaderCompatMode.SHADER_COMPATIBLE;
        NetherPortalConfig.portalAlpha = 0f;
        // Zero portalAlpha submits nothing, not even the depth pass.
        assertEquals(List.of(), Launcher.renderFrame(Scene.SOUTH_OF_PORTAL));
    }

    @Test
    void onlyFacesTowardTheCameraAndNotAgainstSolidBlocksAreDrawn() {
        // One block covered on the south side, another on the north side.
        Scene scene = new Scene();
        // (0, 64, 1) sits just south of the bottom-left portal block; (1, 66, -1) sits just north
        // of the top-right one.
        scene.level.setBlock(new BlockPos(0, 64, 1), Blocks.OBSIDIAN.defaultBlockState());
        scene.level.setBlock(new BlockPos(1, 66, -1), Blocks.OBSIDIAN.defaultBlockState());
        List<VertexConsumer.Vertex> south = Launcher.renderFrame(Scene.SOUTH_OF_PORTAL).getFirst().vertices();
        // Seen from the south at z = 4, only south faces are drawn, and the covered one is
        // skipped: 24 − 4 = 20 vertices, all with normal +Z.
        assertEquals(FACE_VERTICES - 4, south.size());
        assertTrue(south.stream().allMatch(v -> v.normalZ == 1));

        Vec3 north = new Vec3(1, 65.5, -4);
        // Both the main camera and the frame position move north of the portal, to z = −4.
        Minecraft.getInstance().gameRenderer.mainCamera().setPosition(north);
        List<VertexConsumer.Vertex> back = Launcher.renderFrame(north).getFirst().vertices();
        // Now the block covered at z = −1 loses its north face, again leaving 20 vertices, all
        // with normal −Z.
        assertEquals(FACE_VERTICES - 4, back.size());
        assertTrue(back.stream().allMatch(v -> v.normalZ == -1));
    }
}
