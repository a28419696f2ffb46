/* Stand-in for Minecraft's BiomeTags (not the game's code). */
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.create("is_ocean");

    private BiomeTags() {}
}
