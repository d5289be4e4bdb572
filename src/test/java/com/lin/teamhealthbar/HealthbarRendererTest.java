/*
 * Renders frames of the example's client and checks which entities get bars and how each bar is
 * built. drawn gives the names of entities with at least one quad, and assertQuads compares colour
 * and width quad by quad in draw order. Bob is the local player's teammate; Carol and the zombie
 * are enemies that show only after an attack, under spectator adaptation, or as the config allows.
 */
package com.lin.teamhealthbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lin.teamhealthbar.example.TeamHealthbarExample.Quad;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.junit.jupiter.api.Test;

class HealthbarRendererTest extends GameTest {
    private final Minecraft mc = Minecraft.getInstance();

    private static Set<String> drawn() {
        return frame().keySet();
    }

    @Test
    void teammatesAreDrawnAndEnemiesOnlyWithinTheHoldTimeOfAnAttackNeverSelf() throws InterruptedException {
        // Nothing has been attacked yet, so only teammate Bob has a bar.
        assertEquals(Set.of("Bob"), drawn());
        // Hold of 1 second; the sleep of 1100 ms below outlasts it, so the hold runs on wall-clock
        // time.
        serverConfig("[visibility]\nattack_hold_seconds = 1\n");
        game.hit(game.bob, game.zombie, 1f);
        assertEquals(Set.of("Bob", "Zombie"), drawn());

        mc.renderBuffers().bufferSource().drawn.clear();
        // Another render stage draws nothing; bars come only from AFTER_PARTICLES.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, new PoseStack()));
        assertTrue(mc.renderBuffers().bufferSource().drawn.isEmpty());

        Thread.sleep(1100);
        assertEquals(Set.of("Bob"), drawn());
    }

    @Test
    void aSpectatorWithAdaptationSeesEveryEnemy() {
        mc.player.spectator = true;
        assertEquals(Set.of("Bob", "Carol", "Zombie"), drawn());
        serverConfig("[spectator]\nenable_adaptation = false\n");
        assertEquals(Set.of("Bob"), drawn());
    }

    @Test
    void theSwitchesHideFriendlyAndEnemyBars() {
        game.hit(game.bob, game.zombie, 1f);
        serverConfig("[visibility]\nshow_friendly_healthbar = false\n");
        assertEquals(Set.of("Zombie"), drawn());
        serverConfig("[visibility]\nshow_enemy_healthbar = false\n");
        assertEquals(Set.of("Bob"), drawn());
    }

    @Test
    void anInvisibleEnemyStaysHiddenUntilAttackedAgain() {
        // A hit while Carol is invisible does not reveal her, and turning visible does not either;
        // only the fresh hit does.
        game.carol.setInvisible(true);
        game.hit(game.bob, game.carol, 1f);
        assertEquals(Set.of("Bob"), drawn());
        game.carol.setInvisible(false);
        assertEquals(Set.of("Bob"), drawn());
        game.hit(game.bob, game.carol, 1f);
        assertEquals(Set.of("Bob", "Carol"), drawn());
    }

    @Test
    void vehiclesAndWhatIsOutsideTheFovOrBehindABlockAreNotDrawn() {
        game.hit(game.bob, game.zombie, 1f);
        // The block lies between the camera and Bob at (-3, 0, 6), hiding him.
        game.level.solidBlocks.add(new BlockPos(-2, 1, 3));
        assertEquals(Set.of("Zombie"), drawn());
        game.zombie.vehicle = true;
        assertEquals(Set.of(), drawn());
        game.zombie.vehicle = false;
        // Looking along -z puts every entity behind the camera.
        mc.gameRenderer.getMainCamera().setLookVector(0, 0, -1);
        assertEquals(Set.of(), drawn());
    }

    @Test
    void barsShowHealthInTheirColourAbsorptionAndWhatWasJustLost() {
        game.red.setColor(ChatFormatting.GREEN);
        game.hit(game.bob, game.carol, 5f);
        game.hit(game.bob, game.zombie, 6f);
        MobEffectInstance absorption = new MobEffectInstance(MobEffects.ABSORPTION, 0);
        game.zombie.addEffect(absorption);
        game.zombie.setAbsorptionAmount(4f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(game.zombie, absorption));

        var frame = frame();
        // Zombie at 14 of 20 health gives 14/20 × 1.2 = 0.84; the lost 6 would be 0.36 of white,
        // shown one frame later as 0.324, shrinking by 0.036 each frame.
        assertQuads(frame.get("Zombie"), 0x80555555, 1.2, 0xFFFF5555, 0.84, 0xFFFFAA00, 0.048, 0xFFFFFFFF, 0.324);
        // Carol's team colour is green, so her bar is green rather than the enemy red; 15 of 20
        // gives 0.9, the lost 5 gives 0.3 shown as 0.27.
        assertQuads(frame.get("Carol"), 0x80555555, 1.2, 0xFF55FF55, 0.9, 0xFFFFFFFF, 0.27);
        // Quad 0 is the background, so index 1 is Bob's health quad.
        assertEquals(0xFF5555FF, frame.get("Bob").get(1).argb());

        game.zombie.setAbsorptionAmount(0.5f);
        game.hit(game.bob, game.zombie, 0f);
        // Absorption 0.5 gives 0.5/20 × 1.2 = 0.03; the first white trail is one frame further
        // along at 0.288.
        assertQuads(frame().get("Zombie"), 0x80555555, 1.2, 0xFFFF5555, 0.84, 0xFFFFAA00, 0.03, 0xFFFFFFFF, 0.288, 0xFFFFFFFF, 0.0162);

        game.zombie.removeEffect(MobEffects.ABSORPTION);
        game.zombie.setAbsorptionAmount(0f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(game.zombie, absorption));
        // With absorption removed its quad is gone, and the first trail has shrunk again to 0.252.
        assertQuads(frame().get("Zombie"), 0x80555555, 1.2, 0xFFFF5555, 0.84, 0xFFFFFFFF, 0.252, 0xFFFFFFFF, 0.027);
    }

    /** Colour and width of each quad in turn. */
    private static void assertQuads(List<Quad> quads, Number... argbAndWidth) {
        assertEquals(argbAndWidth.length / 2, quads.size(), quads.toString());
        for (int i = 0; i < quads.size(); i++) {
            assertEquals(argbAndWidth[2 * i].intValue(), quads.get(i).argb(), quads.toString());
            assertEquals(argbAndWidth[2 * i + 1].doubleValue(), quads.get(i).width(), 1e-4, quads.toString());
        }
    }
}
