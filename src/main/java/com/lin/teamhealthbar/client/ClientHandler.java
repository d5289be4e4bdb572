/*
 * Applies an attack-status payload on the client: it records the entity's attacked flag, then
 * clears that entity's stored absorption when the flag is false, or passes the health from before
 * the attack to the health bar renderer when it is true.
 */
package com.lin.teamhealthbar.client;

import com.lin.teamhealthbar.client.render.HealthbarRenderer;
import com.lin.teamhealthbar.net.AttackedPayload;
import com.lin.teamhealthbar.net.NetworkRegistrar;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only handler for incoming payloads.
 */
@OnlyIn(Dist.CLIENT)
public class ClientHandler {

    public static void handleAttacked(AttackedPayload msg) {
        NetworkRegistrar.ClientAttackedStore.set(msg.entityId(), msg.attacked());
        if (!msg.attacked()) {
            NetworkRegistrar.ClientAbsorptionStore.clear(msg.entityId());
        } else {
            HealthbarRenderer.onAttackPacketReceived(msg.entityId(), msg.healthBeforeAttack());
        }
    }
}
