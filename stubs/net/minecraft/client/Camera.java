// Stand-in for Minecraft's net.minecraft.client.Camera: where the camera stands and looks.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /**
     * Minecraft's Camera derives this vector from yaw and pitch instead.
     */
    public void setLookVector(float x, float y, float z) {
        forwards.set(x, y, z).normalize();
    }
}
