// Stand-in for Minecraft 1.21.11 (net.minecraft.world.damagesource.DamageSources): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC, null, null);
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL, null, null);
    private final DamageSource fellOutOfWorld = new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null, null);

    public DamageSource generic() { return generic; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, attacker); }
}
