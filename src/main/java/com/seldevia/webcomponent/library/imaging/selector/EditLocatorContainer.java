/*
 * Opens an existing locator for editing. It maps locator_type to the matching editor component and
 * sets isNew to "false", then hands on the incoming arguments, including the locator id, label and
 * data, so the editor can parse the stored values. A missing or unknown type reports a non-fatal
 * error and returns before any contained component or super.onInit is set up. OK commits, then
 * returns only when a caller form exists.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class EditLocatorContainer extends DialogContainer
{
    public void onInit(ArgumentList args)
    {
        String id = args.get("locator_id");
        String type = args.get("locator_type");
        String label = args.get("locator_label");
        String dataInfo = args.get("locator_data");

        String component = "";
        // A null type and an unknown type both report MSG_ERROR_LOCATOR_TYPE and return early.
        if (type == null)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_LOCATOR_TYPE", null, null);
            return;
        }
        else
        {
            // Exact, case-sensitive match here, unlike the equalsIgnoreCase check in
            // AddLocatorContainer.
            if (type.equals("importedobject"))
                component = "locatorimportedobject";
            else if (type.equals("searchview"))
                component = "locatorsearchview";
            else
            {
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_LOCATOR_TYPE", null, null);
                return;
            }
        }

        args.replace("component", component);
        // isNew is forced to "false" so the editor parses locator_data instead of starting blank.
        args.replace("isNew", "false");

        setContainedComponentArgs(args);
        setContainedComponentId(component);
        setContainedComponentName(component);
        setComponentPage("start");
        // super.onInit runs last, after the contained component id, name, arguments and page are
        // set.
        super.onInit(args);
    }

    public void onOk(Control ctrl, ArgumentList args)
    {
        boolean valid = canCommitChanges() && onCommitChanges();
        if (valid)
        {
            if (getTopForm().getCallerForm() != null)
                setComponentReturn();
        }
    }

}
