// Stand-in for Minecraft 1.21.11 (net.minecraft.world.damagesource.DamageSources): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL, null, null);

    public DamageSource genericKill() { return genericKill; }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, attacker); }
}
