/*
 * Keeps the portal tracker in step with the client chunk cache. Before the cache drops a chunk,
 * the tracker drops that chunk's position. After a chunk is built from packet data, the tracker
 * scans it for portals.
 */
package net.valrenex.netherportals.mixin;

import net.valrenex.netherportals.NetherPortalTracker;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientChunkCache.class)
public abstract class ClientChunkCacheMixin {

    @Inject(method = "drop", at = @At("HEAD"))
    private void onDrop(ChunkPos pos, CallbackInfo ci) {
        NetherPortalTracker.dropChunk(pos);
    }

    @Inject(method = "replaceWithPacketData", at = @At("RETURN"))
    private void onReplaceWithPacketData(CallbackInfoReturnable<LevelChunk> cir) {
        LevelChunk chunk = cir.getReturnValue();
        // The returned chunk can be null, so only a non-null chunk is scanned.
        if (chunk != null) {
            NetherPortalTracker.scanChunk(chunk);
        }
    }
}
