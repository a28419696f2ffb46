/*
 * Stand-in for Iris's ShaderPack (not the real library). It reads the pack's files below its
 * shaders/ folder; a dimension's programs come from world0, world-1 or world1 (Iris's default
 * folders), else from shaders/ itself. #include lines are expanded: "/x" from shaders/, other
 * paths from the including file's folder; a missing or repeated include is left out.
 */
package net.irisshaders.iris.shaderpack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.irisshaders.iris.shaderpack.loading.ProgramArrayId;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;
import net.irisshaders.iris.shaderpack.programs.ProgramSource;

public class ShaderPack {
    private static final Pattern INCLUDE = Pattern.compile("(?m)^[ \\t]*#include\\s+\"([^\"]+)\"[ \\t]*\\r?$");
    private final Map<String, byte[]> files;

    /** Files by their path below shaders/. */
    public ShaderPack(Map<String, byte[]> files) throws IOException {
        if (files.isEmpty()) throw new IOException("No shaders folder in the pack");
        this.files = files;
    }

    public ProgramSet getProgramSet(NamespacedId dimension) {
        String folder = switch (dimension.namespace() + ":" + dimension.name()) {
            case "minecraft:the_nether" -> "world-1/";
            case "minecraft:the_end" -> "world1/";
            default -> "world0/";
        };
        Map<ProgramArrayId, ProgramSource[]> arrays = new EnumMap<>(ProgramArrayId.class);
        for (ProgramArrayId id : ProgramArrayId.values()) {
            ProgramSource[] programs = new ProgramSource[100];
            for (int index = 0; index < programs.length; index++) {
                String name = id.getSourcePrefix() + (index == 0 ? "" : String.valueOf(index));
                String path = files.containsKey(folder + name + ".fsh") ? folder + name + ".fsh" : name + ".fsh";
                if (files.containsKey(path)) programs[index] = new ProgramSource(name, expand(path, new HashSet<>()));
            }
            arrays.put(id, programs);
        }
        return new ProgramSet(arrays);
    }

    private String expand(String path, Set<String> seen) {
        if (!seen.add(path) || !files.containsKey(path)) return "";
        String folder = path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
        Matcher include = INCLUDE.matcher(new String(files.get(path), StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder();
        while (include.find()) {
            String target = include.group(1);
            String resolved = java.nio.file.Path.of(target.startsWith("/") ? target.substring(1) : folder + target)
                    .normalize().toString().replace('\\', '/');
            include.appendReplacement(result, Matcher.quoteReplacement(expand(resolved, seen)));
        }
        include.appendTail(result);
        return result.toString();
    }
}
