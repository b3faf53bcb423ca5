package com.seldevia.web.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides RichTextFilter with information about the Java Applet's resources
 */
public interface IRichTextFilterFormat
{
   /**
    * Gets the URL used for image input.
    */
   public URL getInputImageUrl(String[] formats) throws MalformedURLException;
   
   /**
    * Gets the URL used for link input.
    */
   public URL getInputLinkUrl(String[] formats) throws MalformedURLException;
}
