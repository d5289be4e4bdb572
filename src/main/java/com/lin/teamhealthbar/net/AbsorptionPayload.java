/*
 * Carries one entity's absorption amount from the server to a client under the mod's "absorption"
 * id. The codec writes the entity id as a VarInt and then the amount as a float, and it reads them
 * back in that order into a new record.
 */
package com.lin.teamhealthbar.net;

import com.lin.teamhealthbar.TeamHealthbar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AbsorptionPayload(int entityId, float absorption) implements CustomPacketPayload {
    public static final Type<AbsorptionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(TeamHealthbar.MODID, "absorption"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AbsorptionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AbsorptionPayload::entityId,
                    ByteBufCodecs.FLOAT,   AbsorptionPayload::absorption,
                    AbsorptionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
