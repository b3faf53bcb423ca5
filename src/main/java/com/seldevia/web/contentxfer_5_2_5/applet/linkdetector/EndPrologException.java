package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import org.xml.sax.SAXException;

/**
 * EndPrologException is a class which subclasses SAXException type.
 * This class is used to indicate the end of the prolog, which is the
 * part of the XML file between the first tag and the start of the
 * root element.
 */
public class EndPrologException extends SAXException
{
    /**
     * Creates an <code>EndPrologException</code> object for handling the
     * end of the prolog of an XML file.
     */
    EndPrologException()
    {
        // Empty message: the exception is only a signal that the prolog has ended, not a real
        // error.
        super( "" );
    }
}
