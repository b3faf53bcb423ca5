package com.seldevia.web.applet.control;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Canvas with an in-memory buffer to avoid flickering. The canvas uses the double buffer technique which draws the image offscreen
 * and then sends all the pieces to the screen at the same time.
 */
public abstract class BufferedCanvas extends Canvas
{
    private Graphics m_bufferGraphics;
    private Image m_bufferImage;
    private int m_bufferImageHeight;
    private int m_bufferImageWidth;

    /**
     * Returns null when either dimension is not positive or the image cannot be created; callers
     * must handle that.
     */
    final protected Graphics getBufferedPaintGraphics(int width, int height)
    //Get the context to draw into; the buffer is recreated when the dimensions change.
    {
        //reinitialize if the buffer image is null or if its size differs from the requested one.
        if(m_bufferImage == null || height != m_bufferImageHeight || width != m_bufferImageWidth)
        {
            createbufferImage(width, height);
        }

        if(m_bufferGraphics != null)
        {
            // Clears the previous frame, since the buffer is reused across paints of the same
            // size.
            m_bufferGraphics.clearRect(0, 0, width, height);
        }

        return m_bufferGraphics;
    }

    private void createbufferImage(int width, int height)
    {
        // Releases the old buffer before allocating the new one, so both are never held at once.
        if(m_bufferImage != null)
        {
            m_bufferImage.flush();
            m_bufferImage = null;
            m_bufferGraphics = null;
        }
        try
        {
            if(width > 0 && height > 0)
            {
                    m_bufferImage = createImage(width, height);
            }
        }
        catch(OutOfMemoryError err)
        {
            System.err.println("Oops: OutOfMemoryError");
        }
        if(m_bufferImage != null)
        {
             // Records the size the image actually has, which later calls compare with the
             // requested size.
             m_bufferImageHeight = m_bufferImage.getHeight(this);
             m_bufferImageWidth = m_bufferImage.getWidth(this);
            m_bufferGraphics = m_bufferImage.getGraphics();
        }
    }

    //blit to the parameter graphics context

    final protected void paintFromPaintBuffer(Graphics g)
    {
        paintFromPaintBuffer(g, 0, 0);
    }

    //blit at the parameterized coordinates
    //note this assumes that there has been a previous paintBuffer() execution

    final protected void paintFromPaintBuffer(Graphics g, int x, int y)
    {
        if(m_bufferImage == null) //nothing to draw if the buffer is null
        {
            return;
        }
        else //otherwise use the paint buffer
        {
            //blit to the parameter coordinates
            g.drawImage(m_bufferImage, x, y, this);
        }
    }

    /**
     * Hook for subclasses to draw the canvas content; called by paint with the buffer or the screen context
     * @param g the parameterized graphics context
     */
    public void paintBuffer(Graphics g)
    {
    }

    public void paint(Graphics g)
    //overriding from Canvas to use the buffered paint
    {
        Dimension dimSize = getSize();
        Graphics buffer = getBufferedPaintGraphics(dimSize.width, dimSize.height);
        //if the buffer is null we cannot produce a buffered paint and therefore assign the argument graphics context
        if(buffer != null)
        {
            // Copies the screen clip so paintBuffer draws only the damaged region into the buffer.
            buffer.setClip(g.getClipBounds());
            paintBuffer(buffer);
            paintFromPaintBuffer(g);
        }
        else //otherwise paint on the argument context which will be on the screen
        {
            // No buffer is available, so subclasses draw straight to the screen with possible
            // flicker.
            paintBuffer(g);
        }
    }

    /**
     * Component.update clears the background before painting; skipping that when buffered avoids
     * the flicker.
     */
    public void update(Graphics g)
    //overriding from Canvas to apply the buffered paint optimization
    {
        //render off-screen when the buffer has been created properly
        if(m_bufferImage != null)
        {
            paint(g);
        }
        else //revert to the standard java graphics call
        {
            super.update(g);
        }
    }

    /**
     * Rebuilds the buffer on resize; getBufferedPaintGraphics also rebuilds it on the next paint
     * if its size still differs.
     */
    public void setBounds(int x, int y, int width, int height)
    //resize the buffer when the dimensions change
    {
        super.setBounds(x, y, width, height);
        //Important to not recreate the image twice if we don't have to. You might get out
        //of memory condition when sizing up the browser window.
        if(width != m_bufferImageWidth && height != m_bufferImageHeight)
        {
            createbufferImage(width, height);
        }
    }
}
