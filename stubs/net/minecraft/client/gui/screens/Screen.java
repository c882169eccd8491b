// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/** A full-window GUI: its size, its font and the widgets its init adds. */
public abstract class Screen {
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    private final List<Button> children = new ArrayList<>();

    /** The title is for narration, which the stand-in has none of. */
    protected Screen(Component title) {
    }

    /** init(minecraft, width, height): takes the window size, then lays the widgets out. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        children.clear();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends Button> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** children: the widgets, in the order init added them. */
    public List<Button> m_6702_() {
        return children;
    }

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        for (Button b : children) b.m_88315_(g, mouseX, mouseY, partial);
    }

    /** renderBackground: dims what is behind the screen. */
    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }
}
