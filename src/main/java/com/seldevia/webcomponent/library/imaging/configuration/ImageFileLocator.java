/*
 * Locator dialog for picking a repository image file: the query it builds is limited to image
 * content types. OK returns the selected object's r_object_id as "object_id", and commit is
 * refused when nothing is selected. Cancel clears the return values before returning.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

import java.util.Map;

/**
 * <b>Class Overview:</b><br><br>
 * A simple subclass of the locator class.  It lets the query class filter the file
 * format based values that must return images or files.  It also implements various
 * form event handlers.
 */

public class ImageFileLocator extends SysObjectLocator
{
    public ImageFileLocator()
    {
    }

    protected LocatorQuery createQuery()
    {
        // Carries the private-cabinet visibility setting of this locator over to the query.
        ImageFileLocatorQuery locatorQuery = new ImageFileLocatorQuery();
        locatorQuery.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        return locatorQuery;
    }

    public void onOk(Control control, ArgumentList args)
    {
        // The id is read again after the commit succeeds, from the same "_locator_sel" result set
        // that onCommitChanges checked.
        if (canCommitChanges())
            if (onCommitChanges())
            {
                String fileId = readSelectedFileId();
                setReturnValue("object_id", fileId);
                setComponentReturn();
            }
    }

    public void onCancel(Control control, ArgumentList args)
    {
        // Clears the values first, so the caller gets no selection back.
        clearReturnValues();
        Form form = super.getTopForm();
        Component comp = (Component)form;
        comp.setComponentReturn();
    }

    public boolean onCommitChanges()
    {
        String fileId = readSelectedFileId();
        // Nothing selected means nothing to commit, so the parent commit is never called.
        if (fileId == null)
            return false;
        return super.onCommitChanges();
    }

    private String readSelectedFileId()
    {
        String selectedId = null;
        Form superform = super.getTopForm();
        LocatorItemResultSet itemresultset = (LocatorItemResultSet)superform.getReturnValue("_locator_sel");
        // Only the first row of the selection is used.
        if (itemresultset != null && itemresultset.first())
            selectedId = itemresultset.getObject("r_object_id").toString();
        return selectedId;
    }

    /**
     * Returns from the top form as soon as a nested form returns, without reading returnArgs.
     */
    public void onReturn(Form superform, Map returnArgs)
    {
        Form form = super.getTopForm();
        Component comp = (Component)form;
        comp.setComponentReturn();
    }

}
