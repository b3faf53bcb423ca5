/*
 * Supplies an AWT Image per key; ImageManager caches what it returns.
 */
package com.seldevia.web.applet.fileselector.resource;

import java.awt.Image;

public interface IImageSource
{
    Image getImage(Object key);
}
