/*
 * Gives client code typed access to Minecraft client objects (the game instance, player, world,
 * game time, camera, render buffers and entity list) through methods and fields looked up by
 * reflection. Every handle is resolved once in the static fields, trying candidate names in order,
 * and each method lookup requires an exact return type. Most lookups try public members before
 * declared ones, and declared ones are made accessible. The accessors invoke these handles, cast
 * the result and wrap reflective failures in RuntimeException. Most accessors take the object to
 * read from, so callers chain them, for example getMinecraft, then getGameRenderer, then
 * getMainCamera.
 */
package com.lin.teamhealthbar.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Reflection-resolved accessors for client-only Minecraft APIs. Only for use on Dist.CLIENT. */
@OnlyIn(Dist.CLIENT)
public final class CompatClientUtil {
    /**
     * Handles resolve during static initialisation in declaration order. If any lookup throws,
     * initialisation fails with ExceptionInInitializerError, and every later use of the class
     * fails with NoClassDefFoundError.
     */
    private static final Method MINECRAFT_GET_INSTANCE = resolveStatic(Minecraft.class, new String[]{ "getInstance", "m_91087_" }, Minecraft.class);
    private static final Field MC_PLAYER = resolveField(Minecraft.class, new String[]{ "player", "f_91074_" });
    private static final Field MC_LEVEL = resolveField(Minecraft.class, new String[]{ "level", "f_91073_" });
    private static final Field MC_GAME_RENDERER = resolveField(Minecraft.class, new String[]{ "gameRenderer", "f_91063_" });
    private static final Method LEVEL_GET_GAME_TIME = resolve(Level.class, new String[]{ "getGameTime", "m_46467_" }, long.class);
    private static final Method GAME_RENDERER_GET_MAIN_CAMERA = resolve(GameRenderer.class, new String[]{ "getMainCamera", "m_109153_" }, Camera.class);
    private static final Method CAMERA_GET_POSITION = resolve(Camera.class, new String[]{ "getPosition", "m_90583_" }, Vec3.class);
    private static final Method CAMERA_GET_LOOK_VECTOR = resolve(Camera.class, new String[]{ "getLookVector", "m_253058_" }, Vector3f.class);
    private static final Method MINECRAFT_GET_ENTITY_RENDER_DISPATCHER = resolve(Minecraft.class, new String[]{ "getEntityRenderDispatcher", "m_91290_" }, EntityRenderDispatcher.class);
    private static final Method ENTITY_RENDER_DISPATCHER_CAMERA_ORIENTATION = resolve(EntityRenderDispatcher.class, new String[]{ "cameraOrientation", "m_253208_" }, Quaternionf.class);
    private static final Method MINECRAFT_RENDER_BUFFERS = resolve(Minecraft.class, new String[]{ "renderBuffers", "m_91269_" }, RenderBuffers.class);
    private static final Method RENDER_BUFFERS_BUFFER_SOURCE = resolve(RenderBuffers.class, new String[]{ "bufferSource", "m_110104_" }, MultiBufferSource.BufferSource.class);
    /**
     * Matched against raw Iterable because reflection sees only the erased return type. The
     * element type is restored by an unchecked cast in entitiesForRendering.
     */
    private static final Method CLIENT_LEVEL_ENTITIES_FOR_RENDERING = resolve(ClientLevel.class, new String[]{ "entitiesForRendering", "m_104735_" }, Iterable.class);
    /**
     * This is the only handle that takes an argument, so it is looked up with RenderType as its
     * single parameter type and void as its return type.
     */
    private static final Method BUFFER_SOURCE_END_BATCH = resolveWithParams(MultiBufferSource.BufferSource.class, new String[]{ "endBatch", "m_109912_" }, void.class, RenderType.class);
    /**
     * The static handles are invoked with a null receiver.
     */
    private static final Method RENDER_TYPE_DEBUG_QUADS = resolveStatic(RenderType.class, new String[]{ "debugQuads", "m_269166_" }, RenderType.class);

    private CompatClientUtil() {}

    public static Minecraft getMinecraft() {
        try {
            // invoke ignores the receiver for a static method, so null is passed.
            return (Minecraft) MINECRAFT_GET_INSTANCE.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return LocalPlayer reference from the current Minecraft instance. */
    public static LocalPlayer getPlayer() {
        // Looks up the game instance on every call, then reads its player field through the
        // overload below.
        return getPlayer(getMinecraft());
    }

    public static LocalPlayer getPlayer(Minecraft mc) {
        try {
            // Field.get reads the field's value at call time, so each call reflects whatever the
            // instance holds at that moment.
            return (LocalPlayer) MC_PLAYER.get(mc);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static ClientLevel getClientLevel() {
        return getClientLevel(getMinecraft());
    }

    /** @return ClientLevel reference from given Minecraft instance. */
    public static ClientLevel getClientLevel(Minecraft mc) {
        try {
            return (ClientLevel) MC_LEVEL.get(mc);
        } catch (ReflectiveOperationException e) {
            // An exception thrown by the target itself arrives as InvocationTargetException and is
            // wrapped here like the rest.
            throw new RuntimeException(e);
        }
    }

    /** Level.getGameTime() ticks. */
    public static long getGameTime(Level level) {
        try {
            // invoke boxes the long result as Long, and the cast unboxes it.
            return (long) LEVEL_GET_GAME_TIME.invoke(level);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return GameRenderer from given Minecraft instance. */
    public static GameRenderer getGameRenderer(Minecraft mc) {
        try {
            return (GameRenderer) MC_GAME_RENDERER.get(mc);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return Main camera from given GameRenderer. */
    public static Camera getMainCamera(GameRenderer gameRenderer) {
        try {
            return (Camera) GAME_RENDERER_GET_MAIN_CAMERA.invoke(gameRenderer);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return Camera world position. */
    public static Vec3 getCameraPosition(Camera camera) {
        try {
            return (Vec3) CAMERA_GET_POSITION.invoke(camera);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return Look vector (camera forward). */
    public static Vector3f getCameraLookVector(Camera camera) {
        try {
            return (Vector3f) CAMERA_GET_LOOK_VECTOR.invoke(camera);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return EntityRenderDispatcher from given Minecraft instance. */
    public static EntityRenderDispatcher getEntityRenderDispatcher(Minecraft mc) {
        try {
            return (EntityRenderDispatcher) MINECRAFT_GET_ENTITY_RENDER_DISPATCHER.invoke(mc);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return Camera orientation quaternion from EntityRenderDispatcher. */
    public static Quaternionf getCameraOrientation(EntityRenderDispatcher dispatcher) {
        try {
            return (Quaternionf) ENTITY_RENDER_DISPATCHER_CAMERA_ORIENTATION.invoke(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return BufferSource from given Minecraft instance. */
    public static MultiBufferSource.BufferSource getBufferSource(Minecraft mc) {
        try {
            // The steps must run in this order: the render buffers holder is fetched first, then
            // its buffer source is taken from it.
            RenderBuffers buffers = (RenderBuffers) MINECRAFT_RENDER_BUFFERS.invoke(mc);
            return (MultiBufferSource.BufferSource) RENDER_BUFFERS_BUFFER_SOURCE.invoke(buffers);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Iterable of entities in the given ClientLevel. */
    @SuppressWarnings("unchecked")
    public static Iterable<Entity> entitiesForRendering(ClientLevel level) {
        try {
            // The unchecked cast checks no elements at runtime. A non-Entity element would fail
            // with ClassCastException only when a caller reads it as an Entity.
            return (Iterable<Entity>) CLIENT_LEVEL_ENTITIES_FOR_RENDERING.invoke(level);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Flush a render type in BufferSource. */
    public static void endBatch(MultiBufferSource.BufferSource buffers, RenderType renderType) {
        try {
            // Passes the RenderType straight through to endBatch on the buffer source.
            BUFFER_SOURCE_END_BATCH.invoke(buffers, renderType);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** @return The debugQuads RenderType. */
    public static RenderType debugQuads() {
        try {
            // Static method, so there is no receiver. A new lookup result is returned on each
            // call, as given by the target.
            return (RenderType) RENDER_TYPE_DEBUG_QUADS.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each name in turn, this tries a public method with these exact parameter types (which
     * may be inherited), then a method declared on this class at any access level, which is made
     * accessible. The return type is compared with ==, so a method returning a subtype of
     * returnType does not match.
     */
    private static Method resolveWithParams(Class<?> clazz, String[] names, Class<?> returnType, Class<?>... paramTypes) {
        for (String name : names) {
            try {
                Method m = clazz.getMethod(name, paramTypes);
                if (m.getReturnType() == returnType) return m;
            } catch (NoSuchMethodException ignored) {
            }
            try {
                Method m = clazz.getDeclaredMethod(name, paramTypes);
                if (m.getReturnType() == returnType) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        // The message shows only the first candidate name, even though all names were tried.
        throw new IllegalStateException("Cannot resolve " + clazz.getSimpleName() + "." + names[0] + " (ret " + returnType.getName() + ")");
    }

    /**
     * Searches public methods only, unlike resolve, which falls back to declared methods that are
     * not public.
     */
    private static Method resolveStatic(Class<?> clazz, String[] names, Class<?> returnType) {
        for (String name : names) {
            try {
                Method m = clazz.getMethod(name);
                if (m.getReturnType() == returnType && m.getParameterCount() == 0) return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Cannot resolve static " + clazz.getSimpleName() + " method (ret " + returnType.getName() + ")");
    }

    /**
     * Tries the names in order, and for each one tries the public lookup before the declared one.
     * The first zero-argument method with exactly the given return type wins. For example, for
     * getGameTime the first name is tried both ways before the second name is.
     */
    private static Method resolve(Class<?> clazz, String[] names, Class<?> returnType) {
        for (String name : names) {
            try {
                Method m = clazz.getMethod(name);
                if (m.getReturnType() == returnType && m.getParameterCount() == 0) return m;
            } catch (NoSuchMethodException ignored) {
            }
            try {
                Method m = clazz.getDeclaredMethod(name);
                // setAccessible is applied only after the signature matches, so no unused method
                // is opened up.
                if (m.getReturnType() == returnType && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("Cannot resolve " + clazz.getSimpleName() + " method (ret " + returnType.getName() + ")");
    }

    /**
     * No field type is checked: the first field found under any name is returned. A field of
     * another type would only show up as ClassCastException in the accessor's cast.
     */
    private static Field resolveField(Class<?> clazz, String[] names) {
        for (String name : names) {
            try {
                // Public fields, including inherited ones, are tried first. After that, fields
                // declared on this class at any access level are tried and made accessible.
                return clazz.getField(name);
            } catch (NoSuchFieldException ignored) {
            }
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // The message names the class but not which field was being looked for.
        throw new IllegalStateException("Cannot resolve " + clazz.getSimpleName() + " field");
    }
}
