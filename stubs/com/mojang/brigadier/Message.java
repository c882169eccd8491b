// Stand-in for Brigadier's com.mojang.brigadier.Message: only the members this mod calls.
package com.mojang.brigadier;

/** A text an exception or a suggestion carries. */
@FunctionalInterface
public interface Message {
    String getString();
}
