package com.lin.teamhealthbar.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Entity accessors; NeoForge 21.1 runs on Mojang's names, so these are plain calls. */
public final class CompatEntityUtil {
    private CompatEntityUtil() {}

    public static int getId(Entity entity) {
        return entity.getId();
    }

    public static Level getLevel(Entity entity) {
        return entity.level();
    }
}
