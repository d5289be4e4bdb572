// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the camera's orientation, facing +Z.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
