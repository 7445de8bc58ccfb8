// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundSoundPacket): a sound to play at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.network.protocol.Packet;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) implements Packet<ClientGamePacketListener> {}
