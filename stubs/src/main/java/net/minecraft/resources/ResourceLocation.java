/* Stand-in for Minecraft's ResourceLocation (not the game's code): a namespace:path id. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * No validation; the game's parse throws on invalid characters.
     */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Override public String toString() { return namespace + ":" + path; }
}
