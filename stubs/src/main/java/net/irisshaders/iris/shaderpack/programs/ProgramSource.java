/* Stand-in for Iris's ProgramSource (not the real library): a program's fragment source, includes expanded. */
package net.irisshaders.iris.shaderpack.programs;

import java.util.Optional;

public class ProgramSource {
    private final String name;
    private final String fragmentSource;

    public ProgramSource(String name, String fragmentSource) {
        this.name = name;
        this.fragmentSource = fragmentSource;
    }

    public Optional<String> getFragmentSource() { return Optional.ofNullable(fragmentSource); }
}
