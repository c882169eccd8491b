// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/** A chat text: its own text plus appended parts; getString() is the plain text of all of it. */
public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
    /** translatable: without language files the key itself is the text. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    List<Component> m_7360_();
    MutableComponent m_6881_();
}
