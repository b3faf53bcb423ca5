/*
 * Checks that a property settings string set on the upload tag is copied unchanged onto a new
 * applet control by setControlProperties.
 */
package com.seldevia.web.contentxfer.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UploadContentAppletTagTest
{
    /** The tag's property settings attribute reaches the applet control. */
    @Test
    public void attributesReachTheControl()
    {
        UploadContentAppletTag tag = new UploadContentAppletTag();
        tag.setPropertySettings("title~~pfs~~Minutes");
        UploadContentApplet applet = new UploadContentApplet();
        // The value is passed on as one string, with its separators left in place.
        tag.setControlProperties(applet);
        assertEquals("title~~pfs~~Minutes", applet.getPropertySettings());
    }
}
