package com.seldevia.web.contentxfer_5_2_5.applet;

/**
 * Class: MacAbstractFileViewer
 *
 * Base class for Mac file viewers.
 */
public abstract class MacAbstractFileViewer extends AbstractFileViewer
{
   //No methods yet.
}
