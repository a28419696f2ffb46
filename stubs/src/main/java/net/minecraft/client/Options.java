/* Stand-in for Minecraft's Options (not the game's code). */
package net.minecraft.client;

public class Options {
    public int renderDistance = 8;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
