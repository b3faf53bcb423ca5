/*
 * Shows the topic view embedded with its top-of-discussion panel always hidden, and allows neither
 * commit nor cancel of changes. For the MSG_OBJECT string it looks up the object whose id is in
 * the enclosing container's contained-component arguments and appends that object's name to the
 * resource text.
 */
package com.seldevia.webcomponent.library.discussion;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class TaskSpaceTopicEmbeddedView extends TopicViewComponent {

    public TaskSpaceTopicEmbeddedView() {
    }

    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Hidden on every init, unlike the embedded view that shows this panel when onTopicAction
        // is true.
        Panel panel = (Panel) getControl("discussion_top", Panel.class);
        panel.setVisible(false);
    }

    /**
     * Returns a string from the resource bundle of the component. For
     * MSG_OBJECT, appends the name of the object in the top container.
     */
    public String getString(String keyName) {
        String value = super.getString(keyName);

        if (keyName.equals("MSG_OBJECT")) {
            Form form = getTopForm();
            // Only a Container top form supplies contained-component arguments; for any other top
            // form the resource text is returned unchanged.
            if (form instanceof Container) {
                Container container = (Container) form;
                String objectId = container.getContainedComponentArgs().get(
                        "objectId");
                if (objectId != null && objectId.length() > 0) {
                    try {
                        IDfSysObject sysObject = (IDfSysObject) getDfSession()
                                .getObject(new DfId(objectId));
                        String objectName = sysObject.getObjectName();
                        // Appended with no separator, so resource text "Comments: " and object
                        // name "Plan" give "Comments: Plan"; on a lookup failure the error is
                        // reported and the plain resource text is returned.
                        value += objectName;
                    } catch (DfException e) {
                        WebComponentErrorService.getService()
                                .setNonFatalError(this,
                                        "MSG_ERROR_ACCESSING_OBJECT", e);
                    }
                }
            }
        }
        return value;
    }

    public boolean canCancelChanges() {
        return false;
    }

    public boolean canCommitChanges() {
        return false;
    }
}
