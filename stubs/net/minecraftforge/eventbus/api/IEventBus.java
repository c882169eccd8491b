// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: only the members this mod calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An object: its non-static @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    /** Calls every handler of the event's type (or a supertype); true if the event ended cancelled. */
    boolean post(Event event);
}
