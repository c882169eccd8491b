// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: only the members this mod calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    /** How a packet arrived: its sender (null on the client) and its work. */
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work at once: client and server share this thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Forge answers unhandled packets; in process every packet reaches its handler, so nothing is kept. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
