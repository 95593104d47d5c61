// Stand-in for Minecraft's GuiGraphicsExtractor: a screen of a given size that records its sprite blits.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<Blit> blits = new ArrayList<>();

    public record Blit(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height,
                       int color) {}

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /**
     * This only records the blit for blits() to return and draws nothing, whereas the game's class
     * queues the sprite to be drawn.
     */
    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height,
                           int color) {
        blits.add(new Blit(pipeline, sprite, x, y, width, height, color));
    }

    public List<Blit> blits() {
        return blits;
    }
}
