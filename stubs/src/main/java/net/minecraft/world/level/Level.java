/* Stand-in for Minecraft's Level (not the game's code): a dimension's id and type. */
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements BlockGetter {
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    public static ResourceKey<Level> key(String id) {
        return ResourceKey.create(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.parse(id));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    /**
     * Fixed overworld bounds for every dimension; the game reads them from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public int getSeaLevel() { return 63; }
}
