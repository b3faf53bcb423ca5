/*
 * Signals an XML declaration or encoding that the detector could not accept.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

public class XMLDeclException extends Exception
{
    public XMLDeclException(String msg)
    {
        super(msg);
    }
}
