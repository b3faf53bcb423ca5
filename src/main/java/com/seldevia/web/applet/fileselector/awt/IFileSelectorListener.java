package com.seldevia.web.applet.fileselector.awt;

import java.util.EventListener;

/**
 * Receives the changes of the list of selected files of the file selector panel.
 */
public interface IFileSelectorListener extends EventListener
{
    /**
     * Called after files were added to or removed from the list.
     *
     * @param evt the files now in the list
     */
    public void selectionChanged(FileSelectionEvent evt);
}
