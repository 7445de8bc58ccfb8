// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.SubmitNodeCollector): where renderers submit what a frame draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

public interface SubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light, int overlay,
                         int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor);

    void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor);

    /** A name tag half a block above {@code attachment} (entity-relative), facing the camera. */
    void submitNameTag(PoseStack pose, @Nullable Vec3 attachment, int yOffset, Component name, boolean seeThrough,
                       int light, double distanceToCameraSq, CameraRenderState camera);

    /** Stand-in for the item model path: one stack of {@code count} of {@code item}. */
    void submitItem(PoseStack pose, Identifier item, int count, int light);
}
