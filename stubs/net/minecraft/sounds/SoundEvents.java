// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod and the host's horse play.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent SHEEP_SHEAR = of("entity.sheep.shear");
    public static final SoundEvent HORSE_EAT = of("entity.horse.eat");
    public static final SoundEvent HORSE_STEP = of("entity.horse.step");
    public static final SoundEvent HORSE_STEP_WOOD = of("entity.horse.step_wood");
    public static final SoundEvent HORSE_STEP_BABY = of("entity.horse.step_baby");
    public static final SoundEvent HORSE_GALLOP = of("entity.horse.gallop");
    public static final SoundEvent HORSE_BREATHE = of("entity.horse.breathe");
    public static final SoundEvent HORSE_JUMP = of("entity.horse.jump");
    public static final SoundEvent HORSE_SADDLE = of("entity.horse.saddle");
    public static final SoundEvent HORSE_HURT = of("entity.horse.hurt");
    public static final SoundEvent HORSE_DEATH = of("entity.horse.death");

    /**
     * Builds an unregistered event, unlike Minecraft, which also registers each one in the sound
     * event registry.
     */
    private static SoundEvent of(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }
}
