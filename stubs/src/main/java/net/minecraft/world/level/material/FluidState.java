/*
 * Stand-in for Minecraft's FluidState (not the game's code): a source block of a fluid. Its
 * surface sits at 8/9 of the block, or at the top when the same fluid lies above, as in the game.
 */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY);
    public static final FluidState WATER = new FluidState(Fluids.WATER);
    private final Fluid fluid;

    private FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return level.getFluidState(pos.above()).fluid == fluid ? 1.0F : 8.0F / 9.0F;
    }
}
