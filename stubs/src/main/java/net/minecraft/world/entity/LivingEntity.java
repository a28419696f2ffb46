/* Stand-in for Minecraft's LivingEntity (not the game's code): an entity with active effects. */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class LivingEntity extends Entity {
    private final Set<Holder<MobEffect>> effects = new HashSet<>();

    public LivingEntity(float eyeHeight) {
        super(eyeHeight);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.contains(effect); }
    public void addEffect(Holder<MobEffect> effect) { effects.add(effect); }
    public void removeAllEffects() { effects.clear(); }
}
