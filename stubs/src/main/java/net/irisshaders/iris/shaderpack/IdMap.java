/* Stand-in for Iris's IdMap (not the real library). */
package net.irisshaders.iris.shaderpack;

public class IdMap {
}
