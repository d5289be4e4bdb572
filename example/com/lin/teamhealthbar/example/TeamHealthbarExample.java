package com.lin.teamhealthbar.example;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.lin.teamhealthbar.TeamHealthbar;
import com.lin.teamhealthbar.client.render.HealthbarRenderer;
import com.lin.teamhealthbar.server.AttackTracker;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Starts Team Healthbar on the stand-in host in stubs/: does NeoForge's part, then plays a short game
 * whose local client is Alice's and prints what that client draws.
 */
public final class TeamHealthbarExample {

    /**
     * The marker type means only IModBusEvent events can be posted here; the same bus is handed to
     * the container and to the mod.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container;

    /** NeoForge's part: the buses, the mod, its @EventBusSubscriber classes, common setup and payload registration. */
    public TeamHealthbarExample(Path configDir) {
        // Built first because TeamHealthbar takes it; main and GameTest later call reloadConfigs
        // on this same container.
        container = new ModContainer(modBus, configDir);
        new TeamHealthbar(modBus, container);
        // Registering classes rather than instances hooks up their static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(AttackTracker.class);
        NeoForge.EVENT_BUS.register(HealthbarRenderer.class);
        // Posted only after the mod is constructed, so the listeners it added to modBus receive
        // both events, setup first.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** One quad the local client drew: the entity it stands over, its colour (0xAARRGGBB) and its width. */
    public record Quad(String entity, int argb, float width) {
        @Override
        public String toString() {
            // Prints the colour as RRGGBBAA, the order ColorUtil reads: 0x80555555 gives
            // #55555580; the name is left-justified in 7 columns.
            return String.format("%-7s #%06X%02X width %.3f", entity, argb & 0xFFFFFF, argb >>> 24, width);
        }
    }

    /** Draws one frame, a game tick on, of the local client, after particles. */
    public static List<Quad> frame() {
        Minecraft mc = Minecraft.getInstance();
        // One frame per game tick: the client clock moves on before anything is drawn.
        mc.level.gameTime++;
        List<MultiBufferSource.Vertex> drawn = mc.renderBuffers().bufferSource().drawn;
        // The buffer is shared and keeps earlier vertices, so it is emptied to hold only this
        // frame's.
        drawn.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack()));
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        List<Quad> quads = new ArrayList<>();
        // Each quad is four consecutive vertices; vertices 0 and 1 span the bar, so their distance
        // is its width.
        for (int i = 0; i < drawn.size(); i += 4) {
            MultiBufferSource.Vertex first = drawn.get(i);
            // Vertices are stored relative to the camera, so adding the camera position back gives
            // a world point.
            Vec3 at = new Vec3(first.position.x + cam.x, first.position.y + cam.y, first.position.z + cam.z);
            Entity owner = null;
            for (Entity e : mc.level.entitiesForRendering()) {
                // The owner is the entity whose top-centre lies nearest the quad's first vertex;
                // the strict < keeps the earlier entity on a tie.
                if (owner == null || distanceToBar(e, at) < distanceToBar(owner, at)) owner = e;
            }
            quads.add(new Quad(owner.getName().getString(), first.argb, first.position.distance(drawn.get(i + 1).position)));
        }
        return quads;
    }

    /**
     * Measures to the top of the entity's bounding box, centred on its x and z.
     */
    private static double distanceToBar(Entity e, Vec3 at) {
        return at.distanceTo(new Vec3(e.getX(), e.getY() + e.getBbHeight(), e.getZ()));
    }

    /** The game's world: Alice and Bob in team blue, Carol in team red, a zombie; the local client is Alice's. */
    public static final class Game {
        public final ServerLevel level = new ServerLevel(new MinecraftServer());
        public final PlayerTeam blue = new PlayerTeam("blue");
        public final PlayerTeam red = new PlayerTeam("red");
        /**
         * Alice stands at the origin, Bob at (-3, 0, 6), Carol at (3, 0, 6); the constructor puts
         * the zombie at (0, 0, 8), so all stand ahead of a camera looking along +z.
         */
        public final ServerPlayer alice = player("Alice", blue, 0, 0);
        public final ServerPlayer bob = player("Bob", blue, -3, 6);
        public final ServerPlayer carol = player("Carol", red, 3, 6);
        public final LivingEntity zombie = new LivingEntity(level, "Zombie", 20f);

        public Game() {
            red.setColor(ChatFormatting.RED);
            zombie.setPos(0, 0, 8);
            Minecraft mc = Minecraft.getInstance();
            // A new ClientLevel per Game, so entities from an earlier game are gone from the
            // client.
            mc.level = new ClientLevel();
            // A separate LocalPlayer named Alice, given team blue by hand so team checks on the
            // client match the server's Alice.
            mc.player = new LocalPlayer(mc.level, "Alice");
            mc.player.team = blue;
            // Adds the same objects, not copies, so server-side changes such as health reach the
            // client at once.
            mc.level.entities.addAll(level.entities.subList(1, level.entities.size()));
            // Camera at the local player's eye height above the origin, looking along +z.
            mc.gameRenderer.getMainCamera().setPosition(new Vec3(0, mc.player.getEyeY(), 0));
            mc.gameRenderer.getMainCamera().setLookVector(0, 0, 1);
        }

        private ServerPlayer player(String name, PlayerTeam team, double x, double z) {
            ServerPlayer player = new ServerPlayer(level, name);
            player.team = team;
            player.setPos(x, 0, z);
            return player;
        }

        /** A melee hit as the game posts it: the attack, then the damage taken. */
        public void hit(ServerPlayer attacker, LivingEntity target, float damage) {
            // Attack is posted before health drops and damage after it, so damage listeners
            // already see the lowered health.
            NeoForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target));
            target.setHealth(target.getHealth() - damage);
            // Attacker given as both entities of the source, as in a melee hit; tests pass an
            // arrow as the first to model a shot.
            NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(target, new DamageSource(attacker, attacker), damage));
        }
    }

    public static void main(String[] args) throws IOException {
        // A relative path, so the config folder lies under the working directory.
        Path configDir = Path.of("config");
        TeamHealthbarExample neoForge = new TeamHealthbarExample(configDir);
        Game game = new Game();
        LivingEntity zombie = game.zombie;

        System.out.println("Alice logs in; Bob hits the zombie; the zombie gains absorption");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.alice));
        game.hit(game.bob, zombie, 6f);
        MobEffectInstance absorption = new MobEffectInstance(MobEffects.ABSORPTION, 0);
        zombie.addEffect(absorption);
        // Amount set before the event is posted, so the listener reads 4.
        zombie.setAbsorptionAmount(4f);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(zombie, absorption));
        tickAndDraw(game.level, "frame 1");

        System.out.println("The zombie dies");
        // Health reaches 0 before the death event, as in the game.
        zombie.setHealth(0f);
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(zombie));
        tickAndDraw(game.level, "frame 2");

        System.out.println("The config file changes (bar.width 2.0, color.friend #55FF55) and is reloaded");
        Path file = configDir.resolve("healthbar_common.toml");
        // Keeps the file's bytes, or null when it is absent, so the finally block can put back
        // exactly what was there.
        byte[] original = Files.exists(file) ? Files.readAllBytes(file) : null;
        // READ_NOTHING yields an empty config when the file does not exist yet.
        CommentedConfig config = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        config.set("bar.width", 2.0);
        config.set("color.friend", "#55FF55");
        // The folder may not exist on a first run, and writing would fail without it.
        Files.createDirectories(configDir);
        new TomlWriter().write(config, file, WritingMode.REPLACE);
        try {
            // Inside try so the file is restored even if reloading or drawing throws.
            neoForge.container.reloadConfigs();
            tickAndDraw(game.level, "frame 3");
        } finally {
            if (original == null) Files.delete(file); else Files.write(file, original);
        }
    }

    private static void tickAndDraw(ServerLevel level, String title) {
        // Ticks a snapshot of the entities, so listeners that add or remove entities do not
        // disturb the loop.
        for (Entity e : List.copyOf(level.entities)) NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        List<Quad> quads = frame();
        System.out.println("== " + title + ": what Alice's client drew ==");
        // Sorted by name so the output does not depend on draw order; the sort is stable, so one
        // entity's quads keep their order.
        quads.sort(Comparator.comparing(Quad::entity));
        quads.forEach(q -> System.out.println("  " + q));
    }
}
