package com.zenritra.palm.awt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A {@link Panel} drawn with an etched border that carries a title in its top
 * edge.
 */
public class BorderPanel extends Panel {

    Insets margins;

    String title;

    /**
     * @param top
     *            inner margin below the border's top edge
     * @param left
     *            inner margin beside the border's left edge
     * @param bottom
     *            inner margin above the border's bottom edge
     * @param right
     *            inner margin beside the border's right edge
     * @param title
     *            text shown in the border's top edge
     */
    public BorderPanel(int top, int left, int bottom, int right, String title) {
        margins = new Insets(top, left, bottom, right);
        this.title = title;
    }

    // height of the title's text
    int titleHeight() {
        // Falls back to 12 when no font is set yet, so getInsets can be asked before the panel has
        // a font.
        return getFont() == null ? 12 : getFontMetrics(getFont()).getHeight();
    }

    public Insets getInsets() {
        // The top inset holds the whole title line plus the margin. The 4 on the other sides
        // clears the two one-pixel border lines drawn at offsets 1 and 2.
        return new Insets(titleHeight() + margins.top, 4 + margins.left,
                4 + margins.bottom, 4 + margins.right);
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        // The top edge of the border runs through the middle of the title line. For example, a
        // line height of 16 puts the edge at y = 8.
        int y = fm.getHeight() / 2;
        int w = getWidth() - 1;
        int h = getHeight() - 1;
        g.setColor(Color.gray);
        // A gray rectangle with a white one offset by a pixel gives the etched look. Both use the
        // same size, so the white one ends one pixel further right and lower.
        g.drawRect(1, y, w - 2, h - y - 1);
        g.setColor(Color.white);
        g.drawRect(2, y + 1, w - 2, h - y - 1);
        // clear the border behind the title, then draw the title
        g.setColor(getBackground());
        // Starts 3 px left of the text at x = 11. The extra 6 px leaves 3 px of cleared border on
        // each side of the title.
        g.fillRect(8, 0, fm.stringWidth(title) + 6, fm.getHeight());
        g.setColor(getForeground());
        g.drawString(title, 11, fm.getAscent());
        // Children paint last, over the border and title.
        super.paint(g);
    }
}
