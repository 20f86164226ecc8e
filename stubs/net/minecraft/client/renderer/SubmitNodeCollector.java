// Stand-in for Minecraft's SubmitNodeCollector: collects what a frame submits, recorded as lines of text.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records each submit as a line of text instead of queuing it for drawing; the light, overlay and
 * sprite arguments are ignored, where the game's collector uses them.
 */
public class SubmitNodeCollector {
    private final List<String> lines = new ArrayList<>();

    public void submitModelPart(ModelPart part, PoseStack poses, RenderType type, int light, int overlay, Object sprite) {
        record(poses, "part " + part + " " + type, "");
    }

    public void submitModelPart(ModelPart part, PoseStack poses, RenderType type, int light, int overlay, Object sprite,
            int color, int outlineColor) {
        record(poses, "part " + part + " " + type, String.format(Locale.ROOT, " color #%08X", color));
    }

    /** Host: a submit recorded as what it is, where the pose puts it, then any detail. */
    public void record(PoseStack poses, String what, String detail) { lines.add(what + where(poses) + detail); }

    /** Host: the lines recorded so far. */
    public List<String> lines() { return lines; }

    private static String where(PoseStack poses) {
        Matrix4f pose = poses.pose();
        Vector3f at = pose.getTranslation(new Vector3f());
        Vector3f scale = pose.getScale(new Vector3f());
        String text = at.lengthSquared() < 1e-8F ? "" : String.format(Locale.ROOT, " at %.2f,%.2f,%.2f", at.x, at.y, at.z);
        if (Math.abs(scale.x - 1) > 1e-3F || Math.abs(scale.y - 1) > 1e-3F || Math.abs(scale.z - 1) > 1e-3F) {
            text += Math.abs(scale.x - scale.y) < 1e-3F && Math.abs(scale.y - scale.z) < 1e-3F ? String.format(Locale.ROOT, " scale %.2f", scale.y)
                    : String.format(Locale.ROOT, " scale %.2f,%.2f,%.2f", scale.x, scale.y, scale.z);
        }
        return text;
    }
}
