/* Stand-in for FML's FMLEnvironment (not the real library): the stand-in host is the physical client. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
