/*
 * Tests server-side attack and absorption tracking by posting events on NeoForge.EVENT_BUS. Each
 * test checks AttackTracker's per-player record, keyed by player UUID and entity id, and the
 * client stores that the packets fill. Every test starts from GameTest's fresh game with Alice
 * logged in and ends with the default config reloaded.
 */
package com.lin.teamhealthbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lin.teamhealthbar.net.NetworkRegistrar.ClientAbsorptionStore;
import com.lin.teamhealthbar.net.NetworkRegistrar.ClientAttackedStore;
import com.lin.teamhealthbar.net.NetworkRegistrar.ClientRuntimeConfig;
import com.lin.teamhealthbar.server.AttackTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.junit.jupiter.api.Test;

class AttackTrackerTest extends GameTest {

    private boolean revealed(ServerPlayer player, Entity target) {
        return AttackTracker.hasAttacked(player.getUUID(), target.getId());
    }

    @Test
    void configReachesTheClientAfterReloadAndOnLogin() {
        // Background "red" is not hex, so it is expected to fall back to 0x80555555; enemy
        // #00FF0080 checks that alpha moves to the top byte.
        serverConfig("[bar]\nwidth = 2.5\n[visibility]\nfov_degree = 45\nshow_enemy_healthbar = false\n"
                + "[color]\nenemy = \"#00FF0080\"\nbackground = \"red\"\n");
        assertEquals(2.5, ClientRuntimeConfig.barWidth);
        assertEquals(45, ClientRuntimeConfig.fovDeg);
        assertFalse(ClientRuntimeConfig.showEnemyHealthbar);
        assertEquals(0x8000FF00, ClientRuntimeConfig.colorEnemy);
        assertEquals(0x80555555, ClientRuntimeConfig.colorBg);

        // Zeroing the client copy and logging in again shows login resends the config, not only a
        // reload.
        ClientRuntimeConfig.barWidth = 0;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.alice));
        assertEquals(2.5, ClientRuntimeConfig.barWidth);
    }

    @Test
    void aMeleeHitRevealsTheTargetToTheAttackersWholeTeamButNotInsideATeam() {
        // Bob and Alice are both blue and Carol red, so the reveal reaches Alice and not Carol.
        game.hit(game.bob, game.zombie, 6f);
        assertTrue(revealed(game.bob, game.zombie));
        assertTrue(revealed(game.alice, game.zombie));
        assertFalse(revealed(game.carol, game.zombie));
        assertTrue(ClientAttackedStore.has(game.zombie.getId()));

        // Alice shares Bob's team, so hitting her records nothing and sends nothing.
        game.hit(game.bob, game.alice, 2f);
        assertFalse(revealed(game.bob, game.alice));
        assertFalse(ClientAttackedStore.has(game.alice.getId()));
    }

    @Test
    void anArrowRevealsOnlyRealDamageToAnotherTeam() {
        Entity arrow = new Entity(game.level, "Arrow");
        // A shot by Bob through an arrow entity: zero damage to an enemy and real damage to a
        // teammate both record nothing.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(game.carol, new DamageSource(arrow, game.bob), 0f));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(game.alice, new DamageSource(arrow, game.bob), 3f));
        assertFalse(revealed(game.bob, game.carol));
        assertFalse(revealed(game.bob, game.alice));

        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(game.carol, new DamageSource(arrow, game.bob), 3f));
        // Alice sees Carol after Bob's shot, so projectile reveals are shared with the team like
        // melee ones.
        assertTrue(revealed(game.alice, game.carol));
        assertTrue(ClientAttackedStore.has(game.carol.getId()));
    }

    @Test
    void absorptionChangesReachThePlayersTrackingTheEntity() {
        LivingEntity zombie = game.zombie;
        int id = zombie.getId();
        MobEffectInstance absorption = new MobEffectInstance(MobEffects.ABSORPTION, 1);
        zombie.setAbsorptionAmount(8f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(zombie, absorption));
        assertEquals(8f, ClientAbsorptionStore.getOrDefault(id, -1f));

        zombie.setAbsorptionAmount(5f);
        // A source with no entities still resyncs absorption, since the damage event itself
        // triggers the resend.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(zombie, new DamageSource(null, null), 3f));
        assertEquals(5f, ClientAbsorptionStore.getOrDefault(id, -1f));

        zombie.setAbsorptionAmount(2f);
        // A tick alone picks up the change from 5 to 2.
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(zombie));
        assertEquals(2f, ClientAbsorptionStore.getOrDefault(id, -1f));

        zombie.setAbsorptionAmount(1f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(zombie, absorption));
        assertEquals(1f, ClientAbsorptionStore.getOrDefault(id, -1f));

        zombie.setAbsorptionAmount(0f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(zombie, absorption));
        // Remove drops the client entry, so the default -1 comes back.
        assertEquals(-1f, ClientAbsorptionStore.getOrDefault(id, -1f));
    }

    @Test
    void logoutDeathAndLeavingDropTheTracking() {
        game.hit(game.bob, game.zombie, 6f);
        game.hit(game.bob, game.carol, 2f);
        // Logout drops only Bob's own record; Alice's reveal of the zombie stays.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(game.bob));
        assertFalse(revealed(game.bob, game.zombie));
        assertTrue(revealed(game.alice, game.zombie));

        game.zombie.setAbsorptionAmount(4f);
        // Absorption is synced first so the death check below proves death also clears it.
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(game.zombie));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(game.zombie));
        assertFalse(revealed(game.alice, game.zombie));
        assertFalse(ClientAttackedStore.has(game.zombie.getId()));
        assertEquals(-1f, ClientAbsorptionStore.getOrDefault(game.zombie.getId(), -1f));

        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(game.carol));
        assertFalse(revealed(game.alice, game.carol));
        assertFalse(ClientAttackedStore.has(game.carol.getId()));
    }

    @Test
    void markAsAttackedRevealsToThatPlayerAlone() {
        // Unlike a hit, this reaches only the given player, not the team.
        AttackTracker.markAsAttacked(game.alice, game.carol);
        assertTrue(revealed(game.alice, game.carol));
        assertFalse(revealed(game.bob, game.carol));
        assertTrue(ClientAttackedStore.has(game.carol.getId()));
    }
}
