// Stand-in for FML's net.neoforged.fml.ModContainer: registers configs, read from <configDir>/<file> with night-config when it exists.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ModContainer {
    private final IEventBus modBus;
    private final Path configDir;
    public final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IEventBus modBus, Path configDir) {
        this.modBus = modBus;
        this.configDir = configDir;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, fileName);
        configs.add(config);
        // Loads at once and posts no ModConfigEvent.Loading, unlike FML.
        load(config);
    }

    /** Reads every config file again, as FML does when one changes, and posts ModConfigEvent.Reloading on the mod bus. */
    public void reloadConfigs() {
        for (ModConfig config : configs) {
            load(config);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    private void load(ModConfig config) {
        config.getSpec().acceptConfig(new TomlParser().parse(configDir.resolve(config.fileName), FileNotFoundAction.READ_NOTHING));
    }
}
