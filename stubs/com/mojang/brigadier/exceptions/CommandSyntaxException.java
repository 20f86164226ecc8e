// Stand-in for Brigadier's CommandSyntaxException: a command failure with its message and, when parsing failed, where.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The command line, or null when the failure did not come from parsing it. */
    public String getInput() { return input; }

    public int getCursor() { return cursor; }
}
