// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: the one render type the mod draws with.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType DEBUG_QUADS = new RenderType();

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }
}
