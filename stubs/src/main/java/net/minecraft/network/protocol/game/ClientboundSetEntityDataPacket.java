// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket): changed synced values of an entity.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> values) implements Packet<ClientGamePacketListener> {}
