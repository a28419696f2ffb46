/* Stand-in for Minecraft's Entity (not the game's code): a position and an eye height. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final float eyeHeight;

    public Entity(float eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() { return position; }
    public float getEyeHeight() { return eyeHeight; }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(position.x, position.y + eyeHeight, position.z);
    }
}
