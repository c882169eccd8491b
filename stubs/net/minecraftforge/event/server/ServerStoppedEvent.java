// Stand-in for Forge 47's net.minecraftforge.event.server.ServerStoppedEvent: only the members this mod calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Fired once the server has stopped. */
public class ServerStoppedEvent extends Event {
}
