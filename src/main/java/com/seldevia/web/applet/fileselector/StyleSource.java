package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.IStyleSource;

import java.awt.Color;
import java.awt.Font;

/**
 * StyleSource is an IStyleSource object which parses colors, font styles
 * and font sizes from the string values returned by getStyleProperty.
 *
 */
public abstract class StyleSource implements IStyleSource
{
    /**
     * getColor for the given method value.
     * @param method  Object used to retrieve the color value.  Never null.
     * @return Color for the given value. Null if method was not found.
     */
    public Color getColor(Object method)
    {
        Color color = null;
        String name = getStyleProperty(method);
        if (name != null)
        {
            int len = name.length();
            if (len > 0)
            {
                // Only names that start with two letters and are longer than two characters are
                // tried as color names, so "#ff0000" and "ff0000" go straight to hex parsing.
                if (len > 2 && Character.isLetter(name.charAt(0)) && Character.isLetter(name.charAt(1)))
                {
                    name = name.toLowerCase();
                    color = getColorFromName(len, name);
                }
                // didn't match up a named color, so try hex color values
                if (color == null)
                {
                    // The leading '#' is removed from name, but len still holds the length before
                    // removal.
                    if (name.charAt(0) == '#')
                    {
                        name = name.substring(1);
                    }
                    // the hex reading code only works if the length > 5
                    if (name.length() > 5)
                    {
                        try
                        {
                            // Each pair of hex digits gives one channel from 0 to 255, for example
                            // "ff8000" gives red 255, green 128, blue 0. Any characters after the
                            // sixth are ignored.
                            int red = Integer.parseInt(name.substring(0, 2), 16);
                            int green = Integer.parseInt(name.substring(2, 4), 16);
                            int blue = Integer.parseInt(name.substring(4, 6), 16);
                            color = new java.awt.Color(red, green, blue);
                        }
                        catch (NumberFormatException e)
                        {
                            // nothing
                        }
                    }
                }
            }
        }
        return color;
    }

    /**
     * getColorFromName returns a Color value based on the given name.
     * @param len       int value of the given name length.
     * @param namelower String value of the method to try retrieving a color from.
     * @return Color representing the given method.  Null if no color could be matched.
     */
    private Color getColorFromName(int len, String namelower)
    {
        Color color = null;
        switch (len)
        {
            case 3:
                if (namelower.equals("red"))
                {
                    color = Color.red;
                }
                break;
            case 4:
                if (namelower.equals("blue"))
                {
                    color = Color.blue;
                }
                else if (namelower.equals("cyan"))
                {
                    color = Color.cyan;
                }
                else if (namelower.equals("gray"))
                {
                    color = Color.gray;
                }
                else if (namelower.equals("pink"))
                {
                    color = Color.pink;
                }
                break;
            case 5:
                if (namelower.equals("black"))
                {
                    color = Color.black;
                }
                else if (namelower.equals("green"))
                {
                    color = Color.green;
                }
                else if (namelower.equals("white"))
                {
                    color = Color.white;
                }
                break;
            case 6:
                if (namelower.equals("orange"))
                {
                    color = Color.orange;
                }
                else if (namelower.equals("yellow"))
                {
                    color = Color.yellow;
                }
                break;
            case 7:
                if (namelower.equals("magenta"))
                {
                    color = Color.magenta;
                }
                break;
            case 8:
                if (namelower.equals("darkgray"))
                {
                    color = Color.darkGray;
                }
               break;
            case 9:
                if (namelower.equals("lightgray"))
                {
                    color = Color.lightGray;
                }
                break;
        }
        return color;
    }

    /**
     * getFontStyle for the given method value.
     * @param method Object method value to retrieve value from.  Never null.
     * @return int representing the method to use for fonts.  See java.awt.Font.
     * Returns -1 if method was not found.
     * @see java.awt.Font
     */
    public int getFontStyle(Object method)
    {
        // -1 means the property is missing or is not one of plain, bold, italic or bolditalic,
        // compared without regard to case.
        int ret = -1;
        String str = getStyleProperty(method);
        if (str != null)
        {
            // test for easier constants
            if (str.equalsIgnoreCase("plain"))
            {
                ret = Font.PLAIN;
            }
            else if (str.equalsIgnoreCase("bold"))
            {
                ret = Font.BOLD;
            }
            else if (str.equalsIgnoreCase("italic"))
            {
                ret = Font.ITALIC;
            }
            else if (str.equalsIgnoreCase("bolditalic"))
            {
                // Font styles are bit flags, so bold and italic are combined with OR.
                ret = (Font.BOLD | Font.ITALIC);
            }
        }
        return ret;
    }

    /**
     * getFontSize returns a int value based on the given method.
     * @param method Object never null.
     * @return int representing the method.  -1 if it couldn't be found.
     */
    public int getFontSize(Object method)
    {
        int ret = -1;
        String str = getStyleProperty(method);
        if (str != null)
        {
            try
            {
                // The text must be a plain decimal integer. Surrounding spaces or a unit such as
                // "12pt" give -1, while "0" or a negative number is returned as it is.
                ret = Integer.parseInt(str);
            }
            catch (NumberFormatException e)
            {
                // do nothing
            }
        }
        return ret;
    }

    /**
     * getStyleProperty retrieves a String representing the given method value.
     * @param method Object used to retrieve the method.  Never null.
     * @return String representing the style's method.  Null if it was not found.
     */
    protected abstract String getStyleProperty(Object method);
}
