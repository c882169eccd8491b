// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths: only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game's folders, relative to the game directory (the working directory until set). */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
        // Set before loadAbsolutePaths, unlike Forge, whose get() gives null until then.
        this.absolute = Path.of(relative).toAbsolutePath().normalize();
    }

    /** Places every folder under {@code rootPath} (the host and tests call this first). */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths p : values()) p.absolute = rootPath.resolve(p.relative).toAbsolutePath().normalize();
    }

    public Path get() {
        return absolute;
    }
}
