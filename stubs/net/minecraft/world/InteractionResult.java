// Stand-in for Minecraft's InteractionResult: how a use or interaction went.
package net.minecraft.world;

public enum InteractionResult {
    PASS, FAIL, SUCCESS, SUCCESS_SERVER, CONSUME;

    public boolean consumesAction() { return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME; }
}
