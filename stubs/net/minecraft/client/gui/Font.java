// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: only the members this mod calls.
package net.minecraft.client.gui;

/** A fixed-pitch font: every character is 6 px wide (GuiGraphics draws a 9 px line). */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** width(String) */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of {@code text} no wider than {@code maxWidth}. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH)));
    }
}
