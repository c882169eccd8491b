// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    private MinecraftForge() {}

    /** The game-event bus (ticks, interactions, commands, server lifecycle). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
