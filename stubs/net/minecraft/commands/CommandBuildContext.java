// Stand-in for Minecraft's CommandBuildContext: what command registration is given to look registries up (unused here).
package net.minecraft.commands;

public class CommandBuildContext {}
