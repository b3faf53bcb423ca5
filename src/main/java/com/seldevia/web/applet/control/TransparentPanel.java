package com.seldevia.web.applet.control;

import java.awt.Container;
import java.awt.LayoutManager;

/**
 *
 * <br>
 *      AWT Panel which has no background color by default.
 * </br>
 */
public class TransparentPanel extends Container
{
    /**
     * No background is set, so the parent shows through wherever no child paints.
     */
    public TransparentPanel()
    {
    }
    
    public TransparentPanel(LayoutManager p_layout)
    {
        // The layout is set directly, with no default applied first.
        setLayout(p_layout);
    }
}
