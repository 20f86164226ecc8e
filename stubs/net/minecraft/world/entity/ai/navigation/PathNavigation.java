// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line to a target, hopping up single blocks.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speedModifier;
    private int stuckTicks;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always returns true, even for an unreachable spot, whereas Minecraft's navigation returns
     * false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        stuckTicks = 0;
        return true;
    }

    public boolean isDone() { return target == null; }

    public void stop() {
        target = null;
        mob.zza = 0;
        mob.setSpeed(0);
    }

    public void tick() {
        if (target == null) return;
        double dx = target.x() - mob.getX(), dz = target.z() - mob.getZ();
        if (dx * dx + dz * dz < 1.0 || stuckTicks > 60) {
            stop();
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.setYRot(mob.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYRot()), -30.0F, 30.0F));
        mob.setYBodyRot(mob.getYRot());
        mob.setSpeed((float) (speedModifier * mob.getMovementSpeed()));
        mob.zza = 1.0F;
        boolean blocked = mob.horizontalCollision && mob.onGround();
        mob.setJumping(blocked);
        stuckTicks = blocked ? stuckTicks + 1 : 0;
    }
}
