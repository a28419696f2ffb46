/* Stand-in for Minecraft's Camera (not the game's code): sits at the focused entity's eyes. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.position = entity.getEyePosition(partialTick);
    }

    public boolean isInitialized() { return initialized; }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }

    /** Water counts when the eye is below the water surface of its block. */
    public FogType getFluidInCamera() {
        if (!initialized) return FogType.NONE;
        BlockPos pos = BlockPos.containing(position);
        FluidState fluid = level.getFluidState(pos);
        return !fluid.isEmpty() && position.y < pos.getY() + fluid.getHeight(level, pos) ? FogType.WATER : FogType.NONE;
    }
}
