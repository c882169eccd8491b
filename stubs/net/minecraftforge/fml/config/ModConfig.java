// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: only the members this mod calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
