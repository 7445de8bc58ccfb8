// Stand-in for Minecraft 1.21.11 (net.minecraft.world.damagesource.DamageType): a damage kind named by its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
