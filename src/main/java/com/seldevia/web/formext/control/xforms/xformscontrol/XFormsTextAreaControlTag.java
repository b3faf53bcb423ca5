/*
 * Input control tag for text areas. When enabling, it turns the text area tag on but makes it not
 * editable.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.lang.reflect.InvocationTargetException;

public class XFormsTextAreaControlTag extends XFormsInputControlTag {
    protected void setControlTagEnabled(ControlTag controlTag, Class ctrlClass,
                                        boolean bEnabled) throws InvocationTargetException, IllegalAccessException {
        // When bEnabled is false, or the tag is not an XFormsTextAreaTag, the tag is left as it
        // is.
        if (bEnabled) {
            if (controlTag instanceof XFormsTextAreaTag) {
                controlTag.setEnabled("true");
                ((XFormsTextAreaTag) controlTag).setEditable("false");
            }
        }
    }

    protected void setDelegationControlEnabled(Control control, boolean bIsControlEnabled) {
        // The bIsControlEnabled flag is ignored.
        control.setEnabled(true); // Always enable the delegate
    }
}
