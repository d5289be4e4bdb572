/*
 * Carries the server's healthbar settings to a client in one packet: bar size, view angle, hold
 * time, visibility switches, highlight distance and four colours. The codec is written out by
 * hand. Encode and decode walk the same thirteen fields in the same fixed order, and the colours
 * travel as packed 32-bit ints.
 */
package com.lin.teamhealthbar.net;

import com.lin.teamhealthbar.TeamHealthbar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigSyncPayload(
        double barWidth,
        double barHeight,
        int    fovDeg,
        int    attackHoldSeconds,
        boolean showEnemyHealthbar,
        boolean showFriendlyHealthbar,
        boolean enableTeamHighlight,
        double highlightMaxRenderDistance,
        boolean enableSpectatorAdaptation,
        int colorEnemy,
        int colorFriend,
        int colorAbsorb,
        int colorBackground
) implements CustomPacketPayload {

    public static final Type<ConfigSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TeamHealthbar.MODID, "cfg_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                // The stream has no field tags, so the reader depends only on position. Any field
                // added, removed or moved here must change the same way in decode, or every later
                // read shifts.
                @Override
                public void encode(RegistryFriendlyByteBuf buf, ConfigSyncPayload p) {
                    buf.writeDouble(p.barWidth);
                    buf.writeDouble(p.barHeight);
                    // The view angle and hold seconds use VarInt, so small non-negative values
                    // take one byte. The colours use fixed four-byte ints. A packed colour whose
                    // top alpha bit is set is negative as an int and would take five bytes as a
                    // VarInt.
                    ByteBufCodecs.VAR_INT.encode(buf, p.fovDeg);
                    ByteBufCodecs.VAR_INT.encode(buf, p.attackHoldSeconds);
                    ByteBufCodecs.BOOL.encode(buf, p.showEnemyHealthbar);
                    ByteBufCodecs.BOOL.encode(buf, p.showFriendlyHealthbar);
                    ByteBufCodecs.BOOL.encode(buf, p.enableTeamHighlight);
                    buf.writeDouble(p.highlightMaxRenderDistance);
                    ByteBufCodecs.BOOL.encode(buf, p.enableSpectatorAdaptation);
                    buf.writeInt(p.colorEnemy);
                    buf.writeInt(p.colorFriend);
                    buf.writeInt(p.colorAbsorb);
                    buf.writeInt(p.colorBackground);
                }

                @Override
                public ConfigSyncPayload decode(RegistryFriendlyByteBuf buf) {
                    double w = buf.readDouble();
                    double h = buf.readDouble();
                    int fov = ByteBufCodecs.VAR_INT.decode(buf);
                    int hold = ByteBufCodecs.VAR_INT.decode(buf);
                    boolean showEnemy = ByteBufCodecs.BOOL.decode(buf);
                    boolean showFriendly = ByteBufCodecs.BOOL.decode(buf);
                    boolean enableHighlight = ByteBufCodecs.BOOL.decode(buf);
                    double highlightMaxDist = buf.readDouble();
                    boolean spectatorAdaptation = ByteBufCodecs.BOOL.decode(buf);
                    int ce = buf.readInt();
                    int cf = buf.readInt();
                    int ca = buf.readInt();
                    int cb = buf.readInt();
                    return new ConfigSyncPayload(w, h, fov, hold, showEnemy, showFriendly, enableHighlight, highlightMaxDist, spectatorAdaptation, ce, cf, ca, cb);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
