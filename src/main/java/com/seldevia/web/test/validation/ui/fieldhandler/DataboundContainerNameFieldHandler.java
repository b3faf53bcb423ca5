/*
 * Gives the name of the IDatabound container that ControlHelper finds for a control, for the
 * "databoundContainerName" field, and offers a plain edit box as input assistance.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.IDatabound;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * <code>{@link UIValidationFieldHandler}</code> that extracts the name
 * of container that is an <code>{@link IDatabound}</code>.
 */
public class DataboundContainerNameFieldHandler
	extends UIValidationFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList argListParameters)
    {
        // Stays null for any other property, or when no IDatabound container is found.
        String strValue = null;

        if (strProperty.equals(DATABOUND_CONTAINER_NAME_FIELD))
        {
            Control container = ControlHelper.getContainerWithType(control, IDatabound.class);
            if (container != null)
                strValue = container.getName();
        }

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }

    /**
     * The only property name this handler answers; getValue compares the requested property
     * against it.
     */
    private static final String DATABOUND_CONTAINER_NAME_FIELD = "databoundContainerName";
}
