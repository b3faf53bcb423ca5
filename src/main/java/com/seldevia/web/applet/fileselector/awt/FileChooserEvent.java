/*
 * Event carrying the file chooser's result code (approve, cancel or error) with the object that
 * fired it.
 */
package com.seldevia.web.applet.fileselector.awt;

import java.util.EventObject;

public class FileChooserEvent extends EventObject
{
    public static final int CANCEL_OPTION = 1;
    public static final int APPROVE_OPTION = 0;
    public static final int ERROR_OPTION = -1;
    private int option;
    
    /**
     * The code is stored unchecked, so values outside the three constants pass through.
     */
    public FileChooserEvent(Object oJfileChooser, int param)
    {
        super(oJfileChooser);
        option = param;
    }
    
    public int getOption()
    {
        return option;
    }
}
