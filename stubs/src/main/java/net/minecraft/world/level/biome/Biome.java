/* Stand-in for Minecraft's Biome (not the game's code): its id only; tags come from its Holder. */
package net.minecraft.world.level.biome;

public record Biome(String name) {
}
