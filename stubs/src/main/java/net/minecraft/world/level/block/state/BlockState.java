/* Stand-in for Minecraft's BlockState (not the game's code): air, a solid block or a fluid block. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    public static final BlockState AIR = new BlockState(false, FluidState.EMPTY);
    public static final BlockState STONE = new BlockState(true, FluidState.EMPTY);
    public static final BlockState WATER = new BlockState(false, FluidState.WATER);
    private final boolean solid;
    private final FluidState fluid;

    private BlockState(boolean solid, FluidState fluid) {
        this.solid = solid;
        this.fluid = fluid;
    }

    public boolean isAir() { return this == AIR; }
    public boolean canOcclude() { return solid; }
    public FluidState getFluidState() { return fluid; }
}
