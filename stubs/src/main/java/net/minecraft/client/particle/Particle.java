// Stand-in for Minecraft 1.21.11 (net.minecraft.client.particle.Particle): a ticking point with velocity, gravity and friction.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    protected final RandomSource random = RandomSource.create();
    protected int age, lifetime;
    protected float gravity, friction = 0.98F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    /** What ParticleEngine counts this particle as. */
    String label;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /** Moves by the delta; with physics, a point that would enter a solid block stops at its face. */
    public void move(double dx, double dy, double dz) {
        if (!hasPhysics) {
            setPos(x + dx, y + dy, z + dz);
            return;
        }
        onGround = false;
        // Collision tests a single point against whole blocks in this stub, while Minecraft
        // collides the particle's box with block shapes, so slabs and other partial blocks act as
        // full cubes here.
        if (dy != 0 && solid(x, y + dy, z)) {
            onGround = dy < 0;
            dy = dy < 0 ? Mth.floor(y + dy) + 1.0 - y : Mth.floor(y + dy) - 1.0E-4 - y;
            yd = 0;
        }
        if (dx != 0 && solid(x + dx, y + dy, z)) dx = xd = 0;
        if (dz != 0 && solid(x + dx, y + dy, z + dz)) dz = zd = 0;
        setPos(x + dx, y + dy, z + dz);
    }

    private boolean solid(double px, double py, double pz) {
        return level.getBlockState(BlockPos.containing(px, py, pz)).blocksMotion();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    protected int getLightColor(float partialTick) {
        return LightCoordsUtil.getLightCoords(level, BlockPos.containing(x, y, z));
    }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%s at (%.2f, %.2f, %.2f) age %d/%d", label, x, y, z, age, lifetime); }
}
