/* Stand-in for Iris's PackDirectives (not the real library). */
package net.irisshaders.iris.shaderpack.properties;

public class PackDirectives {
}
