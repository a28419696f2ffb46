/* Stand-in for Iris's NamespacedId (not the real library). */
package net.irisshaders.iris.shaderpack.materialmap;

public record NamespacedId(String namespace, String name) {
    public static NamespacedId parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new NamespacedId("minecraft", id) : new NamespacedId(id.substring(0, colon), id.substring(colon + 1));
    }
}
