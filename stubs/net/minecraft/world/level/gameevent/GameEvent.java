// Stand-in for Minecraft's GameEvent: a world event vibration listeners could hear.
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent SHEAR = new GameEvent("shear");
}
