/* Stand-in for Iris's FloatSupplier (not the real library). */
package net.irisshaders.iris.gl.uniform;

@FunctionalInterface
public interface FloatSupplier {
    float getAsFloat();
}
