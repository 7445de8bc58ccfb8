// Stand-in for Minecraft 1.21.11 (net.minecraft.network.protocol.game.ClientboundAddEntityPacket): a newly tracked entity with all its synced values.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.network.protocol.Packet;

public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z, float yRot, float xRot,
                                         List<SynchedEntityData.DataValue<?>> data) implements Packet<ClientGamePacketListener> {}
