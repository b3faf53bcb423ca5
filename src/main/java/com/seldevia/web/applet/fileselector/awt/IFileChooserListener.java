package com.seldevia.web.applet.fileselector.awt;

import java.util.EventListener;

/**
 * Receives the outcome of the file chooser dialog of the file selector panel.
 */
public interface IFileChooserListener extends EventListener
{
    /**
     * Called when the file chooser dialog closes.
     *
     * @param evt tells whether files were approved, the dialog was cancelled or an error occurred
     */
    public void actionPerformed(FileChooserEvent evt);
}
