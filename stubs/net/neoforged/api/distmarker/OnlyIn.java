// Stand-in for NeoForge's net.neoforged.api.distmarker.OnlyIn: marks what exists on one side only.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
