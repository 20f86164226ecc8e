// Stand-in for Minecraft's TicketType: a reason for keeping chunks loaded; a ticket lasts its timeout in ticks (0: until removed).
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {}
