package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

/**
 * Helper class.
 */
public class WQObjectAttributesUtil
{

    /**
     * Read the type from configuration, or default to a specific static type.
     */
    static String readTypeNameFromConfig(Component component, String configTypeName, String defaultTypeName)
    {
        // A null or empty configured value falls back to the default type.
        String objectType = component.lookupString(configTypeName);
        if(objectType == null || objectType.length() == 0)
            objectType = defaultTypeName;
        return objectType;
    }

    /**
     * Determines if the current request is creating a new object, based on the component parameter.
     */
    static boolean isCreateNewForGetString(Component component, String newSemaphoreValue, String parameterName)
    {
        String objectId = getComponentArgForGetString(component, parameterName);
        // A missing or empty id also counts as creating a new object, in addition to the sentinel
        // value.
        return objectId == null || objectId.length() == 0 || objectId.equals(newSemaphoreValue);
    }

    /**
     * Determines the argument used to invoke the current component.
     */
    static String getComponentArgForGetString(Component component, String parameterName)
    {
        // The arguments are only available when the top form is a Container, and otherwise the
        // result is null.
        Form form = component.getTopForm();
        if(form instanceof Container)
            return ((Container)form).getContainedComponentArgs().get(parameterName);
        else
            return null;
    }
}
