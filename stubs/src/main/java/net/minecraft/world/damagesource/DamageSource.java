// Stand-in for Minecraft 1.21.11 (net.minecraft.world.damagesource.DamageSource): a damage kind plus who caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity causingEntity;

    /**
     * directEntity is dropped here, unlike the game, which keeps it for getDirectEntity.
     */
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return type == key; }
    public String getMsgId() { return type.identifier().getPath(); }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
