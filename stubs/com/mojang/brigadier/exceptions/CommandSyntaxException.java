// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: only the members this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command line that could not be parsed; the message says where. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** Stand-in constructor (the real one takes an exception type): the failure at the reader's cursor. */
    public CommandSyntaxException(Message message, StringReader at) {
        super(message.getString(), null, false, false);
        this.input = at.getString();
        this.cursor = at.getCursor();
    }

    public int getCursor() { return cursor; }

    /** The text, the position and up to ten characters before it. */
    @Override
    public String getMessage() {
        // Unlike Brigadier, the cursor is not clamped to the input length.
        int from = Math.max(0, cursor - 10);
        return super.getMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, cursor) + "<--[HERE]";
    }
}
