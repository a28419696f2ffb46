/*
 * Stand-in for Minecraft's ClientLevel (not the game's code). Blocks come from a terrain that the
 * host supplies. Sky light is 15 above a column's top non-air block; below it each water block
 * takes one level away and a solid block cuts it to 0. There is no block light.
 */
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientLevel extends Level {
    private final BlockGetter terrain;
    private final Holder<Biome> biome;
    private final ClientChunkCache chunkSource;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final Map<Long, Integer> columnTops = new ConcurrentHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, BlockGetter terrain,
            Holder<Biome> biome, int chunkRadius) {
        super(dimension, dimensionType);
        this.terrain = terrain;
        this.biome = biome;
        this.chunkSource = new ClientChunkCache(this, chunkRadius);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return BlockState.AIR;
        return terrain.getBlockState(pos);
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return columnTop(x, z) + 1;
    }

    /** The y of the column's top non-air block, or one below the world for an empty column. */
    public int columnTop(int x, int z) {
        return columnTops.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> {
            int y = getMaxBuildHeight() - 1;
            while (y >= getMinBuildHeight() && getBlockState(new BlockPos(x, y, z)).isAir()) y--;
            return y;
        });
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK || !dimensionType().hasSkyLight()) return 0;
        int light = 15;
        for (int y = columnTop(pos.getX(), pos.getZ()); y >= pos.getY() && light > 0; y--) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            light = state.canOcclude() ? 0 : state.getFluidState().isEmpty() ? light : light - 1;
        }
        return light;
    }
}
