/* Stand-in for Iris's UniformHolder (not the real library): where programs' uniforms are registered. */
package net.irisshaders.iris.gl.uniform;

public interface UniformHolder {
    UniformHolder uniform1f(UniformUpdateFrequency frequency, String name, FloatSupplier value);
}
