// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the stand-in client draws one frame a game tick.
package net.minecraft.client;

public class DeltaTracker {
    /**
     * Always 1 here; Minecraft's value varies between ticks.
     */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0f;
    }
}
