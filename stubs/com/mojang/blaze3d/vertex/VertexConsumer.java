// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: takes vertices and their colours.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);
}
