package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.io.InputStream;

/**
 * The source of an XML document for the DOMParser. The same reader as in the
 * newer content transfer applet parser: the whole stream is read and closed
 * by getChars().
 *
 * @see com.seldevia.web.contentxfer.applet.parser.InputSource
 */
public class InputSource extends com.seldevia.web.contentxfer.applet.parser.InputSource
{
    public InputSource(InputStream is)
    {
        // All reading comes from the superclass; this class only gives it a name in this package.
        super(is);
    }
}
