// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: only the members this mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws into an image in GUI pixels (the image may be a whole multiple of the GUI size). */
public class GuiGraphics {
    private final Graphics2D g;

    public GuiGraphics(BufferedImage image, int scale) {
        this.g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    /** fill(x1, y1, x2, y2, argb): blends the colour over the rectangle. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawString(font, text, x, y, rgb, shadow): a colour without alpha is opaque (no shadow is drawn); returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        g.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        g.drawString(text, x, y + 7);
        return x + font.m_92895_(text);
    }
}
