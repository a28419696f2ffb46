/*
 * Stand-in for Iris's CommonUniforms (not the real library). The stand-in renders nothing, so it
 * registers no common uniforms of its own; mixins may add theirs at the method's end.
 */
package net.irisshaders.iris.uniforms;

import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;

public final class CommonUniforms {
    private CommonUniforms() {}

    public static void addNonDynamicUniforms(UniformHolder uniforms, IdMap idMap, PackDirectives directives,
            FrameUpdateNotifier updateNotifier) {
    }
}
