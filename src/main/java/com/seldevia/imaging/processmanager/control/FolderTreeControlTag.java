/*
 * JSP tag that makes the docbase folder tree tag create a FolderTreeControl.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeTag;

public class FolderTreeControlTag extends DocbaseFolderTreeTag
{

    protected Class getControlClass()
    {
        return FolderTreeControl.class;
    }
}
