/* Stand-in for Minecraft's registry Holder (not the game's code): a value with the tags it is in. */
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    @SafeVarargs
    static <T> Holder<T> direct(T value, TagKey<T>... tags) {
        Set<TagKey<T>> members = Set.of(tags);
        return new Holder<>() {
            @Override public T value() { return value; }
            @Override public boolean is(TagKey<T> tag) { return members.contains(tag); }
        };
    }
}
