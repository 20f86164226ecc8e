// Stand-in for Minecraft's Animal: love mode and breeding with a partner of the same kind.
package net.minecraft.world.entity.animal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    public boolean canFallInLove() { return inLove <= 0; }

    public void setInLove(Player player) {
        inLove = 600;
        if (level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.HEART, getX(), getY() + 1, getZ(), 7, 0.5, 0.5, 0.5, 0);
    }

    public boolean isInLove() { return inLove > 0; }

    public void resetLove() { inLove = 0; }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    @Override public void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        // The game also shows heart particles every few ticks while an animal is in love; this
        // stub does not.
        if (inLove > 0) inLove--;
    }

    /**
     * Unlike Minecraft, breeding here gives no experience orbs, statistics or advancement
     * triggers; it only ages both parents, clears their love and adds the child.
     */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        if (child == null) return;
        child.setAge(-24000);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntity(child);
    }

    /** Walks to a partner in love and breeds with it after a short while side by side. */
    protected class BreedGoal extends Goal {
        private Animal partner;
        private int loveTime;

        public BreedGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (!isInLove()) return false;
            List<? extends Animal> near = level().getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8),
                    other -> canMate(other) && other.canMate(Animal.this));
            partner = near.isEmpty() ? null : near.getFirst();
            return partner != null;
        }

        @Override public boolean canContinueToUse() { return partner.isAlive() && partner.isInLove() && loveTime < 60; }

        @Override public void stop() {
            partner = null;
            loveTime = 0;
        }

        @Override public void tick() {
            getNavigation().moveTo(partner.getX(), partner.getY(), partner.getZ(), 1.0);
            if (++loveTime >= 60 && distanceToSqr(partner) < 9.0) spawnChildFromBreeding((ServerLevel) level(), partner);
        }
    }
}
