/* Stand-in for Minecraft's LocalPlayer (not the game's code): chat messages go to the client's chat. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
    public LocalPlayer() {
        super(1.62F);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft.getInstance().addChat(message.getString());
    }
}
