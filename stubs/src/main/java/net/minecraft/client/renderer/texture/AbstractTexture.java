// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.texture.AbstractTexture): a texture known to the TextureManager.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean closed;

    @Override
    public void close() { closed = true; }
}
