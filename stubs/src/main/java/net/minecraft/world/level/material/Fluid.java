/* Stand-in for Minecraft's Fluid (not the game's code): a fluid and the tags it is in. */
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
