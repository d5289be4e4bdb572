/*
 * Defines the mod's common configuration spec. Every value is registered on one shared builder in
 * declaration order. Dotted keys such as "bar.width" or "visibility.fov_degree" place entries in
 * sections of the file, and SPEC is built last from that builder.
 */
package com.lin.teamhealthbar;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    /**
     * Static initialisers run top to bottom, so each define call below adds its entry to this
     * builder before SPEC is built from it at the end.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLE_HEALTHBAR = BUILDER
            .comment("是否启用头顶血条显示")
            .define("enable", true);

    /**
     * Values are in metres in world space, clamped to 0.2–10; the 0.15 default height is likewise
     * held within 0.05–1.
     */
    public static final ModConfigSpec.DoubleValue BAR_WIDTH = BUILDER
            .comment("血条世界空间宽度（米）")
            .defineInRange("bar.width", 1.2d, 0.2d, 10.0d);

    public static final ModConfigSpec.DoubleValue BAR_HEIGHT = BUILDER
            .comment("血条世界空间高度（米）")
            .defineInRange("bar.height", 0.15d, 0.05d, 1.0d);

    /**
     * The allowed range is 1–90, so the default of 90 is already the widest threshold a file can
     * set.
     */
    public static final ModConfigSpec.IntValue FOV_DEGREE = BUILDER
            .comment("屏幕中心夹角阈值（度）")
            .defineInRange("visibility.fov_degree", 90, 1, 90);

    /**
     * A value read from the file is clamped to 1–600 seconds, so the hold can never be zero.
     */
    public static final ModConfigSpec.IntValue ATTACK_HOLD_SECONDS = BUILDER
            .comment("非同队目标被攻击后血条保留显示时长（秒）")
            .defineInRange("visibility.attack_hold_seconds", 5, 1, 600);

    public static final ModConfigSpec.BooleanValue SHOW_ENEMY_HEALTHBAR = BUILDER
            .comment("是否显示敌方血条")
            .define("visibility.show_enemy_healthbar", true);

    public static final ModConfigSpec.BooleanValue SHOW_FRIENDLY_HEALTHBAR = BUILDER
            .comment("是否显示友方血条")
            .define("visibility.show_friendly_healthbar", true);

    public static final ModConfigSpec.BooleanValue ENABLE_TEAM_HIGHLIGHT = BUILDER
            .comment("是否启用队伍高亮轮廓效果")
            .define("highlight.enable_team_outline", true);

    /**
     * -1 is both the default and the minimum and means no distance limit; the client highlight
     * check treats any negative limit as unlimited.
     */
    public static final ModConfigSpec.DoubleValue HIGHLIGHT_MAX_RENDER_DISTANCE = BUILDER
            .comment("队伍发光轮廓的最大渲染距离（米）；设为 -1 表示不限制距离")
            .defineInRange("highlight.max_render_distance", -1.0D, -1.0D, 512.0D);

    public static final ModConfigSpec.BooleanValue ENABLE_SPECTATOR_ADAPTATION = BUILDER
            .comment("是否启用观察者适配（常驻高亮玩家、敌方红轮廓、持续显示血条）")
            .define("spectator.enable_adaptation", true);

    public static final ModConfigSpec.ConfigValue<String> COLOR_ENEMY = BUILDER
            .comment("非同队主血条颜色（十六进制，如 #FF5555）")
            .define("color.enemy", "#FF5555");

    public static final ModConfigSpec.ConfigValue<String> COLOR_FRIEND = BUILDER
            .comment("同队主血条颜色（十六进制，如 #5555FF）")
            .define("color.friend", "#5555FF");

    public static final ModConfigSpec.ConfigValue<String> COLOR_ABSORB = BUILDER
            .comment("伤害吸收颜色（十六进制，如 #FFAA00）")
            .define("color.absorb", "#FFAA00");

    /**
     * Unlike the other colours, this default carries a fourth byte for alpha, which makes the
     * background semi-transparent.
     */
    public static final ModConfigSpec.ConfigValue<String> COLOR_BACKGROUND = BUILDER
            .comment("背景颜色（十六进制，支持半透明，如 #55555580）")
            .define("color.background", "#55555580");

    /**
     * Must stay the last declaration, because values defined after build() would not be part of
     * the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
