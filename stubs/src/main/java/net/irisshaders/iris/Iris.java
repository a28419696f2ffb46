/*
 * Stand-in for Iris (not the real library): selects a pack from shaderpacks/ (a folder or a .zip),
 * reads its shaders/ files and registers the common uniforms of its programs once loaded.
 */
package net.irisshaders.iris;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.irisshaders.iris.gl.uniform.FloatSupplier;
import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.uniforms.CommonUniforms;
import net.irisshaders.iris.uniforms.FrameUpdateNotifier;

public final class Iris {
    private static String currentPackName;
    private static ShaderPack currentPack;
    private static NamespacedId currentDimension;
    private static Map<String, FloatSupplier> uniforms = Map.of();

    private Iris() {}

    public static String getCurrentPackName() { return currentPackName; }
    public static Optional<ShaderPack> getCurrentPack() { return Optional.ofNullable(currentPack); }
    public static NamespacedId getCurrentDimension() { return currentDimension; }
    public static void setCurrentDimension(NamespacedId dimension) { currentDimension = dimension; }
    public static Map<String, FloatSupplier> getRegisteredFloatUniforms() { return uniforms; }

    /** A null name turns shaders off. */
    public static void loadShaderpack(Path shaderpacks, String name) throws IOException {
        currentPack = null;
        currentPackName = null;
        uniforms = Map.of();
        if (name == null) return;
        Path pack = shaderpacks.resolve(name);
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (Files.isDirectory(pack, LinkOption.NOFOLLOW_LINKS)) {
            try (Stream<Path> paths = Files.walk(pack)) {
                for (Iterator<Path> iterator = paths.iterator(); iterator.hasNext(); ) {
                    Path path = iterator.next();
                    if (Files.isRegularFile(path)) files.put(pack.relativize(path).toString().replace('\\', '/'), Files.readAllBytes(path));
                }
            }
        } else {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(pack))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (!entry.isDirectory()) files.put(entry.getName(), zip.readAllBytes());
                }
            }
        }
        Map<String, byte[]> shaders = new LinkedHashMap<>();
        files.forEach((path, bytes) -> {
            int start = path.startsWith("shaders/") ? 0 : path.indexOf("/shaders/") + 1;
            if (start >= 0 && path.startsWith("shaders/", start)) shaders.put(path.substring(start + "shaders/".length()), bytes);
        });
        currentPack = new ShaderPack(shaders);
        currentPackName = name;
        Map<String, FloatSupplier> registered = new LinkedHashMap<>();
        UniformHolder holder = new UniformHolder() {
            @Override
            public UniformHolder uniform1f(net.irisshaders.iris.gl.uniform.UniformUpdateFrequency frequency, String uniform, FloatSupplier value) {
                registered.put(uniform, value);
                return this;
            }
        };
        // The stub's CommonUniforms registers nothing, so only uniforms added by mixins end up
        // here; Iris's own registers many.
        CommonUniforms.addNonDynamicUniforms(holder, new IdMap(), new PackDirectives(), new FrameUpdateNotifier());
        uniforms = registered;
    }
}
