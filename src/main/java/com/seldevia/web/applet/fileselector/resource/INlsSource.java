/*
 * Maps a key to a string, with the same shape as IConfigSource.
 */
package com.seldevia.web.applet.fileselector.resource;

public interface INlsSource
{
    String getString(Object key);
}
