/*
 * Gives a color, a font style and a font size for each key.
 */
package com.seldevia.web.applet.fileselector.resource;

import java.awt.Color;

public interface IStyleSource
{
    Color getColor(Object key);
    int getFontStyle(Object key);
    int getFontSize(Object key);
}
