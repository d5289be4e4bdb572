// Stand-in for Minecraft's net.minecraft.world.scores.Team: a team's name and colour.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public abstract class Team {
    public abstract String getName();

    public abstract ChatFormatting getColor();
}
