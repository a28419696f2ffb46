/* Stand-in for Iris's CommonUniforms (not the real library): registers the stand-in's common uniforms. */
package net.irisshaders.iris.uniforms;

import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;

public final class CommonUniforms {
    private CommonUniforms() {}

    public static void addNonDynamicUniforms(UniformHolder uniforms, IdMap idMap, PackDirectives directives,
            FrameUpdateNotifier updateNotifier) {
        uniforms.uniform1f(UniformUpdateFrequency.PER_FRAME, "frameCounter", () -> updateNotifier.frames());
    }
}
