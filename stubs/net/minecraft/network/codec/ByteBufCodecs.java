// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the codecs of plain values.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * These codecs need a FriendlyByteBuf, whereas Minecraft's own work on any Netty ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = of(FriendlyByteBuf::readVarInt, FriendlyByteBuf::writeVarInt);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = of(FriendlyByteBuf::readBoolean, FriendlyByteBuf::writeBoolean);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = of(FriendlyByteBuf::readFloat, FriendlyByteBuf::writeFloat);

    private static <V> StreamCodec<FriendlyByteBuf, V> of(Function<FriendlyByteBuf, V> decoder, BiConsumer<FriendlyByteBuf, V> encoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(FriendlyByteBuf buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(FriendlyByteBuf buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }
}
