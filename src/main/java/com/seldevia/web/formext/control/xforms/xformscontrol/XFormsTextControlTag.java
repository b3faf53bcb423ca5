/*
 * Input control tag for text boxes. It turns on default-on-enter for the XFormsText control when
 * the form holds at least one go or search trigger. isDefaultOnEnter finds the XForms control
 * through the tag's XForms id and checks every UI element of its Chiba container. If the element
 * lookup throws, the flag is simply not set.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import java.util.Iterator;

import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractUIElement;

public class XFormsTextControlTag extends XFormsInputControlTag {
    protected void setControlTagProperties(ControlTag controlTag) {
        super.setControlTagProperties(controlTag);
        if (controlTag instanceof XFormsTextTag) {
            // The scan runs each time properties are set, and it can only switch the flag on,
            // never off.
            if (isDefaultOnEnter()) {
                ((XFormsText) controlTag.getControl()).setDefaultOnEnter(true);
            }
        }
    }

    private boolean isDefaultOnEnter() {
        boolean hasDefaultOnEnterTrigger = false;
        //Check the form to see if a default on enter (go) trigger exists
        XForms xforms = (XForms) getForm().getControl(getXFormsId());
        // An XFormsException while reaching the container is traced and the method returns false.
        try {
            Iterator e = xforms.getXFormsProcessor().getChibaBean()
                    .getContainer().getUIElements().values().iterator();
            // cycle the form's controls to check if there's any 'go' trigger
            while (e.hasNext()) {
                AbstractUIElement uiElement = (AbstractUIElement) e.next();
                //check if the current control is a trigger element
                if (uiElement instanceof ContextAwareTrigger) {
                    ContextAwareTrigger trigger = (ContextAwareTrigger) uiElement;
                    // The loop does not stop at the first match; the result is true if any trigger
                    // is a go or search trigger.
                    if (trigger.isGoTrigger() || trigger.isSearchTrigger()) {
                        hasDefaultOnEnterTrigger = true;
                    }
                }
            }
        } catch (XFormsException ex) {
            Trace.println("Unable to find the controls inside a form.");
        }
        return hasDefaultOnEnterTrigger;
    }
}
