/*
 * Draws a flat, camera-facing health bar above living entities each frame, once the level's
 * particles have been drawn. For each living entity, the frame handler runs a chain of filters:
 * team settings, invisibility, attack records, the viewer's view cone and a block raycast.
 * Entities that pass are handed to the drawing code, which translates to the entity and emits
 * coloured quads. Animation values for each entity live in a shared map keyed by entity id. Attack
 * packets can raise an entity's displayed health ahead of rendering, so the next frame animates
 * the drop.
 */
package com.lin.teamhealthbar.client.render;

import com.lin.teamhealthbar.TeamHealthbar;
import com.lin.teamhealthbar.client.highlight.HighlightColorManager;
import com.lin.teamhealthbar.net.NetworkRegistrar;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders health bars above living entities based on client-side visibility checks.
 *
 * <p>Which bars are shown depends on team relationships, recent attack history, invisibility,
 * the camera's field of view and line of sight. It also maintains short-lived damage animations
 * for each entity so the healthbar shows a smooth depletion/regrowth effect.</p>
 */
@EventBusSubscriber(modid = TeamHealthbar.MODID, value = Dist.CLIENT)
public class HealthbarRenderer {

    /**
     * One untextured, colour-only quad type is shared by every bar piece, so a single endBatch
     * call flushes them all.
     */
    private static final RenderType HEALTHBAR_RENDER_TYPE = RenderType.debugQuads();

    /** Height offset above entity bounding box in blocks. */
    private static final double HEIGHT_OFFSET = 0.75;
    /** Layer ordering constants to prevent z-fighting between quads. */
    private static final float LAYER_BACKGROUND = 0.0f;
    /**
     * Each layer sits 0.0005 further along local z than the one before. In draw order, absorption
     * overlays main health and the white loss strips overlay both.
     */
    private static final float LAYER_MAIN = 0.0005f;
    private static final float LAYER_ABSORPTION = 0.001f;
    private static final float LAYER_LOST_MAIN = 0.0015f;
    private static final float LAYER_LOST_ABSORPTION = 0.002f;

    /** Per-entity animation and interpolation state. */
    private static final Map<Integer, BarState> STATES = new ConcurrentHashMap<>();

    /** Tracks entities hidden due to invisibility; they are shown again only once attacked (or to spectators). */
    private static final Map<Integer, Boolean> INVIS_BLOCKED = new ConcurrentHashMap<>();

    /** Called when an attack packet arrives; raises the displayed health to the pre-attack value. */
    public static void onAttackPacketReceived(int entityId, float healthBeforeAttack) {
        // compute runs atomically per key, so this cannot race with drawFor's computeIfAbsent.
        // Raising displayHealth only upward means a later drawFor sees current health below it and
        // starts the white loss strip. For example, a packet with 20 while the entity already
        // shows 14 makes the next frame animate a 6-point drop.
        STATES.compute(entityId, (id, state) -> {
            if (state == null) {
                state = new BarState();
                state.displayHealth = healthBeforeAttack;
            } else if (state.displayHealth < healthBeforeAttack) {
                state.displayHealth = healthBeforeAttack;
            }
            return state;
        });
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent e) {
        // The event fires for several stages each frame; bars are drawn only at this one, so they
        // are emitted once per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);

        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();

        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof LivingEntity le) {
                renderEntityHealthbar(ps, buffers, le, partialTick, camPos);
            }
        }

        // Flushes only the healthbar buffer, so the quads added above are submitted during this
        // stage.
        buffers.endBatch(HEALTHBAR_RENDER_TYPE);
    }

    private static void renderEntityHealthbar(
            PoseStack ps,
            MultiBufferSource buffers,
            LivingEntity le,
            float partialTick,
            Vec3 camPos
    ) {
        int entityId = le.getId();
        boolean sameTeam = sameTeam(le);
        boolean spectatorViewer = isSpectatorAdaptationActive();

        if (sameTeam && !NetworkRegistrar.ClientRuntimeConfig.showFriendlyHealthbar) {
            return;
        }
        if (!sameTeam && !NetworkRegistrar.ClientRuntimeConfig.showEnemyHealthbar) {
            return;
        }

        // Invisible enemies are hidden unless the viewer is in spectator adaptation. Their attack
        // record is cleared so that an earlier hit does not reveal them, and the entity is marked
        // blocked.
        if (!sameTeam && le.isInvisible() && !spectatorViewer) {
            NetworkRegistrar.ClientAttackedStore.clearEntity(entityId);
            INVIS_BLOCKED.put(entityId, Boolean.TRUE);
            return;
        }

        // A blocked entity stays hidden even after its invisibility ends, until a fresh attack
        // record appears or the viewer is a spectator. Only then is the block lifted.
        if (INVIS_BLOCKED.containsKey(entityId)) {
            if (!NetworkRegistrar.ClientAttackedStore.has(entityId) && !spectatorViewer) {
                return;
            }
            INVIS_BLOCKED.remove(entityId);
        }

        // Enemies are shown only while the attack store has an entry for them. Teammates skip this
        // check.
        if (!sameTeam && !NetworkRegistrar.ClientAttackedStore.has(entityId) && !spectatorViewer) {
            return;
        }

        if (le == Minecraft.getInstance().player) {
            return;
        }
        // Entities carrying passengers get no bar.
        if (le.isVehicle()) {
            return;
        }
        if (!canSee(le)) {
            return;
        }

        ps.pushPose();
        // Moves the origin to the entity's feet, relative to the camera position.
        ps.translate(le.getX() - camPos.x, le.getY() - camPos.y, le.getZ() - camPos.z);
        drawFor(ps, buffers, le, partialTick);
        ps.popPose();
    }

    private static boolean canSee(LivingEntity le) {
        Minecraft mc = Minecraft.getInstance();
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 eye = cam.getPosition();
        Vec3 to = new Vec3(le.getX(), le.getEyeY(), le.getZ()).subtract(eye).normalize();
        Vector3f f = cam.getLookVector();
        Vec3 forward = new Vec3(f.x(), f.y(), f.z()).normalize();

        // Both vectors are unit length, so the dot product is the cosine of the angle between the
        // look direction and the target's eye. For example, a dot of 0.5 gives 60 degrees, which
        // is rejected if fovDeg is 45. The clamp keeps acos defined when rounding pushes the dot
        // slightly past ±1.
        double angle = Math.toDegrees(Math.acos(Mth.clamp(forward.dot(to), -1.0, 1.0)));
        if (angle > NetworkRegistrar.ClientRuntimeConfig.fovDeg) return false;

        BlockHitResult hit = le.level().clip(new ClipContext(
                eye,
                new Vec3(le.getX(), le.getEyeY(), le.getZ()),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()
        ));
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            // Compares the centre of the hit block with the target's eye distance. The 0.001
            // margin keeps a block at the same distance from hiding the bar.
            double hitDist = eye.distanceTo(Vec3.atCenterOf(hit.getBlockPos()));
            double entDist = eye.distanceTo(new Vec3(le.getX(), le.getEyeY(), le.getZ()));
            if (hitDist < entDist - 0.001) return false;
        }
        return true;
    }

    private static void drawFor(PoseStack ps, MultiBufferSource buffers, LivingEntity le, float partialTicks) {
        double width = NetworkRegistrar.ClientRuntimeConfig.barWidth;
        double height = NetworkRegistrar.ClientRuntimeConfig.barHeight;

        // 主颜色由 HighlightColorManager 统一解析
        int mainColor = HighlightColorManager.resolveHealthbarColor(le);
        int absorbColor = NetworkRegistrar.ClientRuntimeConfig.colorAbsorb;
        int bgColor = NetworkRegistrar.ClientRuntimeConfig.colorBg;

        // 获取或创建实体的血条状态
        BarState st = STATES.computeIfAbsent(le.getId(), id -> new BarState());

        float max = le.getMaxHealth();
        float cur = Mth.clamp(le.getHealth(), 0f, max);
        // Uses the larger of the synced value and the entity's own value. An active Absorption
        // effect caps it at 4 per level, so amplifier 1 gives 8. Capping at max health keeps the
        // shield strip within the bar width.
        float absorption = NetworkRegistrar.ClientAbsorptionStore.getOrDefault(le.getId(), 0f);
        absorption = Math.max(absorption, le.getAbsorptionAmount());
        MobEffectInstance inst = le.getEffect(MobEffects.ABSORPTION);
        if (inst != null) absorption = Math.min(absorption, 4f * (inst.getAmplifier() + 1));
        absorption = Math.min(absorption, max);

        // 血量丢失特效：当血量减少时，记录被丢血的宽度并启动计时器
        if (cur < st.displayHealth) {
            // The loss is stored as a fraction of max health. For example, display 20, current 14
            // and max 20 give 0.3 of the bar width, shown for 0.5 seconds.
            st.lostWidth = (st.displayHealth - cur) / max;
            st.lostTimer = 0.5f;
            st.displayHealth = cur;
        } else if (cur > st.displayHealth) {
            // 血量增加：缓慢回归到当前血量
            float diff = cur - st.displayHealth;
            float dt = partialTicks / 20.0f;
            // Healing closes a share of the gap each frame rather than jumping. For example,
            // partialTicks 0.5 gives dt 0.025, factor 0.1, so 10% of the remaining gap. The clamp
            // stops it from overshooting current health.
            float step = diff * Math.min(1.0f, dt / 0.25f);
            st.displayHealth = Mth.clamp(st.displayHealth + step, 0f, cur);
        }

        if (st.lostTimer > 0f) {
            float dt = partialTicks / 20.0f;
            // Counts the timer down by the same dt and floors it at zero, so the strip's length
            // factor never goes negative.
            st.lostTimer -= dt;
            if (st.lostTimer < 0f) st.lostTimer = 0f;
        }

        // 护盾丢失特效：同血量逻辑
        if (absorption < st.displayAbsorption) {
            st.lostAbsWidth = (st.displayAbsorption - absorption) / max;
            st.lostAbsTimer = 0.5f;
            st.displayAbsorption = absorption;
        } else if (absorption > st.displayAbsorption) {
            float diff = absorption - st.displayAbsorption;
            float dt = partialTicks / 20.0f;
            float step = diff * Math.min(1.0f, dt / 0.25f);
            st.displayAbsorption = Mth.clamp(st.displayAbsorption + step, 0f, absorption);
        }

        if (st.lostAbsTimer > 0f) {
            float dt = partialTicks / 20.0f;
            st.lostAbsTimer -= dt;
            if (st.lostAbsTimer < 0f) st.lostAbsTimer = 0f;
        }

        ps.pushPose();
        // Lifts the bar above the top of the bounding box by HEIGHT_OFFSET.
        ps.translate(0.0, le.getBbHeight() + HEIGHT_OFFSET, 0.0);
        Quaternionf camOrient = Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation();
        // Applies the camera orientation so the bar always faces the viewer.
        ps.mulPose(camOrient);
        // Flip the Y axis so local (0,0) corresponds to the top-left corner of the bar
        // and the height increases downward.
        ps.scale(1.0f, -1.0f, 1.0f);

        // 绘制背景
        drawBar(ps, buffers, -width / 2, 0, width, height, LAYER_BACKGROUND, bgColor);

        // 绘制已显示的当前血量（用主要颜色）
        double mainLen = st.displayHealth / max * width;
        // Skips near-zero widths so no degenerate quad is emitted.
        if (mainLen > 0.0001) {
            drawBar(ps, buffers, -width / 2, 0, mainLen, height, LAYER_MAIN, mainColor);
        }

        // 绘制护盾
        double absorbLen = st.displayAbsorption / max * width;
        if (absorbLen > 0.0001) {
            drawBar(ps, buffers, -width / 2, 0, absorbLen, height, LAYER_ABSORPTION, absorbColor);
        }

        // 绘制血量丢失动画（白色），位于当前显示血量之后
        if (st.lostTimer > 0f && st.lostWidth > 0f) {
            double lw = st.lostWidth * width;
            // t falls linearly from 1 to 0 as the timer runs out. The white strip starts where the
            // displayed health ends and shrinks toward that point.
            float t = st.lostTimer / 0.5f; // 线性衰减
            double x0 = -width / 2 + mainLen;
            drawBar(ps, buffers, x0, 0, lw * t, height, LAYER_LOST_MAIN, 0xFFFFFFFF);
        }

        // 绘制护盾丢失动画（白色），位于护盾之后
        if (st.lostAbsTimer > 0f && st.lostAbsWidth > 0f) {
            double lw = st.lostAbsWidth * width;
            float t = st.lostAbsTimer / 0.5f;
            double start = -width / 2 + absorbLen;
            // Clamps the strip so it does not extend past the bar's right edge. For example, a
            // full 1.0 loss with absorbLen 0.4 of width is cut to 0.6.
            double curW = Math.min(lw * t, width - absorbLen);
            if (curW > 0.0001) drawBar(ps, buffers, start, 0, curW, height, LAYER_LOST_ABSORPTION, 0xFFFFFFFF);
        }

        ps.popPose();
    }

    private static void drawBar(
            PoseStack ps,
            MultiBufferSource buffers,
            double x,
            double y,
            double w,
            double h,
            float z,
            int argb
    ) {
        Matrix4f mat = ps.last().pose();
        VertexConsumer vc = buffers.getBuffer(HEALTHBAR_RENDER_TYPE);
        // Unpacks ARGB bytes. For example, 0xFF8040C0 gives a=255, r=128, g=64, b=192.
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Vertices go top-left, top-right, bottom-right, bottom-left in the flipped local space,
        // all at the given z layer.
        vc.addVertex(mat, (float) x, (float) y, z).setColor(r, g, b, a);
        vc.addVertex(mat, (float) (x + w), (float) y, z).setColor(r, g, b, a);
        vc.addVertex(mat, (float) (x + w), (float) (y + h), z).setColor(r, g, b, a);
        vc.addVertex(mat, (float) x, (float) (y + h), z).setColor(r, g, b, a);
    }

    private static boolean sameTeam(LivingEntity le) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return false;
        PlayerTeam t1 = le.getTeam();
        PlayerTeam t2 = p.getTeam();
        if (t1 == null || t2 == null) return false;
        // Teams are matched by name. An entity or player without a team is never a teammate, so it
        // takes the enemy path.
        return t1.getName().equals(t2.getName());
    }

    private static boolean isSpectatorAdaptationActive() {
        if (!NetworkRegistrar.ClientRuntimeConfig.enableSpectatorAdaptation) {
            return false;
        }
        // A running replay counts as spectating even when the local player is not in spectator
        // mode, but only if adaptation is enabled.
        if (HighlightColorManager.isReplayActive()) {
            return true;
        }
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.isSpectator();
    }

    /**
     * 用于跟踪每个实体的血条动画状态
     */
    private static final class BarState {
        /**
         * Health and absorption are in health points. Widths are fractions of max health, and
         * timers are in seconds, starting at 0.5 when a loss occurs.
         */
        float displayHealth = 0f;      // 当前显示的血量
        float lostWidth = 0f;          // 被丢失的血量宽度
        float lostTimer = 0f;          // 血量丢失动画计时器
        float displayAbsorption = 0f;  // 当前显示的护盾
        float lostAbsWidth = 0f;       // 被丢失的护盾宽度
        float lostAbsTimer = 0f;       // 护盾丢失动画计时器
    }
}
