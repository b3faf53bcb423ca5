package com.seldevia.web.applet.control;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Toolkit;

import org.junit.Test;

public class GraphicalButtonTest
{
    /** An image that fails to load (here bytes of no image format) has no size; asking for it returns. */
    @Test(timeout = 20000)
    public void anImageThatFailsToLoadEndsTheWaitForItsSize()
    {
        Image broken = Toolkit.getDefaultToolkit().createImage(new byte[] {1, 2, 3, 4});
        GraphicalButton button = new GraphicalButton("OK", broken);
        assertEquals(-1, button.getImageWidth(broken));
        assertEquals(-1, button.getImageHeight(broken));
    }
}
