/* Stand-in for Iris's ProgramArrayId (not the real library): program arrays by file prefix. */
package net.irisshaders.iris.shaderpack.loading;

public enum ProgramArrayId {
    Deferred("deferred"), Composite("composite");

    private final String prefix;

    ProgramArrayId(String prefix) {
        this.prefix = prefix;
    }

    public String getSourcePrefix() {
        return prefix;
    }
}
