/*
 * Checks what loading registered: exactly one COMMON config, bound to Config.SPEC and named
 * healthbar_common.toml, and the clientbound payloads cfg_sync, attacked and absorption, each
 * under network version "2".
 */
package com.lin.teamhealthbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class TeamHealthbarTest extends GameTest {

    @Test
    void loadingRegistersTheCommonConfigAndThreePayloadsUnderVersion2() {
        List<ModConfig> configs = NEOFORGE.container.configs;
        assertEquals(1, configs.size());
        assertEquals(ModConfig.Type.COMMON, configs.get(0).type);
        assertSame(Config.SPEC, configs.get(0).getSpec());
        assertEquals("healthbar_common.toml", configs.get(0).fileName);
        for (String path : List.of("cfg_sync", "attacked", "absorption")) {
            assertEquals("2", PayloadRegistrar.CLIENTBOUND.get(ResourceLocation.fromNamespaceAndPath(TeamHealthbar.MODID, path)).version());
        }
    }
}
