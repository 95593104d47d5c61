/*
 * Draws nether portal faces as a tinted background plus a stack of textured layers whose texture
 * coordinates are projected through virtual depths behind each face, so the layers shift against
 * each other as the camera moves. render is the entry point: it keeps only camera-facing faces,
 * computes a scroll time, and picks one of two paths depending on whether shaders are active. The
 * shader-pack path draws everything with stock translucent emissive render types. The vanilla path
 * first writes a depth mask and then draws through two custom pipelines, which are registered when
 * the class initializes. Portal centers are cached per call, while render types and the reflected
 * group methods are cached statically and reused across calls.
 */
package net.valrenex.netherportals.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.valrenex.netherportals.NetherPortalParallaxClient;
import net.valrenex.netherportals.NetherPortalRenderer;
import net.valrenex.netherportals.compat.ShaderCompat;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class ShaderCompatPortalRenderer {
    private ShaderCompatPortalRenderer() {
    }

    /**
     * Plain texture for background quads, so their colour comes entirely from the per-vertex
     * colour set in emitBackground.
     */
    private static final Identifier WHITE_TEXTURE =
            Identifier.fromNamespaceAndPath("countereds_nether_portals", "textures/entity/white.png");

    /**
     * Packed light value set on every vertex this class emits, so the quads' brightness never
     * depends on the light level at the portal.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Floor on the camera-to-plane distance in emitLayerGeometry, which keeps the depth/distance
     * ratio finite when the camera sits on the face plane; with a layer depth of 3 the ratio is
     * capped at 3 / 0.05 = 60.
     */
    private static final double MIN_PLANE_DIST = 0.05;
    /**
     * Background and depth-mask quads are shifted this far against the face normal, so they sit
     * just behind the plane where the layer quads are drawn.
     */
    private static final double BACKGROUND_INSET = 0.005;

    /**
     * Built lazily on the first get and then reused. REPEAT addressing makes UVs outside 0..1
     * tile, which the projected and scrolled layer coordinates rely on. Chosen for additive types
     * when the configured interpolation is NEAREST.
     */
    private static final Supplier<GpuSampler> NEAREST_REPEAT_SAMPLER = Suppliers.memoize(() -> {
        return RenderSystem.getSamplerCache().getSampler(
                AddressMode.REPEAT, AddressMode.REPEAT,
                FilterMode.NEAREST, FilterMode.NEAREST, false
        );
    });

    /**
     * LINEAR-filtered counterpart, chosen for additive types when the configured interpolation is
     * LINEAR.
     */
    private static final Supplier<GpuSampler> LINEAR_REPEAT_SAMPLER = Suppliers.memoize(() -> {
        return RenderSystem.getSamplerCache().getSampler(
                AddressMode.REPEAT, AddressMode.REPEAT,
                FilterMode.LINEAR, FilterMode.LINEAR, false
        );
    });

    /**
     * A single shader id serves as both the vertex and the fragment shader of both pipelines
     * below.
     */
    private static final Identifier PORTAL_LAYER_SHADER =
            Identifier.fromNamespaceAndPath("countereds_nether_portals", "core/portal_layer");

    /**
     * Layer pipeline for the vanilla path: additive blending, no face culling, a
     * LESS_THAN_OR_EQUAL depth comparison, and entity vertex format drawn as quads. It differs
     * from PORTAL_VOID_PIPELINE only in its location and blend function.
     */
    public static final RenderPipeline ADDITIVE_PORTAL_PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("countereds_nether_portals", "pipeline/portal_additive"))
            .withVertexShader(PORTAL_LAYER_SHADER)
            .withFragmentShader(PORTAL_LAYER_SHADER)
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .build();

    /**
     * Background pipeline for the vanilla path, identical to the additive one except that it uses
     * translucent blending, so the background tints what lies behind it instead of adding light.
     */
    public static final RenderPipeline PORTAL_VOID_PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("countereds_nether_portals", "pipeline/portal_void"))
            .withVertexShader(PORTAL_LAYER_SHADER)
            .withFragmentShader(PORTAL_LAYER_SHADER)
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .build();


    static {
        // Runs once when the class initializes and adds both pipelines to the game's
        // location-keyed pipeline map.
        RenderPipelines.PIPELINES_BY_LOCATION.put(ADDITIVE_PORTAL_PIPELINE.getLocation(), ADDITIVE_PORTAL_PIPELINE);
        RenderPipelines.PIPELINES_BY_LOCATION.put(PORTAL_VOID_PIPELINE.getLocation(), PORTAL_VOID_PIPELINE);
    }

    /**
     * Built on the first call and shared afterwards. It binds the white texture to Sampler0, so
     * the colour comes from the vertices.
     */
    private static final Supplier<RenderType> VOID_RENDER_TYPE = Suppliers.memoize(() -> {
        RenderSetup setup = RenderSetup.builder(PORTAL_VOID_PIPELINE)
                .withTexture("Sampler0", WHITE_TEXTURE)
                .createRenderSetup();
        return RenderType.create("countereds_nether_portal_void", setup);
    });

    /**
     * Render type used by renderVanillaPath for the background quads.
     */
    public static RenderType getVoidRenderType() {
        return VOID_RENDER_TYPE.get();
    }

    /**
     * Cache key for additive render types. The same texture under NEAREST and under LINEAR yields
     * two separate entries.
     */
    private record RenderTypeKey(Identifier texture, FilterMode filterMode) {
    }

    /**
     * Gains one entry for each distinct texture and filter pair and has no removal path.
     */
    private static final Map<RenderTypeKey, RenderType> RENDER_TYPE_CACHE = new HashMap<>();

    /**
     * Maps the configured interpolation to a filter mode and returns one cached render type per
     * texture and mode. On a miss it binds the texture with the matching repeat sampler to the
     * additive pipeline. For example, a texture path a/b.png under LINEAR gets the name
     * countereds_nether_portal_a/b.png_linear.
     */
    public static RenderType getAdditiveRenderType(Identifier texture) {
        FilterMode filterMode = switch (NetherPortalConfig.interpolation) {
            case NEAREST -> FilterMode.NEAREST;
            case LINEAR -> FilterMode.LINEAR;
        };

        // The sampler is captured for the lambda below. Because the filter mode is part of the
        // key, a cached entry always holds the sampler that matches its mode.
        Supplier<GpuSampler> samplerSupplier = (filterMode == FilterMode.NEAREST) 
            ? NEAREST_REPEAT_SAMPLER 
            : LINEAR_REPEAT_SAMPLER;

        return RENDER_TYPE_CACHE.computeIfAbsent(new RenderTypeKey(texture, filterMode), key -> {
            RenderSetup setup = RenderSetup.builder(ADDITIVE_PORTAL_PIPELINE)
                    .withTexture("Sampler0", key.texture(), samplerSupplier)
                    .createRenderSetup();
            return RenderType.create(
                    "countereds_nether_portal_" + key.texture().getPath() + "_" + key.filterMode().name().toLowerCase(),
                    setup);
        });
    }

    /**
     * Empty on purpose: calling any static method forces class initialization, which runs the
     * static block that registers both pipelines.
     */
    public static void init() {
    }

    /**
     * World-space centre of a portal's extent. It anchors each layer's texture rotation in
     * emitLayerGeometry.
     */
    public record PortalCenter(double x, double y, double z) {}

    
    /**
     * Measures the portal by walking from pos along the row and along the column that pass through
     * it, and returns the midpoint of the outer block faces. Example: an X-axis portal filling x
     * 10..11 and y 64..66 at z 5, queried at (10,65,5), finds x 10..11, y 64..66 and z 5..5,
     * giving (11, 65.5, 5.5).
     */
    public static PortalCenter getPortalCenter(BlockGetter level, BlockPos pos) {
        // With no level or position there is nothing to scan, so the centre of the block at the
        // origin is returned.
        if (level == null || pos == null) return new PortalCenter(0.5, 0.5, 0.5);

        BlockState state = level.getBlockState(pos);
        // A block that is not a portal has no extent to walk, so its own block centre is used.
        if (!state.is(Blocks.NETHER_PORTAL)) {
            return new PortalCenter(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }

        Direction.Axis axis = state.getValue(NetherPortalBlock.AXIS);

        // An X-axis portal lies in the X-Y plane and is walked east and west; otherwise it is
        // walked south and north.
        Direction right = (axis == Direction.Axis.X) ? Direction.EAST : Direction.SOUTH;
        Direction left = right.getOpposite();
        
        int minX = pos.getX(), maxX = pos.getX();
        int minY = pos.getY(), maxY = pos.getY();
        int minZ = pos.getZ(), maxZ = pos.getZ();

        // move mutates current in place, so it is reset to pos before each later walk.
        BlockPos.MutableBlockPos current = pos.mutable();

        // Span along the primary horizontal axis (X or Z)
        while (level.getBlockState(current.move(right)).is(Blocks.NETHER_PORTAL)) {
            minX = Math.min(minX, current.getX());
            maxX = Math.max(maxX, current.getX());
            minZ = Math.min(minZ, current.getZ());
            maxZ = Math.max(maxZ, current.getZ());
        }
        current.set(pos);
        while (level.getBlockState(current.move(left)).is(Blocks.NETHER_PORTAL)) {
            minX = Math.min(minX, current.getX());
            maxX = Math.max(maxX, current.getX());
            minZ = Math.min(minZ, current.getZ());
            maxZ = Math.max(maxZ, current.getZ());
        }

        // Span UP
        current.set(pos);
        // The vertical walks follow only the column through pos. Cells above or below other
        // columns of the portal are never visited.
        while (level.getBlockState(current.move(Direction.UP)).is(Blocks.NETHER_PORTAL)) {
            maxY = Math.max(maxY, current.getY());
        }
        // Span DOWN
        current.set(pos);
        while (level.getBlockState(current.move(Direction.DOWN)).is(Blocks.NETHER_PORTAL)) {
            minY = Math.min(minY, current.getY());
        }

        // Geometric center of the span: the block faces run from min to max + 1.
        return new PortalCenter(
            (minX + maxX + 1) * 0.5,
            (minY + maxY + 1) * 0.5,
            (minZ + maxZ + 1) * 0.5
        );
    }
    
    /**
     * Entry point. It filters the faces, derives the shared time and the centre cache, and runs
     * exactly one of the two paths. When the buffer source exposes the group methods, the whole
     * drawing is wrapped in a group.
     */
    public static void render(ClientLevel level,
                              List<NetherPortalRenderer.PortalFace> allFaces,
                              double camX, double camY, double camZ,
                              MultiBufferSource.BufferSource bufferSource) {
        float alpha = NetherPortalConfig.getPortalAlpha();
        // A near-zero portal alpha skips all drawing, including the depth mask.
        if (alpha <= 0.001f) return;

        // Only faces passing isFacingCamera are kept. Every pass below reads this filtered list,
        // so each kept face gets its background and its layers.
        List<NetherPortalRenderer.PortalFace> faces = new ArrayList<>(allFaces.size());
        for (NetherPortalRenderer.PortalFace f : allFaces) {
            if (NetherPortalRenderer.isFacingCamera(f, camX, camY, camZ)) {
                faces.add(f);
            }
        }
        if (faces.isEmpty()) return;

        // Time drives all motion in this path; continuous time is used directly.
        float timeS = NetherPortalParallaxClient.getContinuousTimeSeconds()
                / 64.0f
                * NetherPortalConfig.scrollSpeed;

        // Portal centers, cached per face position.
        Map<BlockPos, PortalCenter> centerCache = new HashMap<>();

        boolean shadersActive = ShaderCompat.areShadersActive();
        // The group is closed in finally, so it ends even if a path throws. It is only ended if
        // the start call reported true.
        boolean startedGroup = tryStartGroup(bufferSource);
        try {
            if (shadersActive) {
                renderShaderPackPath(level, faces, camX, camY, camZ, bufferSource, alpha, timeS, centerCache);
            } else {
                renderVanillaPath(level, faces, camX, camY, camZ, bufferSource, alpha, timeS, centerCache);
            }
        } finally {
            if (startedGroup) tryEndGroup(bufferSource);
        }
    }

    /**
     * Draws with stock translucent emissive render types. Colours are normalised and boosted, and
     * the alphas have minimum values, because blending here is translucent rather than additive.
     * Each batch is flushed before the next one starts, which fixes the draw order as background,
     * odd layers, then even layers.
     */
    private static void renderShaderPackPath(ClientLevel level,
                                             List<NetherPortalRenderer.PortalFace> faces,
                                             double camX, double camY, double camZ,
                                             MultiBufferSource.BufferSource bufferSource,
                                             float alpha,
                                             float timeS,
                                             Map<BlockPos, PortalCenter> centerCache) {
        float bgAlpha = NetherPortalConfig.getBackgroundAlpha() * alpha;
        if (bgAlpha > 0.001f) {
            float[] bg = NetherPortalParallaxClient.getPortalBackgroundColor();
            float bgBrightness = Math.max(0.0f, NetherPortalConfig.backgroundBrightness);

            // Below the minimum opacity, keep the alpha at the minimum and dim the
            // colour proportionally instead.
            float minOpacity = 0.105f;
            float effectiveAlpha = bgAlpha;
            float dimMultiplier = 1.0f;
            // Example: with bgAlpha 0.05, the alpha is raised to 0.105 and the colour is scaled by
            // 0.05 / 0.105 ≈ 0.476.
            if (bgAlpha < minOpacity) {
                effectiveAlpha = minOpacity;
                dimMultiplier = bgAlpha / minOpacity;
            }

            float r = clamp01(bg[0] * bgBrightness * dimMultiplier);
            float g = clamp01(bg[1] * bgBrightness * dimMultiplier);
            float b = clamp01(bg[2] * bgBrightness * dimMultiplier);
            float a = clamp01(effectiveAlpha);

            // The background uses the white texture, so bg_consumer's quads show only their vertex
            // colour.
            RenderType bgType = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
            VertexConsumer bg_consumer = bufferSource.getBuffer(bgType);
            for (NetherPortalRenderer.PortalFace face : faces) {

                emitBackground(bg_consumer, face, camX, camY, camZ, r, g, b, a);
            }
            bufferSource.endBatch(bgType);
        }

        // Layer count 1 maps to no parallax layers, so firstLayer becomes 16 and the method
        // returns. For example, a count of 8 gives 7 layers, 9 through 15. The clamp keeps
        // firstLayer at 1 or above.
        int parallaxLayers = Mth.clamp(NetherPortalConfig.layerCount - 1, 0, 15);
        int firstLayer = 16 - parallaxLayers;
        if (firstLayer > 15) return;

        float textureScale = Math.max(0.05f, NetherPortalConfig.textureScale);
        float brightness = Math.max(0.0f, NetherPortalConfig.brightness);
        // This path multiplies brightness by 2.4, which the vanilla path does not do.
        float brightnessMul = 2.4f * brightness;
        float pairFactor = NetherPortalConfig.getCloudAlpha() * brightnessMul * alpha;
        float splashFactor = Math.max(0.0f, NetherPortalConfig.starIntensity) * NetherPortalConfig.getPixelAlpha() * brightnessMul * alpha;

        boolean isSolidAlphaTexture = NetherPortalConfig.textureStyle == NetherPortalConfig.TextureStyle.END_PORTAL_STARS;
        float cloudUranusAlpha = isSolidAlphaTexture ? 0.35f : 0.85f;
        // The overlay alphas have floors of 0.12 and 0.15, so layers stay visible even when the
        // configured alpha is low. The END_PORTAL_STARS style starts from lower base values.
        float cloudEffectiveAlpha = Math.max(0.12f, cloudUranusAlpha * NetherPortalConfig.getCloudAlpha());
        float splashUranusAlpha = isSolidAlphaTexture ? 0.40f : 0.85f;
        float splashEffectiveAlpha = Math.max(0.15f, splashUranusAlpha * NetherPortalConfig.getPixelAlpha());

        // Only indices firstLayer..15 are filled. Lower entries stay null and the loops below
        // never read them.
        float[][] layerColors = new float[16][];
        for (int i = firstLayer; i <= 15; i++) {
            layerColors[i] = PortalLayerColors.get(i, timeS);
        }

        Identifier pairTexture = NetherPortalParallaxClient.getOverlayPortalTexture();
        Identifier splashTexture = NetherPortalParallaxClient.getOverlayStarTexture();

        // Odd layers are drawn with the overlay portal texture, and even layers with the star
        // texture in the next block.
        if (cloudEffectiveAlpha > 0.001f && pairFactor > 0.001f) {
            RenderType pairType = RenderTypes.entityTranslucentEmissive(pairTexture);
            VertexConsumer consumer = bufferSource.getBuffer(pairType);
            for (NetherPortalRenderer.PortalFace face : faces) {
                // A face whose centre is already cached, including one computed by an earlier
                // pass, skips the block scan.
                PortalCenter center = centerCache.computeIfAbsent(face.pos(), p -> getPortalCenter(level, p));
                for (int i = firstLayer; i <= 15; i++) {
                    if (i % 2 == 0) continue;
                    emitLayerShaderPack(consumer, face, i, layerColors[i], pairFactor, cloudEffectiveAlpha, timeS, textureScale, camX, camY, camZ, center);
                }
            }
            bufferSource.endBatch(pairType);
        }

        if (splashEffectiveAlpha > 0.001f && splashFactor > 0.001f) {
            RenderType splashType = RenderTypes.entityTranslucentEmissive(splashTexture);
            VertexConsumer consumer = bufferSource.getBuffer(splashType);
            for (NetherPortalRenderer.PortalFace face : faces) {
                PortalCenter center = centerCache.computeIfAbsent(face.pos(), p -> getPortalCenter(level, p));
                for (int i = firstLayer; i <= 15; i++) {
                    if (i % 2 != 0) continue;
                    emitLayerShaderPack(consumer, face, i, layerColors[i], splashFactor, splashEffectiveAlpha, timeS, textureScale, camX, camY, camZ, center);
                }
            }
            bufferSource.endBatch(splashType);
        }
    }

    /**
     * Vanilla path. It writes the depth mask before any colour, draws the background with the
     * translucent void type, then draws the layers through the additive pipeline. The colour
     * passes compare depth with LESS_THAN_OR_EQUAL.
     */
    private static void renderVanillaPath(ClientLevel level,
                                          List<NetherPortalRenderer.PortalFace> faces,
                                          double camX, double camY, double camZ,
                                          MultiBufferSource.BufferSource bufferSource,
                                          float alpha,
                                          float timeS,
                                          Map<BlockPos, PortalCenter> centerCache) {
        float bgAlpha = NetherPortalConfig.getBackgroundAlpha() * alpha;
        if (bgAlpha > 0.001f) {
            float[] bg = NetherPortalParallaxClient.getPortalBackgroundColor();

            // Emit the depth mask first.
            VertexConsumer depthConsumer = bufferSource.getBuffer(RenderTypes.waterMask());
            for (NetherPortalRenderer.PortalFace face : faces) {
                emitDepth(depthConsumer, face, camX, camY, camZ);
            }
            bufferSource.endBatch(RenderTypes.waterMask());

            float bgBrightness = Math.max(0.0f, NetherPortalConfig.backgroundBrightness);

            float minOpacity = 0.105f;
            float effectiveAlpha = bgAlpha;
            float dimMultiplier = 1.0f;
            if (bgAlpha < minOpacity) {
                effectiveAlpha = minOpacity;
                dimMultiplier = bgAlpha / minOpacity;
            }

            float r = clamp01(bg[0] * bgBrightness * dimMultiplier);
            float g = clamp01(bg[1] * bgBrightness * dimMultiplier);
            float b = clamp01(bg[2] * bgBrightness * dimMultiplier);
            float a = clamp01(effectiveAlpha);

            RenderType bgType = getVoidRenderType();
            VertexConsumer consumer = bufferSource.getBuffer(bgType);
            for (NetherPortalRenderer.PortalFace face : faces) {

                emitBackground(consumer, face, camX, camY, camZ, r, g, b, a);
            }
            bufferSource.endBatch(bgType);
        } else {
            // Even when the background is fully transparent, the depth mask is still written.
            VertexConsumer depthConsumer = bufferSource.getBuffer(RenderTypes.waterMask());
            for (NetherPortalRenderer.PortalFace face : faces) {
                emitDepth(depthConsumer, face, camX, camY, camZ);
            }
            bufferSource.endBatch(RenderTypes.waterMask());
        }

        int parallaxLayers = Mth.clamp(NetherPortalConfig.layerCount - 1, 0, 15);
        int firstLayer = 16 - parallaxLayers;
        if (firstLayer > 15) return;

        float textureScale = Math.max(0.05f, NetherPortalConfig.textureScale);
        float brightness = Math.max(0.0f, NetherPortalConfig.brightness);
        // Unlike the shader-pack path, these factors have no 2.4 boost and no alpha floor. Layers
        // are emitted with alpha 1, and their strength comes only from the colour under additive
        // blending.
        float pairFactor = NetherPortalConfig.getCloudAlpha() * brightness * alpha;
        float splashFactor = Math.max(0.0f, NetherPortalConfig.starIntensity) * NetherPortalConfig.getPixelAlpha() * brightness * alpha;

        float[][] layerColors = new float[16][];
        for (int i = firstLayer; i <= 15; i++) {
            layerColors[i] = PortalLayerColors.get(i, timeS);
        }

        Identifier pairTexture = NetherPortalParallaxClient.getOverlayPortalTexture();
        Identifier splashTexture = NetherPortalParallaxClient.getOverlayStarTexture();

        // Only the factor is checked here, since this path has no separate effective alpha.
        if (pairFactor > 0.001f) {
            RenderType pairType = getAdditiveRenderType(pairTexture);
            VertexConsumer consumer = bufferSource.getBuffer(pairType);
            for (NetherPortalRenderer.PortalFace face : faces) {
                PortalCenter center = centerCache.computeIfAbsent(face.pos(), p -> getPortalCenter(level, p));
                for (int i = firstLayer; i <= 15; i++) {
                    if (i % 2 == 0) continue;
                    emitLayerAdditive(consumer, face, i, layerColors[i], pairFactor, timeS, textureScale, camX, camY, camZ, center);
                }
            }
            bufferSource.endBatch(pairType);
        }

        if (splashFactor > 0.001f) {
            RenderType splashType = getAdditiveRenderType(splashTexture);
            VertexConsumer consumer = bufferSource.getBuffer(splashType);
            for (NetherPortalRenderer.PortalFace face : faces) {
                PortalCenter center = centerCache.computeIfAbsent(face.pos(), p -> getPortalCenter(level, p));
                for (int i = firstLayer; i <= 15; i++) {
                    if (i % 2 != 0) continue;
                    emitLayerAdditive(consumer, face, i, layerColors[i], splashFactor, timeS, textureScale, camX, camY, camZ, center);
                }
            }
            bufferSource.endBatch(splashType);
        }
    }

    /**
     * Cached results of a one-time reflective lookup on the buffer source's class. A null field
     * means the method was not found, and the call is then skipped.
     */
    private static Method maybeStartGroupMethod = null;
    private static Method endGroupMethod = null;
    /**
     * Set before the lookup runs, so the lookup happens only on the first call, using the class of
     * the first buffer source passed in.
     */
    private static boolean irisMethodsLookedUp = false;

    /**
     * Calls a public no-argument maybeStartGroup returning boolean, if the buffer source has one,
     * and passes on its result. Any reflection failure, or a missing method, yields false, and
     * then render does not call tryEndGroup.
     */
    private static boolean tryStartGroup(MultiBufferSource bufferSource) {
        if (!irisMethodsLookedUp) {
            irisMethodsLookedUp = true;
            try {
                Class<?> clazz = bufferSource.getClass();
                // getMethods lists only public methods, inherited ones included, so a non-public
                // method with the same name is not found.
                for (Method m : clazz.getMethods()) {
                    if (m.getName().equals("maybeStartGroup") && m.getParameterCount() == 0 && m.getReturnType() == boolean.class) {
                        maybeStartGroupMethod = m;
                    } else if (m.getName().equals("endGroup") && m.getParameterCount() == 0) {
                        endGroupMethod = m;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (maybeStartGroupMethod != null) {
            try {
                return (Boolean) maybeStartGroupMethod.invoke(bufferSource);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Invokes the endGroup found during the lookup. A missing method or a failed call is ignored
     * silently.
     */
    private static void tryEndGroup(MultiBufferSource bufferSource) {
        if (endGroupMethod != null) {
            try {
                endGroupMethod.invoke(bufferSource);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Emits position-only vertices, four per face, inset like the background. They are written to
     * the water-mask buffer before the background in renderVanillaPath.
     */
    private static void emitDepth(VertexConsumer consumer,
                                  NetherPortalRenderer.PortalFace face,
                                  double camX, double camY, double camZ) {
        Direction d = face.direction();
        BlockPos pos = face.pos();
        float nx = d.getStepX();
        float ny = d.getStepY();
        float nz = d.getStepZ();
        float[][] corners = NetherPortalRenderer.cornersFor(d);
        for (int k = 0; k < 4; k++) {
            float[] c = corners[k];
            float x = (float) (pos.getX() + c[0] - nx * BACKGROUND_INSET - camX);
            float y = (float) (pos.getY() + c[1] - ny * BACKGROUND_INSET - camY);
            float z = (float) (pos.getZ() + c[2] - nz * BACKGROUND_INSET - camZ);
            consumer.addVertex(x, y, z);
        }
    }

    /**
     * Emits one inset quad per face, with corner UVs (0,0), (1,0), (1,1), (0,1) for k = 0..3 and
     * the normal taken from the face direction.
     */
    private static void emitBackground(VertexConsumer consumer,
                                       NetherPortalRenderer.PortalFace face,
                                       double camX, double camY, double camZ,
                                       float r, float g, float b, float a) {
        Direction d = face.direction();
        BlockPos pos = face.pos();
        float nx = d.getStepX();
        float ny = d.getStepY();
        float nz = d.getStepZ();
        float[][] corners = NetherPortalRenderer.cornersFor(d);
        for (int k = 0; k < 4; k++) {
            float[] c = corners[k];
            float x = (float) (pos.getX() + c[0] - nx * BACKGROUND_INSET - camX);
            float y = (float) (pos.getY() + c[1] - ny * BACKGROUND_INSET - camY);
            float z = (float) (pos.getZ() + c[2] - nz * BACKGROUND_INSET - camZ);
            float u = (k == 1 || k == 2) ? 1.0f : 0.0f;
            float v = (k >= 2) ? 1.0f : 0.0f;
            consumer.addVertex(x, y, z)
                    .setColor(r, g, b, a)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT)
                    .setNormal(nx, ny, nz);
        }
    }

    /**
     * Rescales the layer colour so its largest channel is 1, then applies a per-layer ramp and the
     * factor. Example: colour (0.2, 0.1, 0.4) at layer 15 with factor 0.5 becomes (0.5, 0.25, 1.0)
     * × 1.0 × 0.5 = (0.25, 0.125, 0.5). Layer 9 would use a ramp of 0.8.
     */
    private static void emitLayerShaderPack(VertexConsumer consumer,
                                            NetherPortalRenderer.PortalFace face,
                                            int layer,
                                            float[] layerColor,
                                            float factor,
                                            float alpha,
                                            float timeS,
                                            float textureScale,
                                            double camX, double camY, double camZ,
                                            PortalCenter center) {
        float maxComp = Math.max(layerColor[0], Math.max(layerColor[1], layerColor[2]));
        // A black layer colour is skipped, which also prevents dividing by zero below.
        if (maxComp <= 0.0005f) return;

        float t = layer / 15.0f;
        float brightness = 0.5f + 0.5f * t;
        float base = brightness * factor;

        float r = clamp01(layerColor[0] / maxComp * base);
        float g = clamp01(layerColor[1] / maxComp * base);
        float b = clamp01(layerColor[2] / maxComp * base);
        if (r + g + b <= 0.0005f) return;

        emitLayerGeometry(consumer, face, layer, r, g, b, alpha, timeS, textureScale, camX, camY, camZ, center);
    }

    /**
     * Scales the colour by the factor without normalising it, and emits with alpha 1. The additive
     * pipeline makes the colour itself the strength.
     */
    private static void emitLayerAdditive(VertexConsumer consumer,
                                          NetherPortalRenderer.PortalFace face,
                                          int layer,
                                          float[] layerColor,
                                          float factor,
                                          float timeS,
                                          float textureScale,
                                          double camX, double camY, double camZ,
                                          PortalCenter center) {
        float r = clamp01(layerColor[0] * factor);
        float g = clamp01(layerColor[1] * factor);
        float b = clamp01(layerColor[2] * factor);
        if (r + g + b <= 0.0005f) return;

        emitLayerGeometry(consumer, face, layer, r, g, b, 1.0f, timeS, textureScale, camX, camY, camZ, center);
    }

    /**
     * Emits one quad for each face and layer. The corners stay at the real face, but their UVs
     * come from where the camera ray through each corner meets a plane lying depth units behind
     * the face. They are then rotated about the portal centre, scaled, and scrolled by timeS.
     */
    private static void emitLayerGeometry(VertexConsumer consumer,
                                          NetherPortalRenderer.PortalFace face,
                                          int layer,
                                          float r, float g, float b, float alpha,
                                          float timeS,
                                          float textureScale,
                                          double camX, double camY, double camZ,
                                          PortalCenter center) {
        Direction d = face.direction();
        BlockPos pos = face.pos();
        // A Z-facing face lies in the X-Y plane, so X is its horizontal texture axis and Z is the
        // distance axis. Otherwise these are Z and X.
        boolean nsPlane = d.getAxis() == Direction.Axis.Z;

        float nx = d.getStepX();
        float ny = d.getStepY();
        float nz = d.getStepZ();

        double depth = layerDepth(layer);
        double layerScale = layerScale(layer) * textureScale;
        double rotation = layerRotation(layer, timeS);
        double cosR = Math.cos(rotation);
        double sinR = Math.sin(rotation);

        // U uses the horizontal plane coordinate (X for N/S, Z for W/E); V uses Y.
        // Both are negated.

        // Build the rotated+scaled u,v coordinates at each of the 4 quad corners
        // expressed in plane coords.
        float[][] corners = NetherPortalRenderer.cornersFor(d);
        float[] px = new float[4];
        float[] py = new float[4];
        float[] pz = new float[4];
        double[] u = new double[4];
        double[] v = new double[4];
        double centerU;
        double centerV;
        {
            // The centre goes through the same negation as the corner coordinates, so rotation
            // happens about the portal centre in texture space.
            double centerPlaneCoord = nsPlane ? center.x() : center.z(); // horizontal plane axis
            double centerPlaneCoordV = center.y(); // vertical axis
            centerU = -centerPlaneCoord; // Flipped sign
            centerV = -centerPlaneCoordV; // Flipped sign
        }
        for (int k = 0; k < 4; k++) {
            float[] c = corners[k];
            double worldX = pos.getX() + c[0];
            double worldY = pos.getY() + c[1];
            double worldZ = pos.getZ() + c[2];

            double relX = worldX - camX;
            double relY = worldY - camY;
            double relZ = worldZ - camZ;

            // absOffset is the camera's distance to the face plane along the normal axis. It is
            // floored at MIN_PLANE_DIST before being used as a divisor.
            double absOffset = nsPlane ? Math.abs(relZ) : Math.abs(relX);
            double safeOffset = Math.max(MIN_PLANE_DIST, absOffset);
            double planeRel = nsPlane ? relX : relZ;
            double planeWorld = nsPlane ? worldX : worldZ;

            // Perspective: world-space position of the point this corner projects
            // onto, on the plane this layer is rendered at.
            double k_coef = depth / safeOffset;
            // Coordinates flipped with negative signs
            double pu = -(planeWorld + planeRel * k_coef);
            double pv = -(worldY + relY * k_coef);

            // Apply center-relative rotation and scale in texture space.
            double du = pu - centerU;
            double dv = pv - centerV;
            // A standard 2D rotation of the centre-relative offset by the layer angle, using the
            // cosine and sine computed once per quad.
            double ru = du * cosR - dv * sinR;
            double rv = du * sinR + dv * cosR;
            double ruFinal = ru + centerU;
            double rvFinal = rv + centerV;

            // Offset by 0.5 and scaled by layerScale. V also adds timeS, so the layer scrolls one
            // texture tile per unit of timeS at scale 1.
            u[k] = (ruFinal - 0.5) * layerScale;
            v[k] = (rvFinal - 0.5) * layerScale + timeS;

            px[k] = (float) relX;
            py[k] = (float) relY;
            pz[k] = (float) relZ;
        }

        // Subtracting the floor of the scroll center keeps the U/V values small.
        double offsetU = Math.floor(centerU * layerScale);
        double offsetV = Math.floor(centerV * layerScale + timeS);

        for (int k = 0; k < 4; k++) {
            consumer.addVertex(px[k], py[k], pz[k])
                    .setColor(r, g, b, alpha)
                    .setUv((float) (u[k] - offsetU), (float) (v[k] - offsetV))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT)
                    .setNormal(nx, ny, nz);
        }
    }

    /**
     * Depth grows as the layer index drops. With a spacing of 1, layer 15 sits 1 block behind the
     * face and layer 9 sits 7 blocks behind. The spacing is floored at 0.1.
     */
    private static double layerDepth(int layer) {
        if (layer == 0) return 65.0;
        double spacing = Math.max(0.1, NetherPortalConfig.layerSpacing);
        return (16 - layer) * spacing;
    }

    /**
     * Returns 1/16 for every layer, so the layer argument does not affect the result.
     */
    private static double layerScale(int layer) {
        double base = 1.0 / 16.0;
        return base;
    }

    /**
     * Each layer gets a fixed starting angle plus a time-driven turn whose direction alternates by
     * parity. Example for layer 1: (4321 + 9) × 2 = 8660, and 8660 mod 360 = 20 degrees. Its speed
     * is 0.09 × rotationSpeed and it turns clockwise, so with a speed of 1 it adds −0.036 × timeS
     * radians.
     */
    private static double layerRotation(int layer, float timeS) {
        int baseDeg = ((layer * layer) * 4321 + (layer * 9)) * 2 % 360;
        if (layer == 0) {
            return Math.toRadians(baseDeg);
        }
        double dir = (layer % 2 == 0) ? 1.0 : -1.0;
        double speed = (0.06 + 0.03 * (layer % 5)) * Math.max(0.0, NetherPortalConfig.rotationSpeed);
        // Rotation is slowed globally by 60%.
        double anim = timeS * dir * speed * 0.4;
        return Math.toRadians(baseDeg) + anim;
    }

    /**
     * Bounds a colour or alpha to 0..1. NaN fails both comparisons and is returned unchanged.
     */
    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }
}
