package com.seldevia.web.applet.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Graphical button that draws a raised border when the mouse is over it,
 * an inset border while it is pressed and no border otherwise.
 */
public class Graphical3DButton extends GraphicalButton
{
    /**
     * Button states. BUTTON_UP is set while hovering, BUTTON_DOWN while pressed and BUTTON_FLAT
     * outside; BUTTON_FLAT is the initial state.
     */
    public static final int BUTTON_UP = 1;
    public static final int BUTTON_DOWN = 2;
    public static final int BUTTON_FLAT = 3;

    //////////////////////////////////////////////////////////
    // Graphical3DButton public members
    //////////////////////////////////////////////////////////
    public Graphical3DButton(String label, Image image)
    {
        super(label, image);

        addMouseListener(new MouseEventHandler(this));
    }

    public int getButtonState()
    {
        return m_iButtonState;
    }

    /**
     * Repaints immediately so the border reflects the new state.
     */
    protected void setButtonState(int buttonState)
    {
        m_iButtonState = buttonState;
        repaint();
    }

    public void paint(Graphics g)
    {
        g.setFont(getFont());
        g.setColor(getForeground());

        // Paint the image
        paintImage(g);

        // Paint the border
        paintBorder(g);
    }

    protected void paintBorder(Graphics g)
    {
        int state = getButtonState();

        switch (state)
        {
        case BUTTON_DOWN:
            // Use inset borders
            drawBorder(g, false);
            break;
        case BUTTON_UP:
            // Use raised borders
            drawBorder(g, true);
            break;
        case BUTTON_FLAT:
            break;
        }

    }

    protected void paintImage(Graphics g)
    {
        if (getButtonState() == BUTTON_DOWN)
        {
            Dimension dimSize = getSize();
            int border = getBorder();
            // May return null, for example before the component is displayable; the code then
            // paints directly.
            Image image = getBackgroundImage(dimSize.width, dimSize.height);

            // Was the background image created?
            if (image != null)
            {
                // Use off-screen graphic context
                Graphics g2 = image.getGraphics();

                // Was graphic context obtained?
                if (g2 != null)
                {
                    // Clear and paint into background image
                    g2.clearRect(0, 0, dimSize.width, dimSize.height);
                    // Paints the normal button into the off-screen image so it can be drawn
                    // shifted.
                    super.paint(g2);

                    // Paint off-screen image to screen, shifted by the border size
                    g.drawImage(image, border, border, dimSize.width, dimSize.height, this);

                }
                else
                {
                    // Paint directly
                    super.paint(g);
                }
            }
            else
            {
                // Paint directly
                super.paint(g);
            }
        }
        else
        {
            // Use default button painting
            super.paint(g);
        }

    }

    /**
     * The image is reused until the component size changes, then recreated at the new size.
     */
    protected Image getBackgroundImage(int width, int height)
    {
        // Re-create background image as needed
        if (m_bgImage == null || width != m_bgImage.getWidth(this) || m_bgImage.getHeight(this) != height)
        {
            m_bgImage = createImage(width, height);
        }
        return m_bgImage;
    }

    private void drawBorder(Graphics g, boolean isUp)
    {
        Color oldColor = g.getColor();

        // Draw a simple three dimensional border
        g.setColor(Color.gray);

        Dimension dimSize = getSize();
        int left = 0;
        int top = 0;
        int width = dimSize.width;
        int height = dimSize.height;
        int border = getBorder();

        // Draw one nested rectangle per border pixel
        for (int i = 0; i < border; i++)
        {
            g.draw3DRect(left++, top++, width, height, isUp);
            width -= 2;
            height -= 2;
        }

        // Restores the caller's color so later drawing is unaffected.
        g.setColor(oldColor);
    }

    public int getBorder()
    {
        return m_iBorder;
    }

    /**
     * Takes effect on the next repaint; no repaint is triggered here.
     */
    public void setBorder(int border)
    {
        // Save the border size
        m_iBorder = border;
    }

    //////////////////////////////////////////////////////////
    // private members
    //////////////////////////////////////////////////////////

    private Image m_bgImage;
    private int m_iBorder = 2;
    private int m_iButtonState = BUTTON_FLAT;

    private static class MouseEventHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            button.setButtonState(BUTTON_DOWN);
        }

        public void mouseReleased(MouseEvent mouseevent)
        {
            // Only pop up if mouse is released over button
            if (button.contains(mouseevent.getX(), mouseevent.getY()))
            {
                button.setButtonState(BUTTON_UP);
            }
        }

        public void mouseExited(MouseEvent mouseevent)
        {
            button.setButtonState(BUTTON_FLAT);
        }

        public void mouseEntered(MouseEvent e)
        {
            button.setButtonState(BUTTON_UP);
        }

        private MouseEventHandler(Graphical3DButton graphical3dbutton) {
			button = graphical3dbutton;
		}

        private final Graphical3DButton button;
    }

}
