/*
 * Builds and registers custom render pipelines and render types for a parallax portal effect, then
 * submits per-frame portal geometry through a SubmitNodeCollector. The render method keeps only
 * the faces that face the camera and may open a draw group found by reflection. It then sends them
 * down one of two paths, chosen by whether shaders are active; each path submits background, cloud
 * and star geometry under fixed order keys. Both paths share emitLayerGeometry, which projects
 * each face corner through a per-layer virtual depth plane to get scrolling, rotating UVs around
 * the centre of the connected portal. That centre comes from getPortalCenter and is cached per
 * call by block position. The static initialiser registers every pipeline by location, so the
 * class has to be loaded, for example through init, before those locations are looked up.
 */
package net.valrenex.netherportals.client;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.valrenex.netherportals.NetherPortalParallaxClient;
import net.valrenex.netherportals.NetherPortalRenderer;
import net.valrenex.netherportals.compat.ShaderCompat;
import net.valrenex.netherportals.config.NetherPortalConfig;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.oit.OitPipelineSet;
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

/**
 * Renders the parallax portal as submitted custom geometry: a background quad
 * plus cloud and star layers. When a shader pack is active the layers use
 * vanilla's translucent emissive render types; otherwise the portal gets a
 * depth pass, a tinted void background and additively blended layers.
 */
public final class ShaderCompatPortalRenderer {
    /**
     * Holds only static members and cannot be instantiated.
     */
    private ShaderCompatPortalRenderer() {
    }

    // Plain white texture; the vertex colour supplies the tint.
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("countereds_nether_portals",
            "textures/entity/white.png");

    /**
     * Packed lightmap value with both the block and sky halves at 0xF0, set on every vertex so the
     * portal ignores world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Lower bound on the camera-to-plane distance in emitLayerGeometry, which divides by it; a
     * camera 0.01 blocks from the plane is treated as 0.05 away, so a layer at depth 10 gets a
     * depthScale of 200 instead of 1000.
     */
    private static final double MIN_PLANE_DIST = 0.05;
    /**
     * The background quad is pushed this far against the face normal, so it sits 0.005 blocks
     * behind the plane the layer quads use.
     */
    private static final double BACKGROUND_INSET = 0.005;
    /**
     * Ascending order keys for the four submissions: the depth stamp at 100, the background at
     * 101, clouds at 102 and stars at 103, last.
     */
    private static final int ORDER_DEPTH = 100;
    private static final int ORDER_BACKGROUND = 101;
    private static final int ORDER_CLOUDS = 102;
    private static final int ORDER_STARS = 103;

    // Repeat-wrapping samplers for the additive layers.
    private static final Supplier<GpuSampler> NEAREST_REPEAT_SAMPLER = Suppliers
            .memoize(() -> RenderSystem.getSamplerCache().getSampler(
                    AddressMode.REPEAT, AddressMode.REPEAT,
                    FilterMode.NEAREST, FilterMode.NEAREST, false));
    /**
     * Memoized like the sampler above, so each sampler is fetched from the render system's sampler
     * cache on first use and not at class load.
     */
    private static final Supplier<GpuSampler> LINEAR_REPEAT_SAMPLER = Suppliers
            .memoize(() -> RenderSystem.getSamplerCache().getSampler(
                    AddressMode.REPEAT, AddressMode.REPEAT,
                    FilterMode.LINEAR, FilterMode.LINEAR, false));

    /**
     * One identifier names both the vertex and the fragment shader of every pipeline built from
     * the base snippet.
     */
    private static final Identifier PORTAL_LAYER_SHADER = Identifier
            .fromNamespaceAndPath("countereds_nether_portals", "core/portal_layer");

    /**
     * Shared base for all portal pipelines. Culling is off so a face draws from either side, and
     * the depth test is GREATER_THAN_OR_EQUAL with depth writes off. The ENTITY vertex format
     * matches the addVertex, colour, UV, overlay, light and normal chain used by the emit methods,
     * and QUADS topology takes four vertices per face.
     */
    public static final RenderPipeline.Snippet PORTAL_BASE_SNIPPET = RenderPipeline.builder()
            .withVertexShader(PORTAL_LAYER_SHADER)
            .withFragmentShader(PORTAL_LAYER_SHADER)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Additive blending for the vanilla-path cloud and star layers, so overlapping layers add
     * light; emitLayerAdditive always passes alpha 1.0 with it.
     */
    public static final RenderPipeline ADDITIVE_PORTAL_PIPELINE = RenderPipeline.builder(PORTAL_BASE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("countereds_nether_portals", "pipeline/portal_additive"))
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .build();

    /**
     * Order-independent-transparency variants of the additive pipeline, built from the same
     * snippet with the OIT_ADDITIVE shader define.
     */
    public static final OitPipelineSet OIT_ADDITIVE_PORTAL_PIPELINES = OitPipelineSet
            .builder("countereds_portal_additive",
                    RenderPipeline.builder(PORTAL_BASE_SNIPPET).withShaderDefine("OIT_ADDITIVE"))
            .build();

    /**
     * Translucent blending for the tinted void background drawn on the vanilla path.
     */
    public static final RenderPipeline PORTAL_VOID_PIPELINE = RenderPipeline.builder(PORTAL_BASE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("countereds_nether_portals", "pipeline/portal_void"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build();

    /**
     * Unlike the additive and depth sets, this OIT set adds no shader define.
     */
    public static final OitPipelineSet OIT_PORTAL_VOID_PIPELINES = OitPipelineSet
            .builder("countereds_portal_void",
                    RenderPipeline.builder(PORTAL_BASE_SNIPPET))
            .build();

    /**
     * Replaces the snippet's non-writing depth state with DepthStencilState.DEFAULT. The colour
     * target is given explicitly, with a translucent blend, the RGBA8_UNORM format and a final
     * argument of 0.
     */
    public static final RenderPipeline PORTAL_DEPTH_PIPELINE = RenderPipeline.builder(PORTAL_BASE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("countereds_nether_portals", "pipeline/portal_depth"))
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT),
                    GpuFormat.RGBA8_UNORM,
                    0))
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .build();

    /**
     * The depth pipeline's OIT set reuses the OIT_ADDITIVE define.
     */
    public static final OitPipelineSet OIT_PORTAL_DEPTH_PIPELINES = OitPipelineSet
            .builder("countereds_portal_depth",
                    RenderPipeline.builder(PORTAL_BASE_SNIPPET).withShaderDefine("OIT_ADDITIVE"))
            .build();

    static {
        // Runs once when the class loads: each plain pipeline and each pipeline of every OIT set
        // is put into the global location map.
        RenderPipelines.PIPELINES_BY_LOCATION.put(ADDITIVE_PORTAL_PIPELINE.getLocation(), ADDITIVE_PORTAL_PIPELINE);
        registerOitPipelines(OIT_ADDITIVE_PORTAL_PIPELINES);
        RenderPipelines.PIPELINES_BY_LOCATION.put(PORTAL_VOID_PIPELINE.getLocation(), PORTAL_VOID_PIPELINE);
        registerOitPipelines(OIT_PORTAL_VOID_PIPELINES);
        RenderPipelines.PIPELINES_BY_LOCATION.put(PORTAL_DEPTH_PIPELINE.getLocation(), PORTAL_DEPTH_PIPELINE);
        registerOitPipelines(OIT_PORTAL_DEPTH_PIPELINES);
    }

    /**
     * An OIT set holds three pipelines (depth bounds, transmittance, accumulate), and each is
     * registered under its own location; registering only the set's main pipeline would leave
     * these three unmapped.
     */
    private static void registerOitPipelines(OitPipelineSet set) {
        RenderPipelines.PIPELINES_BY_LOCATION.put(set.depthBoundsPipeline().getLocation(), set.depthBoundsPipeline());
        RenderPipelines.PIPELINES_BY_LOCATION.put(set.transmittancePipeline().getLocation(),
                set.transmittancePipeline());
        RenderPipelines.PIPELINES_BY_LOCATION.put(set.accumulatePipeline().getLocation(), set.accumulatePipeline());
    }

    /**
     * Created on the first getDepthRenderType call and reused afterwards; callers give it zero
     * colour, so only the geometry's position matters.
     */
    private static final Supplier<RenderType> DEPTH_RENDER_TYPE = Suppliers.memoize(
            () -> {
                RenderSetup setup = RenderSetup.builder(PORTAL_DEPTH_PIPELINE)
                        .setOitPipelines(OIT_PORTAL_DEPTH_PIPELINES)
                        .withTexture("Sampler0", WHITE_TEXTURE)
                        .createRenderSetup();
                return RenderType.create("countereds_nether_portal_depth", setup);
            });

    /**
     * Same construction as the depth type but on the translucent void pipeline; the white texture
     * is tinted through the vertex colour.
     */
    private static final Supplier<RenderType> VOID_RENDER_TYPE = Suppliers.memoize(
            () -> {
                RenderSetup setup = RenderSetup.builder(PORTAL_VOID_PIPELINE)
                        .setOitPipelines(OIT_PORTAL_VOID_PIPELINES)
                        .withTexture("Sampler0", WHITE_TEXTURE)
                        .createRenderSetup();
                return RenderType.create("countereds_nether_portal_void", setup);
            });

    /** Depth pass: writes depth only (no colour output). */
    public static RenderType getDepthRenderType() {
        return DEPTH_RENDER_TYPE.get();
    }

    /**
     * Returns the single memoized void render type.
     */
    public static RenderType getVoidRenderType() {
        return VOID_RENDER_TYPE.get();
    }

    /**
     * Keyed on the filter mode as well as the texture, so changing the interpolation setting
     * builds a new type with the matching sampler instead of reusing one built for the old mode.
     */
    private record RenderTypeKey(Identifier texture, FilterMode filterMode) {
    }

    /**
     * Entries are added by getAdditiveRenderType and never removed, so the map holds at most one
     * type per texture and filter pair requested.
     */
    private static final Map<RenderTypeKey, RenderType> RENDER_TYPE_CACHE = new HashMap<>();

    /**
     * Reads the interpolation setting on every call, picks the matching repeat sampler, and
     * returns the cached type for that texture and filter, building it on first request.
     */
    public static RenderType getAdditiveRenderType(Identifier texture) {
        // The switch covers both interpolation values, so filterMode is always set.
        FilterMode filterMode = switch (NetherPortalConfig.interpolation) {
            case NEAREST -> FilterMode.NEAREST;
            case LINEAR -> FilterMode.LINEAR;
        };

        // The sampler follows the same filterMode that goes into the key, so a cached type always
        // carries the sampler its key names.
        Supplier<GpuSampler> samplerSupplier = (filterMode == FilterMode.NEAREST) ? NEAREST_REPEAT_SAMPLER
                : LINEAR_REPEAT_SAMPLER;

        // Only the first request for a key builds a setup; later calls with the same texture and
        // mode return the stored RenderType.
        return RENDER_TYPE_CACHE.computeIfAbsent(new RenderTypeKey(texture, filterMode), key -> {
            RenderSetup setup = RenderSetup.builder(ADDITIVE_PORTAL_PIPELINE)
                    .setOitPipelines(OIT_ADDITIVE_PORTAL_PIPELINES)
                    .withTexture("Sampler0", key.texture(), samplerSupplier)
                    .createRenderSetup();

            // Example: a texture whose path is textures/x.png with NEAREST gives the name
            // countereds_nether_portal_textures/x.png_nearest.
            return RenderType.create("countereds_nether_portal_" + key.texture().getPath() + "_"
                    + key.filterMode().name().toLowerCase(), setup);
        });
    }

    /** Calling this loads the class, which registers the portal pipelines. */
    public static void init() {
    }

    /** Centre of a connected portal, in world coordinates. */
    public record PortalCenter(double x, double y, double z) {
    }

    /**
     * Walks out from {@code pos} horizontally along the portal plane and
     * vertically, and returns the midpoint of the connected portal's bounds.
     * A non-portal block yields its own block centre.
     */
    public static PortalCenter getPortalCenter(BlockGetter level, BlockPos pos) {
        // With no level or position there is nothing to measure, so the centre of block 0,0,0 is
        // returned.
        if (level == null || pos == null) {
            return new PortalCenter(0.5, 0.5, 0.5);
        }
        BlockState state = level.getBlockState(pos);
        // A position that is not a portal block has no extent; its block centre is returned and no
        // walking is done.
        if (!state.is(Blocks.NETHER_PORTAL)) {
            return new PortalCenter(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }
        // An X-axis portal spreads east to west, any other axis north to south; the walks below
        // follow those two directions plus up and down.
        Direction.Axis axis = state.getValue(NetherPortalBlock.AXIS);
        // The two horizontal directions within the portal plane.
        Direction posDir = (axis == Direction.Axis.X) ? Direction.EAST : Direction.SOUTH;
        Direction negDir = posDir.getOpposite();

        // Bounds are inclusive block coordinates and start at pos itself.
        int minX = pos.getX(), maxX = pos.getX();
        int minY = pos.getY(), maxY = pos.getY();
        int minZ = pos.getZ(), maxZ = pos.getZ();

        // One mutable cursor serves all four walks and is reset to pos before each, so no walk
        // continues from where another stopped.
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Each walk follows a single row or column from pos and stops at the first non-portal
        // block, so the bounds cover the cross of portal blocks through pos. Both X and Z are
        // updated, though only the one along the plane changes.
        cursor.set(pos).move(posDir);
        while (level.getBlockState(cursor).is(Blocks.NETHER_PORTAL)) {
            minX = Math.min(minX, cursor.getX());
            maxX = Math.max(maxX, cursor.getX());
            minZ = Math.min(minZ, cursor.getZ());
            maxZ = Math.max(maxZ, cursor.getZ());
            cursor.move(posDir);
        }
        cursor.set(pos).move(negDir);
        while (level.getBlockState(cursor).is(Blocks.NETHER_PORTAL)) {
            minX = Math.min(minX, cursor.getX());
            maxX = Math.max(maxX, cursor.getX());
            minZ = Math.min(minZ, cursor.getZ());
            maxZ = Math.max(maxZ, cursor.getZ());
            cursor.move(negDir);
        }
        // Vertical walks touch only minY and maxY.
        cursor.set(pos).move(Direction.UP);
        while (level.getBlockState(cursor).is(Blocks.NETHER_PORTAL)) {
            maxY = Math.max(maxY, cursor.getY());
            cursor.move(Direction.UP);
        }
        cursor.set(pos).move(Direction.DOWN);
        while (level.getBlockState(cursor).is(Blocks.NETHER_PORTAL)) {
            minY = Math.min(minY, cursor.getY());
            cursor.move(Direction.DOWN);
        }
        // The +1 turns the inclusive top coordinate into the far block edge: a portal spanning x
        // 10 to 11 and y 64 to 66 gets centre x (10 + 11 + 1) * 0.5 = 11.0 and y (64 + 66 + 1) *
        // 0.5 = 65.5.
        return new PortalCenter(
                (minX + maxX + 1) * 0.5,
                (minY + maxY + 1) * 0.5,
                (minZ + maxZ + 1) * 0.5);
    }

    /**
     * Renders the portal faces that face the camera, using the shader-pack path
     * when shaders are active and the vanilla path otherwise.
     */
    public static void render(ClientLevel level, List<NetherPortalRenderer.PortalFace> allFaces,
            double camX, double camY, double camZ, SubmitNodeCollector submitNodeCollector) {
        // A near-zero overall alpha skips all work, including face filtering and group handling.
        float portalAlpha = NetherPortalConfig.getPortalAlpha();
        if (portalAlpha <= 0.001F) {
            return;
        }

        // A new filtered list is built, so the caller's list is left unchanged.
        List<NetherPortalRenderer.PortalFace> faces = new ArrayList<>(allFaces.size());
        for (NetherPortalRenderer.PortalFace face : allFaces) {
            if (NetherPortalRenderer.isFacingCamera(face, camX, camY, camZ)) {
                faces.add(face);
            }
        }
        if (faces.isEmpty()) {
            return;
        }

        // A single scroll time per call feeds the layer colours, rotation angles and the V scroll,
        // keeping all layers in step.
        float time = NetherPortalParallaxClient.getScrollTime();

        // Per-call cache shared by the cloud and star lambdas, so the centre for each face
        // position is walked out once per call even though both layer passes need it.
        Map<BlockPos, PortalCenter> centerCache = new HashMap<>();

        boolean shadersActive = ShaderCompat.areShadersActive();

        // Group the portal draws if the collector offers grouping methods.
        boolean startedGroup = tryStartGroup(submitNodeCollector);
        // The finally block closes a group opened above even if a render path throws.
        try {
            if (shadersActive) {
                renderShaderPackPath(level, faces, camX, camY, camZ,
                        submitNodeCollector, portalAlpha, time, centerCache);
            } else {
                renderVanillaPath(level, faces, camX, camY, camZ,
                        submitNodeCollector, portalAlpha, time, centerCache);
            }
        } finally {
            if (startedGroup) {
                tryEndGroup(submitNodeCollector);
            }
        }
    }

    // ---- shader-pack path: vanilla translucent emissive render types ----
    private static void renderShaderPackPath(ClientLevel level,
            List<NetherPortalRenderer.PortalFace> faces,
            double camX, double camY, double camZ,
            SubmitNodeCollector submitNodeCollector,
            float portalAlpha,
            float time,
            Map<BlockPos, PortalCenter> centerCache) {
        // An identity pose is enough because every vertex is already made relative to the camera.
        PoseStack poseStack = new PoseStack();

        // Background quad; this path has no depth pass.
        float bgAlpha = NetherPortalConfig.getBackgroundAlpha() * portalAlpha;
        // Below this alpha the background is not drawn on this path.
        if (bgAlpha > 0.001F) {
            float[] bg = NetherPortalParallaxClient.getPortalBackgroundColor();
            float bgBright = Math.max(0.0F, NetherPortalConfig.backgroundBrightness);
            float effectiveBgAlpha = bgAlpha;
            float bgFade = 1.0F;
            // Alpha is held at a floor of 0.105 and the colour fades instead: bgAlpha 0.05 gives
            // alpha 0.105 and bgFade about 0.476, so each channel falls to about 48 percent.
            if (bgAlpha < 0.105F) {
                effectiveBgAlpha = 0.105F;
                bgFade = bgAlpha / 0.105F;
            }
            float r = clamp01(bg[0] * bgBright * bgFade);
            float g = clamp01(bg[1] * bgBright * bgFade);
            float b = clamp01(bg[2] * bgBright * bgFade);
            float a = clamp01(effectiveBgAlpha);
            // The white texture makes the quad's colour come entirely from the vertex colour.
            RenderType bgType = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
            // All faces go into one geometry submission; the lambda captures the filtered faces
            // and the computed colour.
            submitNodeCollector.order(ORDER_BACKGROUND).submitCustomGeometry(poseStack, bgType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    emitBackground(consumer, face, camX, camY, camZ, r, g, b, a);
                }
            });
        }

        // Parallax layers (cloud/star interleave). Layer 0 is never drawn here.
        int numParallax = Mth.clamp(NetherPortalConfig.layerCount - 1, 0, 15);
        // layerCount 6 gives 5 parallax layers and startLayer 11, so layers 11 to 15 are drawn.
        // layerCount 1 or less gives startLayer 16 and nothing is drawn, and counts above 16 clamp
        // to 15 layers starting at 1.
        int startLayer = 16 - numParallax;
        if (startLayer > 15) {
            return;
        }

        // Floors stop a zero or negative scale setting from collapsing or flipping the texture
        // scale and keep brightness non-negative.
        float scaleMultiplier = Math.max(0.05F, NetherPortalConfig.textureScale);
        float brightness = Math.max(0.0F, NetherPortalConfig.brightness);

        // Layers on this path get a fixed brightness boost.
        float colorBoost = 2.4F * brightness;
        // Example: cloud alpha 0.5, brightness 1 and portal alpha 1 give 0.5 * 2.4 = 1.2, which
        // emitLayerShaderPack spreads over a 0.5 to 1.0 ramp before clamping.
        float cloudFactor = NetherPortalConfig.getCloudAlpha() * colorBoost * portalAlpha;
        float starFactor = Math.max(0.0F, NetherPortalConfig.starIntensity)
                * NetherPortalConfig.getPixelAlpha() * colorBoost * portalAlpha;

        // Textures with solid alpha get a lower base alpha; a floor keeps the
        // layers visible at low settings.
        boolean isSolidAlphaTexture = NetherPortalConfig.textureStyle
                == NetherPortalConfig.TextureStyle.END_PORTAL_STARS;
        // With the END_PORTAL_STARS style the base alphas drop to 0.35 for clouds and 0.40 for
        // stars; every other style uses 0.85.
        float baseCloudAlpha = isSolidAlphaTexture ? 0.35F : 0.85F;
        // Example: with the END_PORTAL_STARS style and a cloud alpha setting of 0.1, 0.35 * 0.1 =
        // 0.035 is raised to the 0.12 floor.
        float cloudAlpha = Math.max(0.12F, baseCloudAlpha * NetherPortalConfig.getCloudAlpha());
        float baseStarAlpha = isSolidAlphaTexture ? 0.40F : 0.85F;
        float starAlpha = Math.max(0.15F, baseStarAlpha * NetherPortalConfig.getPixelAlpha());

        // Indexed directly by layer number; slots below startLayer stay null and are never read,
        // since every layer loop starts at startLayer.
        float[][] layerColors = new float[16][];
        for (int i = startLayer; i <= 15; i++) {
            layerColors[i] = PortalLayerColors.get(i, time);
        }

        Identifier cloudTexture = NetherPortalParallaxClient.getOverlayPortalTexture();
        Identifier starTexture = NetherPortalParallaxClient.getOverlayStarTexture();

        // Cloud layers (odd).
        if (cloudAlpha > 0.001F && cloudFactor > 0.001F) {
            // The overlay texture replaces the white one, and the vertex colour tints it.
            RenderType cloudType = RenderTypes.entityTranslucentEmissive(cloudTexture);
            submitNodeCollector.order(ORDER_CLOUDS).submitCustomGeometry(poseStack, cloudType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    // Faces of the same block share one cache entry.
                    PortalCenter center = centerCache.computeIfAbsent(face.pos(),
                            p -> getPortalCenter(level, p));
                    for (int layerIdx = startLayer; layerIdx <= 15; layerIdx++) {
                        // With startLayer 11 the clouds take layers 11, 13 and 15, and the stars
                        // pass takes 12 and 14.
                        if (layerIdx % 2 == 0)
                            continue; // clouds go on odd layers
                        emitLayerShaderPack(consumer, face, layerIdx,
                                layerColors[layerIdx],
                                cloudFactor, cloudAlpha,
                                time, scaleMultiplier, camX, camY, camZ, center);
                    }
                }
            });
        }

        // Star layers (even). On top of clouds.
        if (starAlpha > 0.001F && starFactor > 0.001F) {
            // Stars are submitted under ORDER_STARS, after the clouds.
            RenderType starType = RenderTypes.entityTranslucentEmissive(starTexture);
            submitNodeCollector.order(ORDER_STARS).submitCustomGeometry(poseStack, starType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    PortalCenter center = centerCache.computeIfAbsent(face.pos(),
                            p -> getPortalCenter(level, p));
                    for (int layerIdx = startLayer; layerIdx <= 15; layerIdx++) {
                        if (layerIdx % 2 != 0)
                            continue; // stars go on even layers
                        emitLayerShaderPack(consumer, face, layerIdx,
                                layerColors[layerIdx],
                                starFactor, starAlpha,
                                time, scaleMultiplier, camX, camY, camZ, center);
                    }
                }
            });
        }
    }

    // ---- vanilla path ----
    private static void renderVanillaPath(ClientLevel level,
            List<NetherPortalRenderer.PortalFace> faces,
            double camX, double camY, double camZ,
            SubmitNodeCollector submitNodeCollector,
            float portalAlpha,
            float time,
            Map<BlockPos, PortalCenter> centerCache) {
        // Identity pose again, since vertices are camera-relative.
        PoseStack poseStack = new PoseStack();

        // Phase 1: depth-only stamp.
        float bgAlpha = NetherPortalConfig.getBackgroundAlpha() * portalAlpha;
        // The background colour is worked out exactly as on the shader-pack path, floor and fade
        // included.
        if (bgAlpha > 0.001F) {
            float[] bg = NetherPortalParallaxClient.getPortalBackgroundColor();
            float bgBright = Math.max(0.0F, NetherPortalConfig.backgroundBrightness);
            float effectiveBgAlpha = bgAlpha;
            float bgFade = 1.0F;
            if (bgAlpha < 0.105F) {
                effectiveBgAlpha = 0.105F;
                bgFade = bgAlpha / 0.105F;
            }
            float r = clamp01(bg[0] * bgBright * bgFade);
            float g = clamp01(bg[1] * bgBright * bgFade);
            float b = clamp01(bg[2] * bgBright * bgFade);
            float a = clamp01(effectiveBgAlpha);

            // The depth stamp reuses the background geometry, inset included, with all-zero
            // colour, so the void quad and the depth stamp line up.
            submitNodeCollector.order(ORDER_DEPTH).submitCustomGeometry(poseStack, getDepthRenderType(),
                    (pose, depthConsumer) -> {
                        for (NetherPortalRenderer.PortalFace face : faces) {
                            emitBackground(depthConsumer, face, camX, camY, camZ, 0f, 0f, 0f, 0f);
                        }
                    });
            // Phase 2: tinted void background.
            RenderType bgType = getVoidRenderType();
            // The tinted quad is submitted after the depth stamp under ORDER_BACKGROUND.
            submitNodeCollector.order(ORDER_BACKGROUND).submitCustomGeometry(poseStack, bgType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    emitBackground(consumer, face, camX, camY, camZ, r, g, b, a);
                }
            });
        } else {
            // No visible background; depth is still written.
            submitNodeCollector.order(ORDER_DEPTH).submitCustomGeometry(poseStack, getDepthRenderType(),
                    (pose, depthConsumer) -> {
                        // Same zero-colour depth geometry as in the branch above.
                        for (NetherPortalRenderer.PortalFace face : faces) {
                            emitBackground(depthConsumer, face, camX, camY, camZ, 0f, 0f, 0f, 0f);
                        }
                    });
        }

        // Phase 3: parallax layers.
        int numParallax = Mth.clamp(NetherPortalConfig.layerCount - 1, 0, 15);
        // Same layer range rule as the shader-pack path; layerCount 1 or less returns here with
        // only the depth stamp submitted.
        int startLayer = 16 - numParallax;
        if (startLayer > 15) {
            return;
        }

        float scaleMultiplier = Math.max(0.05F, NetherPortalConfig.textureScale);
        float brightness = Math.max(0.0F, NetherPortalConfig.brightness);
        // Unlike the shader-pack path there is no 2.4 boost and no alpha floor; colour strength
        // comes only from these factors, and alpha is fixed at 1.0.
        float cloudFactor = NetherPortalConfig.getCloudAlpha() * brightness * portalAlpha;
        float starFactor = Math.max(0.0F, NetherPortalConfig.starIntensity)
                * NetherPortalConfig.getPixelAlpha() * brightness * portalAlpha;

        float[][] layerColors = new float[16][];
        for (int i = startLayer; i <= 15; i++) {
            layerColors[i] = PortalLayerColors.get(i, time);
        }

        Identifier cloudTexture = NetherPortalParallaxClient.getOverlayPortalTexture();
        Identifier starTexture = NetherPortalParallaxClient.getOverlayStarTexture();

        if (cloudFactor > 0.001F) {
            // A cached additive type, keyed on this texture and the current interpolation setting.
            RenderType cloudType = getAdditiveRenderType(cloudTexture);
            submitNodeCollector.order(ORDER_CLOUDS).submitCustomGeometry(poseStack, cloudType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    PortalCenter center = centerCache.computeIfAbsent(face.pos(),
                            p -> getPortalCenter(level, p));
                    // Same split as the shader-pack path: odd layers are clouds and even layers
                    // are stars.
                    for (int layerIdx = startLayer; layerIdx <= 15; layerIdx++) {
                        if (layerIdx % 2 == 0)
                            continue;
                        emitLayerAdditive(consumer, face, layerIdx, layerColors[layerIdx],
                                cloudFactor, time, scaleMultiplier, camX, camY, camZ, center);
                    }
                }
            });
        }
        if (starFactor > 0.001F) {
            RenderType starType = getAdditiveRenderType(starTexture);
            submitNodeCollector.order(ORDER_STARS).submitCustomGeometry(poseStack, starType, (pose, consumer) -> {
                for (NetherPortalRenderer.PortalFace face : faces) {
                    PortalCenter center = centerCache.computeIfAbsent(face.pos(),
                            p -> getPortalCenter(level, p));
                    for (int layerIdx = startLayer; layerIdx <= 15; layerIdx++) {
                        if (layerIdx % 2 != 0)
                            continue;
                        emitLayerAdditive(consumer, face, layerIdx, layerColors[layerIdx],
                                starFactor, time, scaleMultiplier, camX, camY, camZ, center);
                    }
                }
            });
        }
    }

    // --- Optional draw grouping, looked up by reflection ---

    private static Method maybeStartGroupMethod;
    /**
     * Filled in by the single reflective lookup and reused on every later call.
     */
    private static Method endGroupMethod;
    /**
     * Set before the lookup runs, so the lookup happens once, against whichever collector class
     * arrives first, and a lookup that fails is not retried.
     */
    private static boolean irisMethodsLookedUp = false;

    private static boolean tryStartGroup(Object collector) {
        // Later collectors of another class reuse whatever methods were found on the first class.
        if (!irisMethodsLookedUp) {
            irisMethodsLookedUp = true;
            try {
                Class<?> clazz = collector.getClass();
                // getMethods includes inherited public methods. maybeStartGroup must take no
                // arguments and return a primitive boolean; endGroup only has to take no
                // arguments. If several methods match, the last one seen is kept.
                for (Method m : clazz.getMethods()) {
                    if (m.getName().equals("maybeStartGroup") && m.getParameterCount() == 0
                            && m.getReturnType() == boolean.class) {
                        maybeStartGroupMethod = m;
                    } else if (m.getName().equals("endGroup") && m.getParameterCount() == 0) {
                        endGroupMethod = m;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Any failure while invoking, including a null result failing to unbox, is caught and
        // gives false, so render then makes no endGroup call.
        if (maybeStartGroupMethod != null) {
            try {
                return (Boolean) maybeStartGroupMethod.invoke(collector);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static void tryEndGroup(Object collector) {
        // Called only when tryStartGroup returned true; a missing method or a failed call leaves
        // the group as it is.
        if (endGroupMethod != null) {
            try {
                endGroupMethod.invoke(collector);
            } catch (Exception ignored) {
            }
        }
    }

    // ---- background: full quad, inset slightly behind the portal face ----
    private static void emitBackground(VertexConsumer consumer, NetherPortalRenderer.PortalFace face,
            double camX, double camY, double camZ,
            float r, float g, float b, float a) {
        // Each corner from cornersFor is moved by the block position, pushed back by the inset
        // against the normal and made relative to the camera; the whole face maps the texture
        // once.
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
            // Corner index to UV: 0 gives (0,0), 1 gives (1,0), 2 gives (1,1) and 3 gives (0,1).
            float u = (k == 1 || k == 2) ? 1f : 0f;
            float v = (k >= 2) ? 1f : 0f;
            consumer.addVertex(x, y, z)
                    .setColor(r, g, b, a)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT)
                    .setNormal(nx, ny, nz);
        }
    }

    /**
     * Emits one parallax layer for the shader-pack path. The layer colour is
     * normalised to its brightest channel and ramped up with the layer index.
     */
    private static void emitLayerShaderPack(VertexConsumer consumer, NetherPortalRenderer.PortalFace face,
            int layerIdx, float[] layerColor,
            float factor, float alpha,
            float time, float scaleMultiplier,
            double camX, double camY, double camZ, PortalCenter center) {
        // Dividing by the brightest channel keeps the hue and drops the intensity: (0.2, 0.1, 0.4)
        // becomes (0.5, 0.25, 1.0) before layerBright scales it. A near-black colour returns
        // early, which also avoids dividing by a tiny value.
        float maxC = Math.max(layerColor[0], Math.max(layerColor[1], layerColor[2]));
        if (maxC <= 0.0005F)
            return;
        // Ramps from 0.5 at layer 0 to 1.0 at layer 15; layer 1 gets about 0.533, so nearer
        // layers, with higher indices, come out brighter.
        float depthRamp = 0.5F + 0.5F * (layerIdx / 15.0F);
        float layerBright = depthRamp * factor;

        float r = clamp01(layerColor[0] / maxC * layerBright);
        float g = clamp01(layerColor[1] / maxC * layerBright);
        float b = clamp01(layerColor[2] / maxC * layerBright);
        // Skips the quad when the clamped colour is black, such as when the factor is zero.
        if (r + g + b <= 0.0005F)
            return;
        emitLayerGeometry(consumer, face, layerIdx, r, g, b, alpha, time, scaleMultiplier, camX, camY, camZ, center);
    }

    /**
     * Emits one parallax layer for the vanilla path, drawn with the additive
     * pipeline at full alpha.
     */
    private static void emitLayerAdditive(VertexConsumer consumer, NetherPortalRenderer.PortalFace face,
            int layerIdx, float[] layerColor,
            float factor, float time, float scaleMultiplier,
            double camX, double camY, double camZ, PortalCenter center) {
        // The raw layer colour is scaled and clamped without normalising, so a darker layer colour
        // gives a dimmer additive contribution.
        float r = clamp01(layerColor[0] * factor);
        float g = clamp01(layerColor[1] * factor);
        float b = clamp01(layerColor[2] * factor);
        if (r + g + b <= 0.0005F)
            return;
        emitLayerGeometry(consumer, face, layerIdx, r, g, b, 1.0F, time, scaleMultiplier, camX, camY, camZ, center);
    }

    /**
     * Computes one quad per face for a layer: the corners keep their real positions and only the
     * UVs move, so each layer looks like a texture set back behind the portal.
     */
    private static void emitLayerGeometry(VertexConsumer consumer, NetherPortalRenderer.PortalFace face,
            int layerIdx, float r, float g, float b, float a,
            float time, float scaleMultiplier,
            double camX, double camY, double camZ, PortalCenter center) {
        Direction d = face.direction();
        BlockPos pos = face.pos();
        // A face whose normal runs along Z lies in the X–Y plane and uses world X as its
        // horizontal coordinate; any other face uses Z.
        boolean zFace = d.getAxis() == Direction.Axis.Z;
        float nx = d.getStepX();
        float ny = d.getStepY();
        float nz = d.getStepZ();

        // Each layer lies on a virtual plane `depth` behind the frame; the UVs
        // are projected from the camera through each corner onto that plane,
        // then rotated about the portal centre.
        double depth = layerDepth(layerIdx);
        double scale = layerScale(layerIdx) * scaleMultiplier;
        double rad = layerRotation(layerIdx, time);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        float[][] corners = NetherPortalRenderer.cornersFor(d);
        float[] px = new float[4];
        float[] py = new float[4];
        float[] pz = new float[4];
        double[] u = new double[4];
        double[] v = new double[4];

        // cu and cv are the negated centre, matching the negated uPlane and vPlane below, so the
        // rotation pivots on the portal centre in UV space.
        double centerPlaneX = zFace ? center.x() : center.z();
        double centerPlaneY = center.y();
        double cu = -centerPlaneX;
        double cv = -centerPlaneY;

        for (int k = 0; k < 4; k++) {
            float[] c = corners[k];
            double wx = pos.getX() + c[0];
            double wy = pos.getY() + c[1];
            double wz = pos.getZ() + c[2];
            double rx = wx - camX;
            double ry = wy - camY;
            double rz = wz - camZ;
            // The camera's distance from the corner along the face normal, which decides how
            // strongly the layer shifts.
            double dist = zFace ? Math.abs(rz) : Math.abs(rx);
            double safeDist = Math.max(MIN_PLANE_DIST, dist);
            double relPlaneX = zFace ? rx : rz;
            double worldPlaneX = zFace ? wx : wz;
            // Perspective parallax: the offset grows with depth relative to
            // the camera's distance from the portal plane.
            double depthScale = depth / safeDist;
            // Example: a layer at depth 10 with the camera 5 blocks from the plane gives
            // depthScale 2, so a corner 1 block to the camera's side shifts by 2 more blocks, and
            // the shift grows as the camera comes closer.
            double uPlane = -(worldPlaneX + relPlaneX * depthScale);
            double vPlane = -(wy + ry * depthScale);
            double du = uPlane - cu;
            double dv = vPlane - cv;
            // A standard 2D rotation of the offset from the pivot by the layer's angle.
            double ru = du * cos - dv * sin;
            double rv = du * sin + dv * cos;
            double finalU = ru + cu;
            double finalV = rv + cv;
            // Shifting by 0.5 and scaling by 0.0625 times the multiplier makes one texture repeat
            // span 16 blocks at multiplier 1; adding time to V scrolls the layer.
            u[k] = (finalU - 0.5) * scale;
            v[k] = (finalV - 0.5) * scale + time;
            // Positions are the unshifted, camera-relative corners, so every layer quad sits
            // exactly on the portal face.
            px[k] = (float) rx;
            py[k] = (float) ry;
            pz[k] = (float) rz;
        }

        // Subtract a whole-number shift to keep the UVs small for float
        // precision; the texture repeats, so the result looks the same.
        double shiftU = Math.floor(cu * scale);
        double shiftV = Math.floor(cv * scale + time);
        for (int k = 0; k < 4; k++) {
            consumer.addVertex(px[k], py[k], pz[k])
                    .setColor(r, g, b, a)
                    .setUv((float) (u[k] - shiftU), (float) (v[k] - shiftV))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT)
                    .setNormal(nx, ny, nz);
        }
    }

    // Layer 0 sits at a fixed depth of 65; the others are spaced evenly by
    // layerSpacing, with lower indices deeper.
    private static double layerDepth(int layerIdx) {
        // Layer 0 gets the fixed depth of 65 whatever the spacing setting.
        if (layerIdx == 0)
            return 65.0;
        // Spacing has a floor of 0.1. With spacing 1, layer 15 sits at depth 1 and layer 1 at
        // depth 15.
        double spacing = Math.max(0.1, NetherPortalConfig.layerSpacing);
        return (16 - layerIdx) * spacing;
    }

    // Same UV scale for every layer.
    private static double layerScale(int layerIdx) {
        // Returns a constant, so a layer's UV scale is 0.0625 times the scale multiplier whatever
        // its index.
        return 0.0625;
    }

    // Per-layer rotation: a fixed base angle per layer, opposite spin for even
    // and odd layers, and a speed that varies with the layer index.
    private static double layerRotation(int layerIdx, float time) {
        // Gives a fixed base angle per layer: layer 1 gives (4321 + 9) * 2 = 8660, which is 20
        // degrees mod 360, and layer 2 gives 34604, which is 44 degrees. Layer 15 stays well
        // within int range.
        int baseDeg = ((layerIdx * layerIdx) * 4321 + layerIdx * 9) * 2 % 360;
        if (layerIdx == 0) {
            // Layer 0 does not rotate.
            return Math.toRadians(baseDeg);
        }
        // Even layers get +1 and odd layers -1.
        double dir = (layerIdx % 2 == 0) ? +1.0 : -1.0;
        // Scaled by the rotation speed setting (0 freezes all layers).
        double speed = (0.06 + 0.03 * (layerIdx % 5)) * Math.max(0.0, NetherPortalConfig.rotationSpeed);
        // Example: layer 3 at rotation speed 1 gives speed 0.06 + 0.03 * 3 = 0.15 and direction
        // -1, so animAngle is -0.06 * time. It is added to the base angle in radians, with no
        // degree conversion.
        double animAngle = time * dir * speed * 0.4;
        return Math.toRadians(baseDeg) + animAngle;
    }

    /**
     * Limits v to the 0 to 1 range; a NaN fails both comparisons and is returned unchanged.
     */
    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }
}
