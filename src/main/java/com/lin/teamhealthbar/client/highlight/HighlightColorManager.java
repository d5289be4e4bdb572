/*
 * Decides on the client whether entities get a forced glow outline and which colours outlines and
 * health bars use, by comparing each entity's scoreboard team name with the local player's.
 * Outline checks read the runtime flags and distance on every call. Health-bar colours go through
 * a per-entity-ID cache that is cleared whenever the level's game time changes. Replay detection
 * looks up optional replay classes by reflection once, using double-checked locking on volatile
 * fields. While a replay is active, spectator outlines and all outline colours are suppressed.
 */
package com.lin.teamhealthbar.client.highlight;

import com.lin.teamhealthbar.net.NetworkRegistrar;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

public final class HighlightColorManager {

    /**
     * Sentinel for "no colour". Real colours are masked to 24 bits and so are never negative,
     * which means they can never collide with -1.
     */
    private static final int NO_COLOR = -1;
    // 按实体 ID 缓存的队伍判定，每个游戏刻清空一次
    private static final ConcurrentHashMap<Integer, CachedDecision> DECISIONS = new ConcurrentHashMap<>();

    /**
     * Starts at the same value currentTick returns when there is no level, so with no level loaded
     * the cache is never cleared by a tick change.
     */
    private static volatile long cacheTick = Long.MIN_VALUE;
    /**
     * Each flag is written after its cached lookup result, so a thread that reads the flag as true
     * also sees the stored result.
     */
    private static volatile boolean flashbackLookupComplete;
    private static volatile Method flashbackIsInReplay;
    private static volatile boolean replayModLookupComplete;
    private static volatile Class<?> replayModCameraEntityClass;

    private HighlightColorManager() {
    }

    public static boolean shouldForceOutline(Entity entity) {
        return shouldForceFriendlyOutline(entity) || shouldForceSpectatorPlayerOutline(entity);
    }

    public static boolean shouldForceFriendlyOutline(Entity entity) {
        if (!NetworkRegistrar.ClientRuntimeConfig.enableTeamHighlight) return false;
        if (!(entity instanceof LivingEntity living)) return false;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The local player is never outlined as its own teammate.
        if (player == null || player == living) return false;
        if (!isWithinHighlightRange(player, living)) return false;

        return isSameTeamWithLocalPlayer(living);
    }

    public static boolean shouldForceSpectatorPlayerOutline(Entity entity) {
        if (!NetworkRegistrar.ClientRuntimeConfig.enableTeamHighlight) return false;
        if (!NetworkRegistrar.ClientRuntimeConfig.enableSpectatorAdaptation) return false;
        if (!(entity instanceof Player)) return false;
        if (isReplayActive()) return false;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player == entity) return false;
        // Player outlines are forced only while the local player is in spectator mode.
        if (!player.isSpectator()) return false;

        return isWithinHighlightRange(player, entity);
    }

    public static int resolveOutlineColorRgb(Entity entity) {
        if (!NetworkRegistrar.ClientRuntimeConfig.enableTeamHighlight) {
            return NO_COLOR;
        }
        if (isReplayActive()) {
            return NO_COLOR;
        }

        // Cases are checked in order: same team, then any other team, then teamless players. Only
        // the last case depends on spectator mode.
        boolean sameTeam = isSameTeamWithLocalPlayer(entity);
        if (sameTeam) {
            if (!isWithinHighlightRange(entity)) return NO_COLOR;
            // A team's chat colour takes precedence over the configured friend colour. For
            // example, a team formatted RED yields that format's RGB instead of colorFriend.
            int customColor = teamCustomColor(entity.getTeam());
            if (customColor != NO_COLOR) {
                return customColor;
            }
            // The top byte is dropped so the result is plain RGB, matching what teamCustomColor
            // returns.
            return NetworkRegistrar.ClientRuntimeConfig.colorFriend & 0x00FFFFFF;
        }

        if (entity.getTeam() != null) {
            if (!isWithinHighlightRange(entity)) return NO_COLOR;
            int customColor = teamCustomColor(entity.getTeam());
            if (customColor != NO_COLOR) {
                return customColor;
            }
            return NetworkRegistrar.ClientRuntimeConfig.colorEnemy & 0x00FFFFFF;
        }

        // A teamless entity gets the enemy colour only when a spectator is viewing another player;
        // replay was already ruled out above.
        if (shouldForceSpectatorPlayerOutline(entity)) {
            return NetworkRegistrar.ClientRuntimeConfig.colorEnemy & 0x00FFFFFF;
        }
        return NO_COLOR;
    }

    public static boolean isFlashbackReplayActive() {
        Method method = flashbackIsInReplay;
        // The lookup runs once. The second check inside the lock stops two threads from both
        // performing it.
        if (!flashbackLookupComplete) {
            synchronized (HighlightColorManager.class) {
                if (!flashbackLookupComplete) {
                    try {
                        Class<?> flashback = Class.forName(
                                "com.moulberry.flashback.Flashback",
                                false,
                                HighlightColorManager.class.getClassLoader()
                        );
                        method = flashback.getMethod("isInReplay");
                        flashbackIsInReplay = method;
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                        // Flashback 未加载
                    }
                    // This is set even when the lookup fails, so an absent class is not searched
                    // for again on every call.
                    flashbackLookupComplete = true;
                }
            }
            // The field is re-read because another thread may have stored the method while this
            // one waited for the lock.
            method = flashbackIsInReplay;
        }
        if (method == null) return false;
        try {
            // The method is invoked statically; a null or non-Boolean result, or any reflective
            // failure, counts as not replaying.
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    public static boolean isReplayModReplayActive() {
        Class<?> cameraEntityClass = replayModCameraEntityClass;
        if (!replayModLookupComplete) {
            synchronized (HighlightColorManager.class) {
                if (!replayModLookupComplete) {
                    try {
                        // initialize=false only resolves the class without running its static
                        // setup.
                        cameraEntityClass = Class.forName(
                                "com.replaymod.replay.camera.CameraEntity",
                                false,
                                HighlightColorManager.class.getClassLoader()
                        );
                        replayModCameraEntityClass = cameraEntityClass;
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // ReplayMod 未加载
                    }
                    replayModLookupComplete = true;
                }
            }
            cameraEntityClass = replayModCameraEntityClass;
        }
        // A replay counts as active when the local player is an instance of the camera class; a
        // null player fails isInstance.
        return cameraEntityClass != null && cameraEntityClass.isInstance(Minecraft.getInstance().player);
    }

    public static boolean isReplayActive() {
        return isFlashbackReplayActive() || isReplayModReplayActive();
    }

    /**
     * Returns ARGB, unlike the RGB outline colours; a null entity gets the enemy colour.
     */
    public static int resolveHealthbarColor(LivingEntity living) {
        if (living == null) {
            return NetworkRegistrar.ClientRuntimeConfig.colorEnemy;
        }

        CachedDecision decision = decisionFor(living);
        if (decision.customTeamColorRgb() != NO_COLOR) {
            // Adds full alpha to the 24-bit team colour. For example, 0xFF5555 becomes 0xFFFF5555.
            return 0xFF000000 | decision.customTeamColorRgb();
        }

        if (decision.sameTeam()) {
            return NetworkRegistrar.ClientRuntimeConfig.colorFriend;
        }
        return NetworkRegistrar.ClientRuntimeConfig.colorEnemy;
    }

    private static CachedDecision decisionFor(LivingEntity living) {
        if (living == null) {
            return new CachedDecision(false, NO_COLOR);
        }

        long tick = currentTick();
        // Clearing on a tick change means team or colour changes show up at the next game tick;
        // within one tick the cached answer is reused.
        if (tick != cacheTick) {
            cacheTick = tick;
            DECISIONS.clear();
        }

        // Keyed by entity ID, so each entity's decision is built at most once per tick.
        return DECISIONS.computeIfAbsent(living.getId(), id -> buildDecision(living));
    }

    private static long currentTick() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? Long.MIN_VALUE : mc.level.getGameTime();
    }

    private static CachedDecision buildDecision(LivingEntity living) {
        int customColor = teamCustomColor(living.getTeam());
        boolean sameTeam = isSameTeamWithLocalPlayer(living);
        return new CachedDecision(sameTeam, customColor);
    }

    private static boolean isSameTeamWithLocalPlayer(LivingEntity living) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }

        Team entityTeam = living.getTeam();
        Team playerTeam = player.getTeam();
        if (entityTeam == null || playerTeam == null) {
            return false;
        }
        // Teams are compared by name, not by object identity.
        return entityTeam.getName().equals(playerTeam.getName());
    }

    /**
     * This Entity overload, used for outline colours, applies the same rule and is not cached.
     */
    private static boolean isSameTeamWithLocalPlayer(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }

        Team entityTeam = entity.getTeam();
        Team playerTeam = player.getTeam();
        if (entityTeam == null || playerTeam == null) {
            return false;
        }
        return entityTeam.getName().equals(playerTeam.getName());
    }

    private static int teamCustomColor(Team team) {
        if (team == null) {
            return NO_COLOR;
        }

        ChatFormatting formatting = team.getColor();
        // Null and RESET both mean the team has no colour of its own.
        if (formatting == null || formatting == ChatFormatting.RESET) {
            return NO_COLOR;
        }

        // Non-colour formats have no RGB value, so they also yield no colour.
        Integer rgb = formatting.getColor();
        return rgb == null ? NO_COLOR : (rgb & 0x00FFFFFF);
    }

    private static boolean isWithinHighlightRange(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }
        return isWithinHighlightRange(player, entity);
    }

    private static boolean isWithinHighlightRange(Entity viewer, Entity target) {
        double maxDist = NetworkRegistrar.ClientRuntimeConfig.highlightMaxRenderDistance;
        // Any negative limit disables the distance check, as the config default of -1 does.
        if (maxDist < 0) return true;
        // The limit is inclusive and compares the straight-line distance between the two entities'
        // positions.
        return viewer.distanceTo(target) <= maxDist;
    }

    /**
     * Caches whether an entity shares the local player's team, together with its team's RGB colour
     * or NO_COLOR.
     */
    private record CachedDecision(boolean sameTeam, int customTeamColorRgb) {
    }
}
