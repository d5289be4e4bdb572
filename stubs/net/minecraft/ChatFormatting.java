// Stand-in for Minecraft's net.minecraft.ChatFormatting: the team colours the start and tests use, and RESET.
package net.minecraft;

public enum ChatFormatting {
    AQUA(0x55FFFF),
    GREEN(0x55FF55),
    RED(0xFF5555),
    RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
