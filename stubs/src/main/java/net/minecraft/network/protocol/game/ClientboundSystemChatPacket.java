// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundSystemChatPacket): a system message (overlay: action bar).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<ClientGamePacketListener> {}
