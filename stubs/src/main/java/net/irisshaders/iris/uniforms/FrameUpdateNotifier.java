/* Stand-in for Iris's FrameUpdateNotifier (not the real library). */
package net.irisshaders.iris.uniforms;

public class FrameUpdateNotifier {
}
