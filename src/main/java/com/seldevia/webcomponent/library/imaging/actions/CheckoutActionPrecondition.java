/*
 * Enables an action only when the object named by the "objectId" argument is either not checked
 * out or is locked by the current login user. A missing objectId, or an object lookup that returns
 * null, leaves the action disabled. A repository error is rethrown unchecked, because queryExecute
 * declares no checked exceptions.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class CheckoutActionPrecondition implements IActionPrecondition {

    public String[] getRequiredParams() {
		
		// The framework needs "objectId" to be resolved before it calls queryExecute.
		String[] requiredParams = { "objectId" };

		return requiredParams;
    }

    public boolean queryExecute(String action, IConfigElement targetConfig,
            ArgumentList args, Context context, Component component) {
		String objectId;
		IDfSysObject sysObj;
		IDfSession session;
		boolean enabled = false;

		objectId = args.get("objectId");
        
		// With no objectId the result stays false, so the action is shown as disabled.
		if (objectId != null) {
			try {
                // Check to see if this object is checked out
				session = component.getDfSession();
				sysObj = (IDfSysObject) session.getObject(new DfId(objectId));
                if (sysObj != null) {
					// The lock owner is compared with the login name using exact, case-sensitive
					// string equality.
					if (!sysObj.isCheckedOut()) {
                        // If nobody has it checked out, it is ok
						enabled = true;
                    } else if (sysObj.getLockOwner().equals(component.getCurrentLoginUsername())) {
                        // If it's checked out but I did it, it is ok
						enabled = true;
				}
                }
			} catch (DfException x) {
				// The DfException is kept as the cause so the original repository error stays in
				// the trace.
				throw new WrapperRuntimeException("Failed to get sys obj", x);
            }
        }
		
		return enabled;
    }
}
