/*
 * Tells a client that an entity has been marked or unmarked as attacked, along with a health value
 * read on the server. The codec writes the VarInt id, the boolean flag and the float health in
 * that order, and it rebuilds the record from the same order.
 */
package com.lin.teamhealthbar.net;

import com.lin.teamhealthbar.TeamHealthbar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * When this mod clears a mark, it sends false with 0.0 health. The health value therefore only
 * carries meaning when attacked is true.
 */
public record AttackedPayload(int entityId, boolean attacked, float healthBeforeAttack) implements CustomPacketPayload {
    public static final Type<AttackedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(TeamHealthbar.MODID, "attacked")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AttackedPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AttackedPayload::entityId,
            ByteBufCodecs.BOOL,    AttackedPayload::attacked,
            ByteBufCodecs.FLOAT,   AttackedPayload::healthBeforeAttack,
            AttackedPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
