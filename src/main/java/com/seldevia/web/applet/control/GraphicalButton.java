package com.seldevia.web.applet.control;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Create a button, given a label and an image for the button.
 * Paint the button by graphically centering the image if it exists,
 * and then centering the string label.
 */

public class GraphicalButton extends Component
{
    /** Image to be used for rendering this button**/
    private Image m_image;

    /** Text label for this button **/
    private String m_strLabel;

    /**
     * The button fires an action only when the release happens inside its bounds, so dragging off
     * the button cancels the click.
     */
    class MouseEventHandler extends MouseAdapter 
    { 
        public void mouseReleased(MouseEvent p_event) 
        { 
            //If pointer was released while inside the button bounds
            if (contains(p_event.getX(), p_event.getY()) == true)
                fireActionEvent();            
        }
    }   

    /**
     * Minus one marks a size that has not been computed yet.
     */
    private int m_iPreferredWidth = -1;
    private int m_iPreferredHeight = -1;
    private ActionListener m_actionListener;
    private MouseListener m_mouseListener;
    
    /**
     * Create the button with a label and an image.
     */ 
    public GraphicalButton(String p_strLabel, Image p_image)
    {
        m_strLabel = p_strLabel;
        setImage(p_image);
    }

    /**
     * Return the image used for this button.
     * @return
     */
    public Image getImage()
    {
        return m_image;
    }


    private void setImage(Image p_image)
    {
        m_image = p_image;
        // Image loading is started early so that later size queries block for less time.
        prepareImage(p_image, this);
    }


    /**
     * Return the label for this button.
     * @return
     */
    public String getLabel()
    {
        return m_strLabel;
    }


    /**
     * Set the label and update the gui
     * @param p_strLabel
     */
    public void setLabel(String p_strLabel)
    {
        m_strLabel = p_strLabel;
        refreshButton();
        // The width is recomputed for the new label. The height comes only from the image, so it
        // is left alone.
        initPreferredWidth();        
    }


    public void paint(Graphics p_g)
    {
        p_g.setFont(getFont());
        p_g.setColor(getForeground());
        
        Image im = getImage();
        int imWidth = getImageWidth(im);
        int imHeight = getImageHeight(im);
        String label = getLabel();
        
        FontMetrics fm = p_g.getFontMetrics();
        int labelWidth = getLabelTextWidth(fm);;
        // A null label takes no height, so the image alone decides the vertical centring.
        int labelHeight = label != null ? fm.getHeight() : 0;          
        
        Dimension size = getSize();
        int width = size.width;
        int height = size.height;

        if (im != null)
        {
            p_g.drawImage(im, (width-imWidth)/2, (height-imHeight)/2, this);
        }

        if (label != null)
        {
            p_g.drawString(label, (width - labelWidth) / 2, (height - labelHeight) / 2 + fm.getAscent());
        }
    }


    protected int getPreferredHeight()
    {
        if (m_iPreferredHeight == -1)
            initPreferredHeight();

        return m_iPreferredHeight;            
    }


    protected int getPreferredWidth()
    {
        if (m_iPreferredWidth == -1)
            initPreferredWidth();

        return m_iPreferredWidth;
    }


    /**
     * Override to return the Button's preferred size.  Base this
     * on the height and width of the image and label - whichever
     * is widest / biggest.
     */
    public Dimension getPreferredSize()
    {
        // Ten pixels of padding are added to each preferred dimension, five on each side once
        // centred.
        return new Dimension(getPreferredWidth() + 10,getPreferredHeight() + 10);
    }

    
    private void initPreferredWidth()
    {
        int width = 0;
        Image im = getImage();
        
        // The preferred width is whichever is wider, the image or the label.
        width = Math.max(getImageWidth(im), getLabelTextWidth(getFontMetrics(getFont())));
        m_iPreferredWidth = width;
    }


    int getLabelTextWidth(FontMetrics p_fm)
    {
        if (getLabel() != null)
            return p_fm.stringWidth(getLabel());
        return 0;
    }

    private void initPreferredHeight()
    {
        m_iPreferredHeight = getImageHeight(getImage());
    }


    public synchronized void addActionListener(ActionListener p_l)
    {
        if (p_l == null) {
            return;
        }
        // The mouse handler is attached only with the first listener, so a button with no
        // listeners does no hit testing.
        if (m_actionListener == null)
        {
            addMouseListener(m_mouseListener = new MouseEventHandler() {});
        }
        m_actionListener = AWTEventMulticaster.add(m_actionListener, p_l);
    }

    /**
     * Removes the specified action listener from receiving
     * action events from this button.  Nothing is done when the
     * specified listener is <code>null</code>.
     *
     */
    public synchronized void removeActionListener(ActionListener p_l)
    {
        if (p_l == null) {
            return;
        }
        m_actionListener = AWTEventMulticaster.remove(m_actionListener, p_l);
        if (m_actionListener == null)
        {
            // Once the last listener is gone, the mouse handler is detached too, and a later add
            // attaches a fresh one.
            removeMouseListener(m_mouseListener);
            m_mouseListener = null;
        }
    }


    /**
     * Fire an action event to the registered listeners.
     */
    protected void fireActionEvent()
    {
        if (m_actionListener != null)
        {
            ActionEvent actionEvent =
                new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                getLabel());
            
            m_actionListener.actionPerformed(actionEvent);
        }
    }


    protected boolean containsInPreferred(int p_iX, int p_iY)
    {
        // The test uses the cached preferred size, without the padding, not the current bounds.
        return p_iX >= 0 && p_iX < getPreferredWidth()  && p_iY >= 0 && p_iY < getPreferredHeight();
    }


    /**
     * Return the width of the image
     * @return
     */
    int getImageWidth(Image p_im)
    {
        if (p_im == null)
            return 0;
        
        int width = p_im.getWidth(this);
        
        // An unknown width reads as -1 while the image is still loading, so this blocks until it
        // is known. An image that fails to load stays at -1 and ends the wait.
        while (width == -1 && (checkImage(p_im, this) & ERROR) == 0) 
        {
            waitForImage(p_im);
            width = p_im.getWidth(this);
        }
        
        return width;
    }

    /**
     * Return the height of the image
     * @return
     */
    int getImageHeight(Image p_im)
    {
        if (p_im == null)
            return 0;

        int height = p_im.getHeight(this);
        
        while (height == -1 && (checkImage(p_im, this) & ERROR) == 0) 
        {
            waitForImage(p_im);
            height = p_im.getHeight(this);
        }
        return height;
    }


    /**
     * Wait until the image is ready to be used.
     */
    private void waitForImage(Image p_im)
    {
        try 
        {
            // A new tracker is made on every call and waits on the single image under id 0.
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(p_im, 0);    
            tracker.waitForID(0);
        }
        catch (InterruptedException e) 
        {
            // An interruption is only logged; the caller's loop asks for the size again and may
            // wait again.
            e.printStackTrace();
        }
    }

    void refreshButton()
    {
        invalidate();
        repaint();
    }

}
