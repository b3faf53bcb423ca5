package com.seldevia.web.applet.control;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The BrandedGraphicalButton is a GraphicalButton that allows the use
 * of graphic symbols that hang off the ends of a tiled
 * background image.  The size of the label text string determines the
 * width covered by the background image tiles.  The two symbols
 * are drawn immediately adjacent to the background image, and do
 * not stretch or deform.  Heights of the background image and leader
 * symbols can differ, but the background image must be no shorter
 * than either of them.
 */
public class BrandedGraphicalButton extends GraphicalButton
{
    private Image m_leftImage;
    private Image m_rightImage;

    //////////////////////////////////////////////////////////
    // BrandedGraphicalButton public members
    //////////////////////////////////////////////////////////

    public BrandedGraphicalButton(String label, Image bgImage, Image leftImage, Image rightImage)
    {
        super(label, bgImage);

        setLeftImage(leftImage);
        setRightImage(rightImage);

        addMouseListener(new MouseEventHandler(this));
    }

    public Image getLeftImage()
    {
        return m_leftImage;
    }

    /**
     * prepareImage starts loading with this button as observer, so it repaints as image data
     * arrives.
     */
    private void setLeftImage(Image leftImage)
    {
        m_leftImage = leftImage;
        prepareImage(leftImage, this);
    }

    public Image getRightImage()
    {
        return m_rightImage;
    }

    private void setRightImage(Image rightImage)
    {
        m_rightImage = rightImage;
        prepareImage(rightImage, this);
    }

    public void paint(Graphics g)
    {
        g.setFont(getFont());
        g.setColor(getForeground());

        Dimension dimSize = getSize();
        int sizeWidth = dimSize.width;
        int sizeHeight = dimSize.height;

        Image bgImage = getImage();
        Image ltImage = getLeftImage();
        Image rtImage = getRightImage();

        // Get width and height of components
        int ltImageWidth = getImageWidth(ltImage);
        int rtImageWidth = getImageWidth(rtImage);
        int bgImageWidth = getImageWidth(bgImage);
        int ltImageHeight = getImageHeight(ltImage);
        int bgImageHeight = getImageHeight(bgImage);

        // Get interior position offset of control
        int startX = (sizeWidth - getPreferredWidth()) / 2;
        int startY = (sizeHeight - bgImageHeight) / 2;
        int indexX = 0;

        indexX += startX;

        // Draw left image
        //
        g.drawImage(ltImage, indexX, (sizeHeight - ltImageHeight) / 2, this);
        indexX += ltImageWidth;

        // Draw background image tiles across the label text width;
        // the last tile is clipped to the remaining width.
        //
        FontMetrics fontMetr = g.getFontMetrics();
        int textWidth = getLabelTextWidth(fontMetr);


        // Rounds up so partial tiles are counted, e.g. textWidth 50 and bgImageWidth 20 give
        // (50+19)/20 = 3 tiles. A zero background width throws ArithmeticException here.
        int numTiles = (textWidth + bgImageWidth - 1) / bgImageWidth;
        for(int i = 0 ; i < numTiles ; i++)
        {
            int tileRelativeStartX = i * bgImageWidth;

            // The last tile is clipped, e.g. 50 - 40 = 10 pixels wide instead of 20.
            int tileWidth = Math.min(bgImageWidth, textWidth - tileRelativeStartX);

            g.drawImage(bgImage, indexX + tileRelativeStartX, startY, tileWidth,
                        bgImageHeight, this);
        }
        indexX += textWidth;

        // Draw right image
        //
        g.drawImage(rtImage, indexX, startY, this);
        indexX += rtImageWidth;


        // Draw text
        //
        int topMargin = (bgImageHeight - fontMetr.getHeight()) / 2;
        // Starts the text where the first tile starts, so tiles and text span the same width.
        g.drawString(getLabel(), ltImageWidth + startX, fontMetr.getAscent() + topMargin + startY);
    }

    //////////////////////////////////////////////////////////
    //private members
    //////////////////////////////////////////////////////////

    private static class MouseEventHandler extends MouseAdapter
    {
        public void mouseExited(MouseEvent e)
        {
            // Null when no mouseEntered has been seen yet, so there is no cursor to restore.
            if(m_oldCursor != null)
                button.setCursor(m_oldCursor);
        }

        public void mouseEntered(MouseEvent e)
        {
            // Saves the current cursor so mouseExited can put it back.
            m_oldCursor = button.getCursor();
            button.setCursor(Cursor.getPredefinedCursor(12));
        }

        private MouseEventHandler(BrandedGraphicalButton b) {
			button = b;
		}

        Cursor m_oldCursor;
        private final BrandedGraphicalButton button;
    }

    /**
     * Computed once on first use; -1 marks the value as not yet computed.
     */
    protected int getPreferredWidth()
    {
        if(m_preferredWidth == -1)
            initPreferredWidth();
        return m_preferredWidth;
    }

    private void initPreferredWidth()
    {
        FontMetrics fontMetr = getFontMetrics(getFont());

        int textWidth = getLabelTextWidth(fontMetr);
        int ltImageWidth = getImageWidth(getLeftImage());
        int rtImageWidth = getImageWidth(getRightImage());

        m_preferredWidth = ltImageWidth + textWidth + rtImageWidth;
    }

    private int m_preferredWidth = -1;
}
