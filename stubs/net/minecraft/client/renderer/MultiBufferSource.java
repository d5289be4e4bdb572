// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: keeps the vertices drawn, placed by their pose, with their colours.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final List<Vertex> batch = new ArrayList<>();
        /** Every vertex whose batch has ended, in the order drawn: what reached the screen. */
        public final List<Vertex> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    batch.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f())));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    batch.get(batch.size() - 1).argb = alpha << 24 | red << 16 | green << 8 | blue;
                    return this;
                }
            };
        }

        /**
         * Flushes every buffered vertex whatever its type, whereas Minecraft's
         * endBatch(RenderType) ends only that type's buffer.
         */
        public void endBatch(RenderType type) {
            drawn.addAll(batch);
            batch.clear();
        }
    }

    final class Vertex {
        public final Vector3f position;
        public int argb;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
