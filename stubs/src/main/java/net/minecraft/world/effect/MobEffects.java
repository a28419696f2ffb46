/* Stand-in for Minecraft's MobEffects (not the game's code). */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> NIGHT_VISION = Holder.direct(new MobEffect("night_vision"));
    public static final Holder<MobEffect> CONDUIT_POWER = Holder.direct(new MobEffect("conduit_power"));

    private MobEffects() {}
}
