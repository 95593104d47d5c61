// Stand-in for Minecraft's ClientChunkCache: only a target for ClientChunkCacheMixin; the launcher
// calls the mixin's handlers where the game's drop and replaceWithPacketData would.
package net.minecraft.client.multiplayer;

public class ClientChunkCache {}
