// Stand-in for Minecraft's Options: the movement keys.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping(), keyDown = new KeyMapping(), keyJump = new KeyMapping();
}
