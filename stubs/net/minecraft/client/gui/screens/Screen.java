// Stand-in for Minecraft's Screen: an open menu that takes the keys away from the game.
package net.minecraft.client.gui.screens;

public class Screen {}
