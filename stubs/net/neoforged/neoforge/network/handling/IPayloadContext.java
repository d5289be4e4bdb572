// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: runs a handler's work on the game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
