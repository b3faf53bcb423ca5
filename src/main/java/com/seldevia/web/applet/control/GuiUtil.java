/*
 * Static AWT drawing helpers: a rectangle intersection test that tolerates integer overflow, and
 * dashed lines made of alternating unit-length segments. drawDashedRect builds a dashed rectangle
 * from four such lines.
 */
package com.seldevia.web.applet.control;

import java.awt.Graphics;
import java.awt.Rectangle;

public class GuiUtil
{
    public static final boolean rectangleIntersects(Rectangle r1, int x, int y, int w, int h)
    {
        int tw, th, rw, rh;
        rw = r1.width;
        rh = r1.height;
        tw = w;
        th = h;
        // If either rectangle has zero or negative width or height, they cannot intersect.
        if (tw <= 0 || th <= 0 || rw <= 0 || rh <= 0)
        {
            return false;
        }
        int rx = r1.x;
        int ry = r1.y;
        // Widths and heights become far-edge coordinates. A sum that overflows wraps below its
        // start, and the "tw < x" style checks then treat that edge as reaching past any other
        // edge.
        tw += x;
        th += y;
        rw += rx;
        rh += ry;
        
        // overflow || intersect
        return ((tw < x || tw > rx) && (th < y || th > ry) && (rw < rx || rw > x) && (rh < ry || rh > y));
    }

    /**
     * Draw the horizontal dashed line
     */
    public static final void drawHDashedLine(Graphics g, int x, int y, int length, int unit, boolean startWithDraw)
    {
        int iX1 = x;
        int iX2 = x + unit;

        // Integer division drops any remainder, so length 10 with unit 3 draws only 3 units. A
        // unit of 0 throws ArithmeticException.
        int iUnits = length / unit;

        for( int i = 0; i < iUnits; i++ )
        {
        	// With startWithDraw true, even segments are drawn. For unit 4 from x 0, that draws
        	// 0..3, skips 4..7 and draws 8..11; false gives the opposite pattern.
        	if( ( i % 2 == 0 ) == startWithDraw)
        		g.drawLine( iX1, y, iX2 - 1, y );

            // Drawing up to iX2 - 1 keeps each dash exactly unit pixels long.
            iX1 += unit;
            iX2 += unit;
        }
    }

    /**
     * Draw the vertical dashed line
     */
    public static final void drawVDashedLine(Graphics g, int x, int y, int length, int unit, boolean startWithDraw)
    {
        int iY1 = y;
        int iY2 = y + unit;

        int iUnits = length / unit;

        for( int i = 0; i < iUnits; i++ )
        {
        	if( ( i % 2 == 0 ) == startWithDraw)
        		g.drawLine( x, iY1, x, iY2 - 1 );

            iY1 += unit;
            iY2 += unit;
        }
    }

    /**
     * Draw a dashed rectangle.
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param unit - size of a dash
     */
    public static final void drawDashedRect(Graphics g, int x, int y, int width, int height, int unit, boolean startWithDraw)
    {
        drawHDashedLine(g, x, y, width, unit, startWithDraw);                // top edge
        drawVDashedLine(g, x, y, height, unit, startWithDraw);               // left edge
        // The bottom and right edges sit at y + height and x + width.
        drawHDashedLine(g, x, y + height, width, unit, startWithDraw);       // bottom edge
        drawVDashedLine(g, x + width, y, height, unit, startWithDraw);       // right edge
    }

}
