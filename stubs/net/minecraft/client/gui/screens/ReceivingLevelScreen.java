// Stand-in for Minecraft's ReceivingLevelScreen: the loading screen and the reason it was opened.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen {
    private final Reason reason;

    public ReceivingLevelScreen(Reason reason) {
        this.reason = reason;
    }

    public enum Reason {
        NETHER_PORTAL,
        OTHER
    }
}
