// Stand-in for the game and its mod loader: starts the mod through one loader's entrypoints, builds a
// level holding one obsidian-framed portal, calls the mod's mixin handlers where the game's woven code
// would, and prints what the mod drew.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.valrenex.netherportals.NetherPortalTracker;
import net.valrenex.netherportals.fabric.ExampleModFabric;
import net.valrenex.netherportals.fabric.client.ExampleModFabricClient;
import net.valrenex.netherportals.mixin.ClientChunkCacheMixin;
import net.valrenex.netherportals.mixin.GuiMixin;
import net.valrenex.netherportals.mixin.LevelRendererMixin;
import net.valrenex.netherportals.mixin.ReceivingLevelScreenMixin;
import net.valrenex.netherportals.neoforge.ExampleModNeoForge;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Launcher {
    private static final String USAGE = "usage: <fabric|neoforge> <x> <y> <z> <x|z> <width> <height>"
            + " <camera x> <camera y> <camera z> <fade 0..1>";
    // The GUI-scaled screen size of a 854x480 window at scale 2.
    private static final int SCREEN_WIDTH = 427;
    private static final int SCREEN_HEIGHT = 240;
    // How far from the camera the frustum box reaches.
    private static final double VIEW_DISTANCE = 256;

    private Launcher() {}

    public static void main(String[] args) {
        try {
            run(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            System.exit(2);
        }
    }

    private static void run(String[] args) {
        if (args.length != 11) {
            throw new IllegalArgumentException("expected 11 arguments, got " + args.length);
        }
        String loader = args[0];
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("loader must be fabric or neoforge, got " + loader);
        }
        BlockPos corner = new BlockPos(parseInt("x", args[1]), parseInt("y", args[2]), parseInt("z", args[3]));
        Direction.Axis axis = switch (args[4]) {
            case "x" -> Direction.Axis.X;
            case "z" -> Direction.Axis.Z;
            default -> throw new IllegalArgumentException("axis must be x or z, got " + args[4]);
        };
        int width = parsePositive("width", args[5]);
        int height = parsePositive("height", args[6]);
        Vec3 camera = new Vec3(parseDouble("camera x", args[7]), parseDouble("camera y", args[8]),
                parseDouble("camera z", args[9]));
        float fade = (float) parseDouble("fade", args[10]);
        if (fade < 0 || fade > 1) {
            throw new IllegalArgumentException("fade must be within 0..1, got " + args[10]);
        }

        // The loader constructs the entrypoints; Fabric then calls the main one before the client one.
        if (loader.equals("fabric")) {
            new ExampleModFabric().onInitialize();
            new ExampleModFabricClient().onInitializeClient();
        } else {
            new ExampleModNeoForge();
        }
        System.out.println("Loaded through " + loader + " with the settings of config/countereds_nether_portals.json");

        ClientLevel level = new ClientLevel();
        Set<ChunkPos> chunks = buildPortal(level, corner, axis, width, height);
        Minecraft mc = Minecraft.getInstance();
        mc.level = level;
        mc.gameRenderer.mainCamera().setPosition(camera);

        // Every chunk is handed over only after the whole portal has been placed, whereas in the
        // game chunks arrive one packet at a time.
        receiveChunks(level, chunks);
        System.out.println("Portal " + width + "x" + height + " on axis " + axis + " at " + corner
                + ", chunks received: " + chunks);

        System.out.println("Frame:");
        printSubmissions(renderFrame(camera));

        for (ReceivingLevelScreen.Reason reason : List.of(ReceivingLevelScreen.Reason.NETHER_PORTAL,
                ReceivingLevelScreen.Reason.OTHER)) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(SCREEN_WIDTH, SCREEN_HEIGHT);
            CallbackInfo ci = showLoadingScreen(reason, graphics);
            System.out.println("Loading screen (" + reason + "): "
                    + (ci.isCancelled() ? "vanilla background replaced" : "vanilla background kept"));
            printBlits(graphics);
        }

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(SCREEN_WIDTH, SCREEN_HEIGHT);
        drawPortalOverlay(graphics, fade);
        System.out.println("In-game overlay at fade " + fade + ":");
        printBlits(graphics);

        dropChunks(chunks);
        List<SubmitNodeCollector.Submission> afterDrop = renderFrame(camera);
        System.out.println("After the chunks were dropped: " + afterDrop.size() + " submissions, tracker empty: "
                + NetherPortalTracker.isEmpty());
    }

    /** Hands each chunk to the mod as ClientChunkCache.replaceWithPacketData returns it. */
    public static void receiveChunks(ClientLevel level, Set<ChunkPos> chunks) {
        for (ChunkPos chunk : chunks) {
            callHandler(new ClientChunkCacheMixin() {}, "onReplaceWithPacketData",
                    new CallbackInfoReturnable<>("replaceWithPacketData", false, level.getChunk(chunk.x(), chunk.z())));
        }
    }

    /** Tells the mod of each chunk as ClientChunkCache.drop starts. */
    public static void dropChunks(Set<ChunkPos> chunks) {
        for (ChunkPos chunk : chunks) {
            callHandler(new ClientChunkCacheMixin() {}, "onDrop", chunk, new CallbackInfo("drop", false));
        }
    }

    /** The background of the loading screen opened for the reason, as its renderBackground starts. */
    public static CallbackInfo showLoadingScreen(ReceivingLevelScreen.Reason reason, GuiGraphicsExtractor graphics) {
        CallbackInfo ci = new CallbackInfo("renderBackground", true);
        // This passes 0, 0 and 0.0f where the game passes the mouse position and the partial tick,
        // so a handler that reads them sees fixed values.
        callHandler(weave(new ReceivingLevelScreenMixin() {}, new ReceivingLevelScreen(reason)),
                "onRenderBackground", graphics, 0, 0, 0.0f, ci);
        return ci;
    }

    /** The in-game portal overlay at the given fade, as Gui.renderPortalOverlay starts. */
    public static CallbackInfo drawPortalOverlay(GuiGraphicsExtractor graphics, float fade) {
        CallbackInfo ci = new CallbackInfo("renderPortalOverlay", true);
        callHandler(new GuiMixin() {}, "onRenderPortalOverlay", graphics, fade, ci);
        return ci;
    }

    /** Places the portal blocks and their obsidian frame; returns the chunks that hold portal blocks. */
    public static Set<ChunkPos> buildPortal(ClientLevel level, BlockPos corner, Direction.Axis axis,
                                             int width, int height) {
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (int i = -1; i <= width; i++) {
            for (int j = -1; j <= height; j++) {
                BlockPos pos = new BlockPos(corner.getX() + along.getStepX() * i, corner.getY() + j,
                        corner.getZ() + along.getStepZ() * i);
                boolean inside = i >= 0 && i < width && j >= 0 && j < height;
                level.setBlock(pos, inside ? portal : Blocks.OBSIDIAN.defaultBlockState());
                if (inside) chunks.add(ChunkPos.containing(pos));
            }
        }
        return chunks;
    }

    /** One frame of the level renderer: the head of render, then submitFeatures. */
    public static List<SubmitNodeCollector.Submission> renderFrame(Vec3 camera) {
        LevelRendererMixin renderer = new LevelRendererMixin() {};
        callHandler(renderer, "onRenderHead", new CallbackInfo("render", false));
        LevelRenderState state = new LevelRenderState();
        // The frustum here is a cube reaching VIEW_DISTANCE from the camera along each axis, so
        // culling ignores where the camera faces, unlike the game's view frustum; a camera at x 0
        // takes in blocks from -256 to 256 whichever way it looks.
        state.cameraRenderState.cullFrustum = new Frustum(new AABB(
                camera.x - VIEW_DISTANCE, camera.y - VIEW_DISTANCE, camera.z - VIEW_DISTANCE,
                camera.x + VIEW_DISTANCE, camera.y + VIEW_DISTANCE, camera.z + VIEW_DISTANCE));
        SubmitNodeCollector collector = new SubmitNodeCollector();
        callHandler(renderer, "onSubmitFeatures", state, collector, false, new CallbackInfo("submitFeatures", false));
        return collector.submissions();
    }

    private static void printSubmissions(List<SubmitNodeCollector.Submission> submissions) {
        if (submissions.isEmpty()) System.out.println("  nothing submitted");
        for (SubmitNodeCollector.Submission s : submissions) {
            System.out.printf(Locale.ROOT, "  order %d  %s  texture %s  %d vertices%n", s.order(),
                    s.renderType().name(), s.renderType().setup().textures().get("Sampler0"), s.vertices().size());
            if (s.vertices().isEmpty()) continue;
            VertexConsumer.Vertex v = s.vertices().getFirst();
            System.out.printf(Locale.ROOT, "    first vertex: pos (%.3f, %.3f, %.3f)  rgba (%.3f, %.3f, %.3f, %.3f)"
                    + "  uv (%.4f, %.4f)%n", v.x, v.y, v.z, v.r, v.g, v.b, v.a, v.u, v.v);
        }
    }

    private static void printBlits(GuiGraphicsExtractor graphics) {
        if (graphics.blits().isEmpty()) System.out.println("  nothing drawn");
        for (GuiGraphicsExtractor.Blit b : graphics.blits()) {
            System.out.printf(Locale.ROOT, "  blit %s with %s at (%d, %d) size %dx%d colour #%08x%n",
                    b.sprite().name(), b.pipeline().getLocation(), b.x(), b.y(), b.width(), b.height(), b.color());
        }
    }

    /** Calls a mixin's private handler on an instance of it, as the woven target class would. */
    public static void callHandler(Object mixin, String handler, Object... args) {
        // This calls the first declared method with the handler's name, walking up from the
        // anonymous subclass, and does not match parameter types, whereas the game calls the
        // handler from its injection point.
        for (Class<?> type = mixin.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(handler)) continue;
                method.setAccessible(true);
                try {
                    method.invoke(mixin, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalStateException("No handler " + handler + " on " + mixin.getClass().getName());
    }

    /** Gives the mixin the target's values of the fields it shadows, as weaving makes them one field. */
    public static <T> T weave(T mixin, Object target) {
        // This copies each shadowed value once, at the time of the call, and searches only the
        // direct superclass, the mixin under the anonymous subclass; in the woven game class the
        // shadow is the target's own field, so later changes to the target show through, which
        // they do not here.
        for (Field field : mixin.getClass().getSuperclass().getDeclaredFields()) {
            try {
                Field targetField = target.getClass().getDeclaredField(field.getName());
                targetField.setAccessible(true);
                field.setAccessible(true);
                field.set(mixin, targetField.get(target));
            } catch (NoSuchFieldException e) {
                // Not a shadow of the target: the mixin's own field.
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return mixin;
    }

    private static int parseInt(String name, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a whole number, got " + value);
        }
    }

    private static int parsePositive(String name, String value) {
        int parsed = parseInt(name, value);
        if (parsed < 1) throw new IllegalArgumentException(name + " must be at least 1, got " + value);
        return parsed;
    }

    private static double parseDouble(String name, String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number, got " + value);
        }
    }
}
