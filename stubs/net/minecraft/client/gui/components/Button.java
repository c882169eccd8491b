// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button (with AbstractWidget's members): only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A labelled rectangle that runs its press action when pressed while active. */
public class Button {
    @FunctionalInterface
    public interface OnPress {
        /** onPress(button) */
        void m_93750_(Button button);
    }

    private final int x;
    private final int y;
    public int f_93618_; // width
    public int f_93619_; // height
    public boolean f_93623_ = true; // active
    private final Component message;
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
        this.onPress = onPress;
    }

    public Component m_6035_() { return message; } // getMessage
    public int m_252754_() { return x; } // getX
    public int m_252907_() { return y; } // getY

    /** onPress */
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    /** render: a bordered box with the label centred (greyed when inactive). */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        String text = message.getString();
        g.m_280056_(font, text, x + (f_93618_ - font.m_92895_(text)) / 2, y + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0, false);
    }
}
