/*
 * Mod entry point. The constructor subscribes common setup, network registration and the attack
 * tracker's config-reload handler to the mod event bus, then registers the common config spec.
 */
package com.lin.teamhealthbar;

import com.lin.teamhealthbar.net.NetworkRegistrar;
import com.lin.teamhealthbar.server.AttackTracker;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(TeamHealthbar.MODID)
public class TeamHealthbar {

    public static final String MODID = "team_healthbar";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TeamHealthbar(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(NetworkRegistrar::registerCommon);
        modEventBus.addListener(AttackTracker::onConfigReload);

        // Registered as COMMON under a custom file name, so both client and server load the values
        // declared in Config from this file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "healthbar_common.toml");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Team Healthbar Mod initialized");
    }
}
