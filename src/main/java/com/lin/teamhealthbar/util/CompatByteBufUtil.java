/*
 * Writes and reads variable-length ints on a FriendlyByteBuf through methods that are looked up by
 * reflection once, when the class initialises. Each lookup tries two candidate names in order and
 * throws IllegalStateException if neither matches. Reflective failures during a call are rethrown
 * as an unchecked RuntimeException.
 */
package com.lin.teamhealthbar.util;

import java.lang.reflect.Method;

import net.minecraft.network.FriendlyByteBuf;

public final class CompatByteBufUtil {
    /**
     * A failed lookup here makes static initialisation throw ExceptionInInitializerError, so the
     * first use of this class fails instead of a later read or write.
     */
    private static final Method WRITE_VAR_INT = resolveWriteVarInt();
    private static final Method READ_VAR_INT = resolveReadVarInt();

    private CompatByteBufUtil() {}

    private static Method resolveWriteVarInt() {
        for (String name : new String[]{ "writeVarInt", "m_130130_" }) {
            try {
                Method m = FriendlyByteBuf.class.getMethod(name, int.class);
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Cannot resolve FriendlyByteBuf.writeVarInt");
    }

    private static Method resolveReadVarInt() {
        for (String name : new String[]{ "readVarInt", "m_130242_" }) {
            try {
                Method m = FriendlyByteBuf.class.getMethod(name);
                // Both the return type and the parameter count must match, so a same-named method
                // with another shape is skipped and the next name is tried.
                if (m.getReturnType() == int.class && m.getParameterCount() == 0) return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Cannot resolve FriendlyByteBuf.readVarInt");
    }

    public static void writeVarInt(FriendlyByteBuf buf, int value) {
        try {
            // The int is autoboxed to Integer for invoke.
            WRITE_VAR_INT.invoke(buf, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static int readVarInt(FriendlyByteBuf buf) {
        try {
            // invoke returns a boxed Integer, which the cast unboxes.
            return (int) READ_VAR_INT.invoke(buf);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
