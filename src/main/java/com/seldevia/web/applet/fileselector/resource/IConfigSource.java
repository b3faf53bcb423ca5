/*
 * Supplies setting text by key; ConfigManager reads every value through getString.
 */
package com.seldevia.web.applet.fileselector.resource;

public interface IConfigSource
{
    String getString(Object key);
}
