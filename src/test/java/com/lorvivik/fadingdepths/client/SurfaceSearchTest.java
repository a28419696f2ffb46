/*
 * Checks SurfaceSearch.find over made-up worlds given as SurfaceSearch.Access objects: open water,
 * water under a roof with an opening some columns away, and endless water that must exhaust the
 * search budget.
 */
package com.lorvivik.fadingdepths.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SurfaceSearchTest {
    /** Water up to y 10 everywhere; a roof at y 11 over x < roofEnd; all water when deep. */
    private static SurfaceSearch.Access world(int roofEnd, boolean endless) {
        return new SurfaceSearch.Access() {
            public boolean loaded(int x, int z) { return true; }
            public int maximumY() { return endless ? 100_000 : 64; }
            // Returns the top of the water block as y + 1, so the surface in the finite world sits
            // at 11.0.
            public double waterTop(int x, int y, int z) { return endless || y <= 10 ? y + 1.0 : Double.NaN; }
            public boolean covered(int x, int y, int z) { return x < roofEnd && y == 11; }
        };
    }

    @Test
    void openWaterFindsTheSurfaceAboveTheColumn() {
        SurfaceSearch.Surface surface = SurfaceSearch.find(world(0, false), 0, 2, 0, 1024, 3);
        assertTrue(surface.found());
        assertEquals(11.0, surface.height());
    }

    @Test
    void coveredWaterIsShelteredUnlessAnOpeningLiesWithinTheRadius() {
        // With the roof ending at x = 3, a last argument of 2 finds no opening while 3 finds one
        // at distance 3.
        SurfaceSearch.Surface sheltered = SurfaceSearch.find(world(3, false), 0, 2, 0, 1024, 2);
        assertFalse(sheltered.found());
        assertTrue(sheltered.sheltered());
        SurfaceSearch.Surface detour = SurfaceSearch.find(world(3, false), 0, 2, 0, 1024, 3);
        assertTrue(detour.found() && detour.sheltered());
        assertEquals(3, detour.openingDistance());
    }

    @Test
    void theSharedBudgetEndsAnEndlessScan() {
        // Even with 50,000 passed in, the scan over water up to y 100,000 stops and reports a
        // height of 4096.0.
        SurfaceSearch.Surface surface = SurfaceSearch.find(world(0, true), 0, 0, 0, 50_000, 0);
        assertFalse(surface.found() || surface.sheltered());
        assertEquals(4096.0, surface.height());
    }
}
