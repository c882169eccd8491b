// Stand-in for Minecraft 1.20.1's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** A chat text: its own text plus appended parts; getString() is the plain text of all of it. */
public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }
    MutableComponent m_6881_();
}
