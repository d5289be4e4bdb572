/*
 * Registers the three server-to-client payloads and holds the client-side state they feed. Each
 * handler hands its work to enqueueWork, so the work runs on the client's main thread rather than
 * the network thread. That work either copies the synced config, updates the per-entity absorption
 * cache, or forwards the attacked notice to the client handler. The stores use concurrent maps and
 * volatile fields, so readers on other threads see updates without locking. ClientAttackedStore
 * expires marks lazily on lookup, using the synced hold time.
 */
package com.lin.teamhealthbar.net;

import com.lin.teamhealthbar.TeamHealthbar;
import com.lin.teamhealthbar.client.ClientHandler;
import com.lin.teamhealthbar.util.ColorUtil;

import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkRegistrar {

    /** Registers payloads and their client handlers via PayloadRegistrar */
    public static void registerCommon(final RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server. It needs to change
        // whenever any payload's wire format changes.
        final PayloadRegistrar registrar = event.registrar("2");

        registrar.playToClient(
                ConfigSyncPayload.TYPE,
                ConfigSyncPayload.STREAM_CODEC,
                NetworkRegistrar::handleConfigOnClient
        );

        registrar.playToClient(
                AttackedPayload.TYPE,
                AttackedPayload.STREAM_CODEC,
                NetworkRegistrar::handleAttackedOnClient
        );

        registrar.playToClient(
                AbsorptionPayload.TYPE,
                AbsorptionPayload.STREAM_CODEC,
                NetworkRegistrar::handleAbsorptionOnClient
        );
    }

    // ================= Client handlers =================
    private static void handleConfigOnClient(final ConfigSyncPayload payload, final IPayloadContext ctx) {
        // The fields are written one by one, not swapped as a unit. A reader on another thread can
        // briefly see a mix of old and new values.
        ctx.enqueueWork(() -> ClientRuntimeConfig.updateFromPayload(payload));
    }

    private static void handleAttackedOnClient(final AttackedPayload payload, final IPayloadContext ctx) {
        TeamHealthbar.LOGGER.debug("Received AttackedPayload for entity {}", payload.entityId());
        ctx.enqueueWork(() -> ClientHandler.handleAttacked(payload));
    }

    private static void handleAbsorptionOnClient(final AbsorptionPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientAbsorptionStore.set(payload.entityId(), payload.absorption()));
    }

    // ===== Client-side caches =====
    public static final class ClientAbsorptionStore {
        private static final ConcurrentHashMap<Integer, Float> values = new ConcurrentHashMap<>();
        public static void set(int id, float amt) {
            // A zero or negative amount deletes the entry instead of storing it. Later lookups for
            // that id then return the caller's default.
            if (amt <= 0) values.remove(id); else values.put(id, amt);
        }
        public static float getOrDefault(int id, float def) { return values.getOrDefault(id, def); }
        public static void clear(int id) { values.remove(id); }
    }

    /**
     * These defaults apply until the first config payload arrives. The colour fallbacks repeat the
     * literals the server uses when it builds that payload.
     */
    public static final class ClientRuntimeConfig {
        public static volatile double barWidth = 1.2;
        public static volatile double barHeight = 0.15;
        public static volatile int fovDeg = 90;
        public static volatile int attackHoldSeconds = 5;
        public static volatile boolean showEnemyHealthbar = true;
        public static volatile boolean showFriendlyHealthbar = true;
        public static volatile boolean enableTeamHighlight = true;
        public static volatile double highlightMaxRenderDistance = -1;
        public static volatile boolean enableSpectatorAdaptation = true;
        public static volatile int colorEnemy = ColorUtil.parseRGBA("#FF5555", 0xFFFF5555);
        public static volatile int colorFriend = ColorUtil.parseRGBA("#5555FF", 0xFF5555FF);
        public static volatile int colorAbsorb = ColorUtil.parseRGBA("#FFAA00", 0xFFFFAA00);
        public static volatile int colorBg = ColorUtil.parseRGBA("#55555580", 0x80555555);

        public static void updateFromPayload(ConfigSyncPayload p) {
            barWidth = p.barWidth();
            barHeight = p.barHeight();
            fovDeg = p.fovDeg();
            attackHoldSeconds = p.attackHoldSeconds();
            showEnemyHealthbar = p.showEnemyHealthbar();
            showFriendlyHealthbar = p.showFriendlyHealthbar();
            enableTeamHighlight = p.enableTeamHighlight();
            highlightMaxRenderDistance = p.highlightMaxRenderDistance();
            enableSpectatorAdaptation = p.enableSpectatorAdaptation();

            colorEnemy = p.colorEnemy();
            colorFriend = p.colorFriend();
            colorAbsorb = p.colorAbsorb();
            // The record's colorBackground component lands in the field named colorBg.
            colorBg = p.colorBackground();
        }
    }

    public static final class ClientAttackedStore {
        /**
         * Maps an entity id to the wall-clock millisecond time its mark was last set. Entries
         * leave only through set(false), clearEntity or an expired lookup in has.
         */
        private static final ConcurrentHashMap<Integer, Long> attackedAtMs = new ConcurrentHashMap<>();

        public static void set(int entityId, boolean on) {
            if (on) {
                attackedAtMs.put(entityId, System.currentTimeMillis());
            } else {
                attackedAtMs.remove(entityId);
            }
        }

        public static boolean has(int entityId) {
            Long last = attackedAtMs.get(entityId);
            if (last == null) return false;

            // The window is never shorter than one second. A hold of 5 gives 5000 ms, and a hold
            // of 0 or below gives 1000 ms. Multiplying by 1000L does the arithmetic in long.
            long keepMs = Math.max(1000L, ClientRuntimeConfig.attackHoldSeconds * 1000L);
            if (System.currentTimeMillis() - last > keepMs) {
                // The two-argument remove deletes only if the stored time is still the one just
                // read. A mark refreshed by another thread in between is kept.
                attackedAtMs.remove(entityId, last);
                return false;
            }
            return true;
        }

        public static void clearEntity(int entityId) {
            attackedAtMs.remove(entityId);
        }
    }
}
