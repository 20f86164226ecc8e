// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    /** The stand-in has no skin server: every player wears the default wide skin. */
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);

    protected AbstractClientPlayer(ClientLevel level) { super(level); }

    public PlayerSkin getSkin() { return DEFAULT_SKIN; }

    /** The default skin options show every layer. */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }
}
