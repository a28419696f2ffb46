/*
 * Locates the water surface above a point through the `Access` view of the world. It scans the
 * column upward until water ends: open air above means the surface is found, a cover means the
 * water is sheltered. For sheltered water it searches breadth-first over neighbouring water
 * columns out to `searchRadius`, looking for one whose scan reaches open air, and reports that
 * column's height and step distance. All scans in one `find` call share a single `Budget` of
 * position checks.
 */
package com.lorvivik.fadingdepths.client;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

public final class SurfaceSearch {
    /**
     * One unit per block scanned, plus one per neighbour column examined.
     */
    private static final int POSITION_BUDGET = 4096;
    private static final int[][] NEIGHBORS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private SurfaceSearch() {}

    /**
     * The short constructor sets `openingDistance` to 0 when found and −1 otherwise; `findOpening`
     * supplies the step count to a neighbouring opening.
     */
    public record Surface(double height, boolean found, boolean sheltered, int openingDistance) {
        public Surface(double height, boolean found, boolean sheltered) {
            this(height, found, sheltered, found ? 0 : -1);
        }
    }

    public interface Access {
        boolean loaded(int x, int z);
        int maximumY();
        double waterTop(int x, int y, int z);
        boolean covered(int x, int y, int z);
    }

    public static Surface find(Access access, int x, int startY, int z, int searchHeight, int searchRadius) {
        return find(access, x, startY, z, searchHeight, searchRadius, new Budget());
    }

    static Surface find(Access access, int x, int startY, int z, int searchHeight, int searchRadius, Budget budget) {
        Column center = scanColumn(access, x, startY, z, searchHeight, budget);
        // Returns directly when the surface is found, when the scan ended without a cover (all
        // water up to the cap, unloaded, or out of budget), or when the radius is 0.
        if (center.found() || !center.covered() || searchRadius <= 0) {
            return new Surface(center.height(), center.found(), center.covered());
        }
        return findOpening(access, x, startY, z, searchHeight, searchRadius, budget,
                new Surface(center.height(), false, true));
    }

    static Surface findOpening(Access access, int x, int startY, int z, int searchHeight, int searchRadius, Budget budget, Surface coveredCenter) {
        ArrayDeque<ColumnPosition> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        queue.add(new ColumnPosition(x, z, 0));
        visited.add(columnKey(x, z));

        // Breadth-first over four-way steps, so the first opening found is among the fewest steps
        // away. If the queue or budget runs out, the covered centre result is returned.
        while (!queue.isEmpty() && budget.remaining > 0) {
            ColumnPosition current = queue.removeFirst();
            // Columns already at the radius are not expanded further.
            if (current.distance() >= searchRadius) continue;
            for (int[] offset : NEIGHBORS) {
                int nextX = current.x() + offset[0];
                int nextZ = current.z() + offset[1];
                // Marking a column visited before the load check means unloaded columns are never
                // retried.
                if (!visited.add(columnKey(nextX, nextZ)) || !access.loaded(nextX, nextZ)) continue;
                if (!budget.take()) continue;
                // Only columns with water at the starting height are scanned or queued, so the
                // path stays within water at camera level.
                if (!Double.isFinite(access.waterTop(nextX, startY, nextZ))) continue;
                Column result = scanColumn(access, nextX, startY, nextZ, searchHeight, budget);
                if (result.found()) return new Surface(result.height(), true, true, current.distance() + 1);
                queue.addLast(new ColumnPosition(nextX, nextZ, current.distance() + 1));
            }
        }
        return coveredCenter;
    }

    private static Column scanColumn(Access access, int x, int startY, int z, int searchHeight, Budget budget) {
        // If no water block is met, the height stays at `startY`.
        double latest = startY;
        if (!access.loaded(x, z)) return new Column(latest, false, false);
        // Capped at both the world top and `startY` + `searchHeight`.
        int maximum = Math.min(access.maximumY(), startY + searchHeight);
        for (int y = startY; y <= maximum; y++) {
            if (!budget.take()) return new Column(latest, false, false);
            double waterTop = access.waterTop(x, y, z);
            if (Double.isFinite(waterTop)) {
                latest = waterTop;
                continue;
            }
            boolean covered = access.covered(x, y, z);
            // The first non-water block decides the result: covered means sheltered, otherwise the
            // surface is found at the last water top.
            return new Column(latest, !covered, covered);
        }
        return new Column(latest, false, false);
    }

    private static long columnKey(int x, int z) {
        // `x` goes in the high 32 bits and `z` in the low 32. The mask keeps a negative `z` (for
        // example −1 becomes 0xFFFFFFFF) from sign-extending over `x`.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    static final class Budget {
        private int remaining = POSITION_BUDGET;
        /**
         * Post-decrement: succeeds 4096 times, then fails, with `remaining` going negative.
         */
        boolean take() { return remaining-- > 0; }
    }

    private record Column(double height, boolean found, boolean covered) {}
    private record ColumnPosition(int x, int z, int distance) {}
}
