// Stand-in for Minecraft's EntityRenderer: draws one kind of entity, its submits recorded.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    /** Host: one frame of the entity: its render state extracted at the partial tick, then submitted. */
    public abstract void submit(T entity, float partialTick, PoseStack poses, SubmitNodeCollector collector);
}
