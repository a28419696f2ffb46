/* Stand-in for Minecraft's MobEffect (not the game's code). */
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
