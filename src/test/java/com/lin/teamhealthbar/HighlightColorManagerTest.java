/*
 * Checks HighlightColorManager's two answers for the mixins: whether an entity is forced to glow
 * and which outline RGB it gets, with -1 meaning vanilla decides. Teammates in range are forced
 * and coloured; enemies are coloured but not forced, unless the local player spectates.
 */
package com.lin.teamhealthbar;

import static com.lin.teamhealthbar.client.highlight.HighlightColorManager.resolveOutlineColorRgb;
import static com.lin.teamhealthbar.client.highlight.HighlightColorManager.shouldForceOutline;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class HighlightColorManagerTest extends GameTest {

    @Test
    void aTeammateInRangeGlowsInItsTeamColourElseTheFriendColour() {
        assertTrue(shouldForceOutline(game.bob));
        // Blue has no colour set by Game; setting AQUA then changes the outline to 0x55FFFF.
        assertEquals(0x5555FF, resolveOutlineColorRgb(game.bob));
        game.blue.setColor(ChatFormatting.AQUA);
        assertEquals(0x55FFFF, resolveOutlineColorRgb(game.bob));

        // Bob is √(3² + 6²) ≈ 6.7 blocks away, beyond the 5-block limit.
        serverConfig("[highlight]\nmax_render_distance = 5.0\n");
        assertFalse(shouldForceOutline(game.bob));
        assertEquals(-1, resolveOutlineColorRgb(game.bob));
    }

    @Test
    void anotherTeamsOutlineTakesItsTeamColourElseTheEnemyColour() {
        serverConfig("[color]\nenemy = \"#123456\"\n");
        // Carol is never forced to glow, but gets her team's red whenever she glows for another
        // reason.
        assertFalse(shouldForceOutline(game.carol));
        assertEquals(0xFF5555, resolveOutlineColorRgb(game.carol));
        game.red.setColor(ChatFormatting.RESET);
        // RESET carries no colour, so the configured enemy colour is used, as RGB with no alpha.
        assertEquals(0x123456, resolveOutlineColorRgb(game.carol));
        assertEquals(-1, resolveOutlineColorRgb(game.zombie));
    }

    @Test
    void aSpectatorSeesATeamlessPlayerOutlinedInTheEnemyColour() {
        ServerPlayer dave = new ServerPlayer(game.level, "Dave");
        assertFalse(shouldForceOutline(dave));
        assertEquals(-1, resolveOutlineColorRgb(dave));
        Minecraft.getInstance().player.spectator = true;
        // Spectating forces the teamless player to glow in the enemy colour; the zombie is not a
        // player and stays unforced.
        assertTrue(shouldForceOutline(dave));
        assertEquals(0xFF5555, resolveOutlineColorRgb(dave));
        assertFalse(shouldForceOutline(game.zombie));
    }

    @Test
    void nothingIsOutlinedWithTheSwitchOff() {
        // The switch wins over spectating: nothing is forced or recoloured.
        serverConfig("[highlight]\nenable_team_outline = false\n");
        Minecraft.getInstance().player.spectator = true;
        assertFalse(shouldForceOutline(game.bob));
        assertFalse(shouldForceOutline(game.carol));
        assertEquals(-1, resolveOutlineColorRgb(game.bob));
        assertEquals(-1, resolveOutlineColorRgb(game.carol));
    }
}
