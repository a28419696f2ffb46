/* Stand-in for Iris's ProgramSet (not the real library): the program arrays of one dimension. */
package net.irisshaders.iris.shaderpack.programs;

import java.util.Map;

import net.irisshaders.iris.shaderpack.loading.ProgramArrayId;

public class ProgramSet {
    private final Map<ProgramArrayId, ProgramSource[]> arrays;

    public ProgramSet(Map<ProgramArrayId, ProgramSource[]> arrays) {
        this.arrays = arrays;
    }

    public ProgramSource[] getComposite(ProgramArrayId id) {
        return arrays.get(id);
    }
}
