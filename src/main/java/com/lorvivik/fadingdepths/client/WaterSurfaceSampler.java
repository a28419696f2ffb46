/*
 * Tracks, for the camera's block, the water surface height above it, the distance to a skylight
 * opening and the skylight at the eye. A stationary camera triggers a rescan at most once per 200
 * ms. Each rescan reads the active depth settings and wraps the client level in LoadedWater. It
 * then passes both, with one shared Budget, to SurfaceSearch.find. A sheltered result gets a
 * fallback height from the world-surface heightmap, from an opening remembered within 32 blocks,
 * or from ocean sea level, and a findOpening pass may then refine the opening distance. reset
 * clears the cache and the remembered opening.
 */
package com.lorvivik.fadingdepths.client;

import com.lorvivik.fadingdepths.config.DepthConfig;
import com.lorvivik.fadingdepths.config.DepthSettings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/** Caches the real water surface and current skylight access at the eye. */
public final class WaterSurfaceSampler {
    /**
     * Because sample compares now against now plus this value, callers must pass a nanosecond
     * clock; 200 ms allows about five rescans per second.
     */
    private static final long CACHE_NANOS = 200_000_000L;

    private ClientLevel cachedLevel;
    private BlockPos cachedPosition;
    private long nextScan;
    private SurfaceSearch.Surface cachedSurface;
    private int eyeSky;
    private double referenceHeight;
    private int openingDistance;
    private BlockPos lastOpenPosition;
    private double lastOpenHeight;

    public int openingDistance() { return openingDistance; }
    public int eyeSky() { return eyeSky; }
    public double referenceHeight() { return referenceHeight; }

    public SurfaceSearch.Surface sample(ClientLevel level, Vec3 eye, long now) {
        BlockPos camera = BlockPos.containing(eye);
        // A cache hit needs the same level instance (reference equality) and the same block
        // position, so moving inside one block keeps the cached result.
        boolean unchanged = level == cachedLevel && camera.equals(cachedPosition);
        if (unchanged && now < nextScan && cachedSurface != null) return cachedSurface;

        cachedLevel = level;
        cachedPosition = camera;
        // The deadline is set before scanning, so every rescan starts a fresh 200 ms window.
        nextScan = now + CACHE_NANOS;

        DepthSettings cfg = DepthConfig.active();
        boolean stable = cfg.STABLE_SURFACE.get();
        int radius = cfg.SURFACE_RADIUS.get();
        LoadedWater access = new LoadedWater(level);
        SurfaceSearch.Budget budget = new SurfaceSearch.Budget();
        // With stable sampling off, find gets radius 0 and the configured radius is kept for the
        // optional findOpening pass below; both searches draw from the same Budget.
        cachedSurface = SurfaceSearch.find(access, camera.getX(), camera.getY(), camera.getZ(),
                cfg.SCAN_LIMIT.get(), stable ? radius : 0, budget);
        openingDistance = cachedSurface.openingDistance();
        referenceHeight = cachedSurface.height();
        // eyeSky stays 0 unless the search reports the eye as sheltered.
        eyeSky = 0;
        if (cachedSurface.sheltered()) eyeSky = access.skyLight(camera, false);

        if (cachedSurface.found()) {
            // Only an actual opening is remembered.
            lastOpenPosition = camera;
            lastOpenHeight = referenceHeight;
        } else if (cachedSurface.sheltered()) {
            // Estimate the outside surface from the column top, a recent opening, or ocean sea level.
            int roof = level.getHeight(Heightmap.Types.WORLD_SURFACE, camera.getX(), camera.getZ()) - 1;
            // The heightmap minus 1 is the topmost non-air block in the column; it is probed only
            // if at or above the eye, e.g. a water roof at y=62 gives 62 plus its fluid height,
            // and a non-water roof gives NaN.
            double overhead = roof >= camera.getY() ? access.waterTop(camera.getX(), roof, camera.getZ()) : Double.NaN;
            if (!Double.isFinite(overhead) && lastOpenPosition != null
                    && lastOpenPosition.distSqr(camera) <= 1024.0) overhead = lastOpenHeight;
            if (!Double.isFinite(overhead) && level.getBiome(camera).is(BiomeTags.IS_OCEAN)) {
                overhead = level.getSeaLevel();
            }
            // Fallbacks can only raise referenceHeight above the searched height, never lower it.
            if (Double.isFinite(overhead)) referenceHeight = Math.max(referenceHeight, overhead);
        }

        // Refinement runs only when stable sampling is off with a nonzero radius, the eye is
        // sheltered with skylight below 8, darkening is on, and the eye is more than 7 blocks
        // below referenceHeight but less than max(startDepth + 1, darkDepth); with defaults 10 and
        // 30 that is 7 to 30 blocks. Only openingDistance changes; the returned surface is still
        // the first result.
        if (!stable && radius > 0 && cachedSurface.sheltered() && eyeSky < 8
                && cfg.DARKEN_COVERED_WATER.get()
                && referenceHeight - eye.y > 7.0 && referenceHeight - eye.y < Math.max(cfg.START_DEPTH.get() + 1.0, cfg.DARK_DEPTH.get()))
            openingDistance = SurfaceSearch.findOpening(access, camera.getX(), camera.getY(), camera.getZ(),
                    cfg.SCAN_LIMIT.get(), radius, budget, cachedSurface).openingDistance();
        return cachedSurface;
    }

    public void reset() {
        // eyeSky, referenceHeight and openingDistance keep their last values until the next sample
        // recomputes them.
        lastOpenPosition = null;
        cachedLevel = null;
        cachedPosition = null;
        cachedSurface = null;
        nextScan = 0L;
    }

    /**
     * Uses one mutable cursor, so each call overwrites the position of the previous one; sample
     * builds a new instance per rescan.
     */
    private static final class LoadedWater implements SurfaceSearch.Access {
        private final ClientLevel level;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        LoadedWater(ClientLevel level) {
            this.level = level;
        }

        @Override
        public boolean loaded(int x, int z) {
            // Shifting right by 4 floors toward negative infinity, so x=-1 maps to chunk -1 and
            // x=17 to chunk 1.
            return level.getChunkSource().hasChunk(x >> 4, z >> 4);
        }

        @Override
        public int maximumY() {
            // Subtracting 1 turns the exclusive build height into the highest usable block y.
            return level.getMaxBuildHeight() - 1;
        }

        @Override
        public double waterTop(int x, int y, int z) {
            cursor.set(x, y, z);
            FluidState fluid = level.getFluidState(cursor);
            // Returns an absolute top y, or NaN for anything but water, including lava; callers
            // test the result with Double.isFinite.
            return fluid.is(FluidTags.WATER) ? y + fluid.getHeight(level, cursor) : Double.NaN;
        }

        /**
         * Trusts the synced sky brightness except at its extremes. An unloaded chunk gives 0, a
         * position at or above the column's lowest skylight source gives 15, a synced 0 below that
         * stays 0, and a synced 15 below it falls through to the section's stored value.
         */
        private int skyLight(BlockPos position, boolean waterSurface) {
            int synced = level.getBrightness(LightLayer.SKY, position);
            if (synced == 15 || (waterSurface && synced == 0 && level.dimensionType().hasSkyLight())) {
                // Cross-check against the chunk's skylight sources and the section's light data.
                int sectionX = SectionPos.sectionRelative(position.getX());
                int sectionZ = SectionPos.sectionRelative(position.getZ());
                LevelChunk loadedChunk = level.getChunkSource().getChunkNow(position.getX() >> 4, position.getZ() >> 4);
                if (loadedChunk == null) return 0;
                if (position.getY() >= loadedChunk.getSkyLightSources()
                        .getLowestSourceY(sectionX, sectionZ)) return 15;
                // Only a synced 0 can reach this line when waterSurface is true, so such a value
                // is accepted once the source check fails.
                if (synced == 0) return 0;
                SectionPos section = SectionPos.of(position);
                LevelLightEngine engine = level.getLightEngine();
                DataLayer data = engine.getLayerListener(LightLayer.SKY).getDataLayerData(section);
                if (data != null) {
                    return data.get(sectionX, SectionPos.sectionRelative(position.getY()), sectionZ);
                }
                // Without section data, keep the sampled light only if lighting is on for the section.
                return engine.lightOnInSection(section) ? synced : 0;
            }
            return synced;
        }

        @Override
        public boolean covered(int x, int y, int z) {
            cursor.set(x, y, z);
            // Occluding blocks or anything short of full skylight count as cover.
            return level.getBlockState(cursor).canOcclude()
                    || skyLight(cursor, true) < 15;
        }
    }
}
