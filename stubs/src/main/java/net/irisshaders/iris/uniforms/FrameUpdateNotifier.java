/* Stand-in for Iris's FrameUpdateNotifier (not the real library): counts frames. */
package net.irisshaders.iris.uniforms;

public class FrameUpdateNotifier {
    private int frames;

    public void onNewFrame() { frames++; }
    public int frames() { return frames; }
}
