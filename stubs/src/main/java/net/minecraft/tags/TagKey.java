/* Stand-in for Minecraft's TagKey (not the game's code). */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(String path) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(path));
    }
}
