// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (the real one can't be had here).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;

public class EntityType<T> {
    private final MobCategory category;
    private final boolean canSummon;

    public EntityType(MobCategory category, boolean canSummon) {
        this.category = category;
        this.canSummon = canSummon;
    }

    // getCategory
    public MobCategory m_20674_() {
        return category;
    }

    // canSummon
    public boolean m_20654_() {
        return canSummon;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.m_7981_(this));
    }
}
