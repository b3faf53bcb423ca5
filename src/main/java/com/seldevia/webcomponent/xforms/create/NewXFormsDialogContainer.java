/*
 * Dialog container for creating an XForms document. It shows the repository name, followed by the
 * formatted primary folder path of the objectId argument when one is given. On OK it commits the
 * contained component, which must be a NewXFormsDocument, and jumps to "editxforms" with the new
 * object's id.
 */
package com.seldevia.webcomponent.xforms.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;

public class NewXFormsDialogContainer extends DialogContainer
{

    public NewXFormsDialogContainer()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String objectId = args.get("objectId");
        String currentDocbase = getCurrentDocbase();
        // With no objectId, or when no folder path is found, only the repository name is shown.
        if(objectId != null && objectId.length() > 0)
        {
            String folderPath = FolderUtil.getPrimaryFolderPath(objectId, true);
            if(folderPath != null)
                currentDocbase = currentDocbase + FolderUtil.formatFolderPath(folderPath);
        }
        ((Label)getControl("docbasePath", com.seldevia.web.form.control.Label.class)).setLabel(currentDocbase);
        ((Label)getControl("title", com.seldevia.web.form.control.Label.class)).setLabel(getString("MSG_CREATE_NEW_XFORMS_DOCUMENT"));
    }

    public void onOk(Control control, ArgumentList args)
    {
        // When the commit is not allowed or fails, no jump happens and the dialog stays open.
        if(canCommitChanges() && onCommitChanges())
        {
            NewXFormsDocument newInstance = (NewXFormsDocument)getContainedComponent();
            ArgumentList navArgs = new ArgumentList();
            navArgs.replace("objectId", newInstance.getNewObjectId());
            setComponentJump("editxforms", navArgs, new Context());
        }
    }
}
