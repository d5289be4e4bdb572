// Stand-in for FML's net.neoforged.fml.config.ModConfig: a registered config, its type, spec and file name.
package net.neoforged.fml.config;

public class ModConfig {
    public final Type type;
    private final IConfigSpec spec;
    public final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
