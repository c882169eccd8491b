// Stand-in for Minecraft 1.20.1's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** A chat text: its own text plus appended parts; getString() is the plain text of all of it. */
public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
    /** translatable: without language files the key itself is the text. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }
    MutableComponent m_6881_();
}
