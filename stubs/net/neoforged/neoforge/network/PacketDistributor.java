// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: a payload for the local client's player crosses as bytes through its codec to its handler; other players' clients are not in this process.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) deliver(payload);
    }

    /** The trackers of an entity are the players in its level other than itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (Entity other : List.copyOf(entity.level().entities)) {
            if (other != entity && other instanceof ServerPlayer player) sendToPlayer(player, payload);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        if (Minecraft.getInstance().player != null) deliver(payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) Objects.requireNonNull(
                PayloadRegistrar.CLIENTBOUND.get(payload.type().id()), () -> "unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        registration.handler().accept(registration.codec().decode(buf), task -> {
            // Runs the work at once on the calling thread, unlike NeoForge, which queues it for
            // the game thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        });
    }
}
