/*
 * Holds the folder id chosen for a folder view control. On init it takes the id from the form's
 * selectedFolderTaskAttachment init argument and removes that argument, so a later init does not
 * pick it up again. Otherwise it reads the current value of the bound FolderViewControl. The
 * setter lets callers replace the id afterwards.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.xforms.engine.chiba.FolderViewControl;

import org.chiba.xml.xforms.XFormsElement;

public class XFormsFolderview extends XFormsControl {
    /**
     * The selected folder id by user
     */
    private String m_folderId = null;

    public XFormsFolderview() {
        super();
    }

    @Override
    public void updateXFormsElement() {
    }

    public String getSelectedFolderId() {
        return m_folderId;
    }

    public void setSelectedFolderId(String folderId) {
        m_folderId = folderId;
    }

    @Override
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // a folder passed in as the selected task attachment takes precedence over the XForms value
        String folderId = getForm().getInitArgs().get("selectedFolderTaskAttachment");
        if (folderId != null && folderId.length() > 0) {
            m_folderId = folderId;
            getForm().getInitArgs().remove("selectedFolderTaskAttachment");
        } else if (m_chibaBean != null && getXFormsElementId() != null) {
            XFormsElement folderViewControl = m_chibaBean.lookup(getXFormsElementId());
            if (folderViewControl != null && folderViewControl instanceof FolderViewControl) {
                m_folderId = ((FolderViewControl) folderViewControl).getValue();
            }
        }
    }
}
