// Stand-in for Minecraft's SubmitNodeCollector: runs each custom geometry callback at once into a
// recording VertexConsumer and keeps every submission, in order, for its caller to read.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();
    private int order;

    public record Submission(int order, RenderType renderType, List<VertexConsumer.Vertex> vertices) {}

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** Sets the order of the submissions that follow. */
    public SubmitNodeCollector order(int order) {
        this.order = order;
        return this;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        VertexConsumer consumer = new VertexConsumer();
        renderer.render(poseStack.last(), consumer);
        submissions.add(new Submission(order, renderType, consumer.vertices()));
    }

    public List<Submission> submissions() {
        return submissions;
    }
}
