/*
 * Builds an encoding-specific XMLDeclReader that starts reading at byte offset off of b.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

interface ReaderFactory
{
    abstract XMLDeclReader createReader(byte[] b, int off);
}
