/* Stand-in for Minecraft's CommonComponents (not the game's code), with the game's English texts. */
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component OPTION_ON = Component.literal("ON");
    public static final Component OPTION_OFF = Component.literal("OFF");
    public static final Component GUI_DONE = Component.literal("Done");
    public static final Component GUI_CANCEL = Component.literal("Cancel");

    private CommonComponents() {}
}
