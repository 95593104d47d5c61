// Stand-in for Minecraft's in-game Gui: only a target for GuiMixin; the launcher calls the mixin's
// handler where the game's renderPortalOverlay would.
package net.minecraft.client.gui;

public class Gui {}
