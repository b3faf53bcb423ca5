/*
 * Dialog container for the search template component: it routes the search and clear buttons to
 * the contained SearchTemplate and supplies the template's name as the MSG_OBJECT string.
 */
package com.seldevia.webcomponent.library.searchtemplate;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.util.SearchUtil;

public class SearchTemplateContainer extends DialogContainer
{
    public static final String CONTROL_SEARCHBUTTON = "searchbutton";

    public static final String CONTROL_CANCELBUTTON = "cancelbutton";

    public static final String CONTROL_CLEARBUTTON = "clearbutton";

    public void onClickSearch(Control control, ArgumentList args)
    {
        // The search only runs when canCommitChanges allows it.
        if (canCommitChanges())
            onCommitChanges();
    }

    public void onClickClear(Control control, ArgumentList args)
    {
        ((SearchTemplate)getContainedComponent()).doClear();
    }

    public String getString(String name)
    {
        String value = null;
        // MSG_OBJECT resolves to the object name of the template given by the objectId init
        // argument, or null when no template is found; every other key uses the normal lookup.
        if (name.equals("MSG_OBJECT"))
        {
            String objectId = (String)getInitArgs().get("objectId");
            IPersistentSearchTemplate template = SearchUtil.getSearchTemplateObject(objectId);
            try
            {
                if (template != null)
                {
                    value = template.getObjectName();
                }
            }
            catch (DfException dfx)
            {
                throw new WrapperRuntimeException("Failed to get object name", dfx);
            }
        }
        else
        {
            value = super.getString(name);
        }
        return value;
    }

}
