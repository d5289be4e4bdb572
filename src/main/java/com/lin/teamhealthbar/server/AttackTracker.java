/*
 * Records on the server which players have attacked which living entities, and pushes attacked,
 * absorption and config packets to clients. Melee hits arrive through the attack event and
 * indirect damage through the post-damage event. Both paths reveal the target to the attacker and
 * any teammates and record the mark in two mirrored maps. Absorption is broadcast on absorption
 * effect changes, on every damage, and whenever the per-tick comparison finds a change. Death,
 * leaving the level and logout clear the maps and send unmark packets, and login and config reload
 * send the config.
 */
package com.lin.teamhealthbar.server;

import com.lin.teamhealthbar.Config;
import com.lin.teamhealthbar.TeamHealthbar;
import com.lin.teamhealthbar.net.AbsorptionPayload;
import com.lin.teamhealthbar.net.AttackedPayload;
import com.lin.teamhealthbar.net.ConfigSyncPayload;
import com.lin.teamhealthbar.util.ColorUtil;
import com.lin.teamhealthbar.util.CompatEntityUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = TeamHealthbar.MODID)
public class AttackTracker {

    /**
     * addTracking writes both indexes together. The clearing paths below remove the matching entry
     * on the other side and drop sets that become empty.
     */
    private static final ConcurrentHashMap<UUID, Set<Integer>> player2Entities = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Set<UUID>> entity2Players = new ConcurrentHashMap<>();
    /**
     * Holds the last absorption value broadcast for each entity id. The tick handler uses it so it
     * only sends when the value changes.
     */
    private static final ConcurrentHashMap<Integer, Float> lastAbsorption = new ConcurrentHashMap<>();

    private static int networkEntityId(LivingEntity e) {
        return CompatEntityUtil.getId(e);
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        Player attacker = event.getEntity();
        if (CompatEntityUtil.getLevel(attacker).isClientSide()) return;
        if (!(attacker instanceof ServerPlayer attackerSp)) return;

        // A hit on a teammate never marks the target. Because isSameTeam returns false when either
        // side has no team, a hit on or by a teamless entity passes this check.
        if (isSameTeam(attacker, target)) return;

        TeamHealthbar.LOGGER.debug("Attack detected: {} -> {}", attacker.getName().getString(), target.getName().getString());
        revealTargetToAttackerTeam(attackerSp, target);
    }

    private static void revealTargetToAttackerTeam(ServerPlayer attackerSp, LivingEntity target) {
        int id = networkEntityId(target);

        // The attacker is always a recipient, so a teamless attacker still gets the mark.
        // Teammates are added from the full online player list only when the attacker has a team.
        Set<ServerPlayer> recipients = new HashSet<>();
        recipients.add(attackerSp);

        if (attackerSp.getTeam() != null) {
            for (ServerPlayer sp : attackerSp.server.getPlayerList().getPlayers()) {
                if (sp == attackerSp) continue;
                if (isSameTeam(attackerSp, sp)) recipients.add(sp);
            }
        }

        for (ServerPlayer sp : recipients) {
            addTracking(sp.getUUID(), id);
            TeamHealthbar.LOGGER.debug("Sending AttackedPayload to {}", sp.getName().getString());
            // Health is read at the moment this runs. From the melee path that is before the hit
            // lands, and from the damage path it is after the damage has been applied.
            PacketDistributor.sendToPlayer(sp, new AttackedPayload(id, true, target.getHealth()));
            // Absorption is sent alongside the mark, so a new viewer has a value before any change
            // triggers a broadcast.
            PacketDistributor.sendToPlayer(sp, new AbsorptionPayload(id, target.getAbsorptionAmount()));
        }
    }

    private static void addTracking(UUID playerId, int entityId) {
        player2Entities.computeIfAbsent(playerId, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(entityId);
        entity2Players.computeIfAbsent(entityId, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(playerId);
    }

    private static boolean isSameTeam(Entity a, Entity b) {
        PlayerTeam t1 = a.getTeam();
        PlayerTeam t2 = b.getTeam();
        if (t1 == null || t2 == null) return false;
        return t1.getName().equals(t2.getName());
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity e = event.getEntity();
        if (CompatEntityUtil.getLevel(e).isClientSide()) return;
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect() == MobEffects.ABSORPTION) {
            syncAbsorptionToTrackers(e);
        }
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        LivingEntity e = event.getEntity();
        if (CompatEntityUtil.getLevel(e).isClientSide()) return;
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect() == MobEffects.ABSORPTION) {
            syncAbsorptionToTrackers(e);
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        LivingEntity e = event.getEntity();
        if (CompatEntityUtil.getLevel(e).isClientSide()) return;
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect() == MobEffects.ABSORPTION) {
            syncAbsorptionToTrackers(e);
        }
    }

    /**
     * The cache is updated before the broadcast, so the next tick compares against this value and
     * does not resend it. The packet goes to every player tracking the entity, not just those who
     * marked it.
     */
    private static void syncAbsorptionToTrackers(LivingEntity e) {
        int id = networkEntityId(e);
        float cur = e.getAbsorptionAmount();
        lastAbsorption.put(id, cur);
        PacketDistributor.sendToPlayersTrackingEntity(e, new AbsorptionPayload(id, cur));
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        if (CompatEntityUtil.getLevel(e).isClientSide()) return;

        int id = networkEntityId(e);
        float cur = e.getAbsorptionAmount();

        // putIfAbsent both reads and seeds the cache. On the first tick it returns null, stores
        // the current value, and sends only if the amount is above 0.01, since the client store
        // keeps no zero entries anyway.
        Float prev = lastAbsorption.putIfAbsent(id, cur);
        if (prev == null) {
            if (cur > 0.01f) {
                PacketDistributor.sendToPlayersTrackingEntity(e, new AbsorptionPayload(id, cur));
            }
            return;
        }

        // The cache is not updated while a change stays within 0.01, so drift builds up against
        // the last sent value. For example, 4.0 then 4.005 sends nothing, and a later 4.012
        // differs by 0.012 and is sent.
        if (Math.abs(prev - cur) > 0.01f) {
            lastAbsorption.put(id, cur);
            PacketDistributor.sendToPlayersTrackingEntity(e, new AbsorptionPayload(id, cur));
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        LivingEntity e = event.getEntity();
        if (CompatEntityUtil.getLevel(e).isClientSide()) return;

        // This runs on every damage, before the attacker checks, so absorption used up by any
        // damage source reaches the client.
        syncAbsorptionToTrackers(e);

        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer attackerSp)) return;
        if (event.getNewDamage() <= 0) return;
        // When the player is also the direct source, the hit is melee and onPlayerAttack has
        // already handled it. Only indirect hits, such as projectiles, go on.
        if (source.getDirectEntity() == attackerSp) return;
        if (isSameTeam(attackerSp, e)) return;

        revealTargetToAttackerTeam(attackerSp, e);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // Death and leaving the level can both clear the same entity. The second call finds no
        // viewers and sends nothing.
        clearEntityTracked(e);
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof LivingEntity le) {
            clearEntityTracked(le);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID puid = event.getEntity().getUUID();
        // Removing the player's set also returns the ids to unmark. A player who never marked
        // anything returns here.
        Set<Integer> set = player2Entities.remove(puid);
        if (set == null) return;

        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        for (int id : set) {
            // Each id gets an unmark packet, and the player is taken out of that entity's viewer
            // set. A set that becomes empty is removed, so entity2Players keeps no empty entries.
            PacketDistributor.sendToPlayer(sp, new AttackedPayload(id, false, 0.0f));
            entity2Players.computeIfPresent(id, (k, v) -> {
                v.remove(puid);
                return v.isEmpty() ? null : v;
            });
        }
    }

    private static void clearEntityTracked(LivingEntity e) {
        int id = networkEntityId(e);
        Set<UUID> viewers = entity2Players.remove(id);
        lastAbsorption.remove(id);

        // The cast to ServerLevel happens only after the client-side check. Viewers who are no
        // longer online get no packet.
        if (viewers != null && !CompatEntityUtil.getLevel(e).isClientSide()) {
            for (UUID uid : viewers) {
                ServerPlayer sp = ((ServerLevel) CompatEntityUtil.getLevel(e)).getServer().getPlayerList().getPlayer(uid);
                if (sp != null) {
                    PacketDistributor.sendToPlayer(sp, new AttackedPayload(id, false, 0.0f));
                }
            }
        }

        if (viewers != null) {
            // Removes the id from each viewer's set and drops any set that empties. This keeps
            // player2Entities matching the entity2Players entry removed above.
            for (UUID uid : viewers) {
                player2Entities.computeIfPresent(uid, (k, v) -> {
                    v.remove(id);
                    return v.isEmpty() ? null : v;
                });
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PacketDistributor.sendToPlayer(sp, buildConfigPayload());
    }

    public static void onConfigReload(ModConfigEvent.Reloading e) {
        // Reloads of any other config spec are ignored. A reload of this spec is broadcast to
        // every online player.
        if (e.getConfig().getSpec() != Config.SPEC) return;
        PacketDistributor.sendToAllPlayers(buildConfigPayload());
    }

    private static ConfigSyncPayload buildConfigPayload() {
        // Colour strings are parsed here, so clients receive ready ints. Each second argument
        // repeats the client-side default for that colour.
        int enemy = ColorUtil.parseRGBA(Config.COLOR_ENEMY.get(), 0xFFFF5555);
        int friend = ColorUtil.parseRGBA(Config.COLOR_FRIEND.get(), 0xFF5555FF);
        int absorb = ColorUtil.parseRGBA(Config.COLOR_ABSORB.get(), 0xFFFFAA00);
        int bg = ColorUtil.parseRGBA(Config.COLOR_BACKGROUND.get(), 0x80555555);

        // Arguments follow the record's component order. Swapping two neighbouring doubles or
        // booleans here would still compile but send the wrong settings.
        return new ConfigSyncPayload(
                Config.BAR_WIDTH.get(),
                Config.BAR_HEIGHT.get(),
                Config.FOV_DEGREE.get(),
                Config.ATTACK_HOLD_SECONDS.get(),
                Config.SHOW_ENEMY_HEALTHBAR.get(),
                Config.SHOW_FRIENDLY_HEALTHBAR.get(),
                Config.ENABLE_TEAM_HIGHLIGHT.get(),
                Config.HIGHLIGHT_MAX_RENDER_DISTANCE.get(),
                Config.ENABLE_SPECTATOR_ADAPTATION.get(),
                enemy,
                friend,
                absorb,
                bg
        );
    }

    public static boolean hasAttacked(UUID player, int entityId) {
        Set<Integer> set = player2Entities.get(player);
        return set != null && set.contains(entityId);
    }

    /**
     * Unlike the team reveal, this marks the target for one player only and sends no absorption
     * packet.
     */
    public static void markAsAttacked(ServerPlayer sp, LivingEntity target) {
        int id = networkEntityId(target);
        addTracking(sp.getUUID(), id);
        PacketDistributor.sendToPlayer(sp, new AttackedPayload(id, true, target.getHealth()));
    }
}
