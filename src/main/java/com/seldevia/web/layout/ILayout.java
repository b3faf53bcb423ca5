package com.seldevia.web.layout;

/**
 * Marker interface for the layout tags.
 */

public interface ILayout
{

}
