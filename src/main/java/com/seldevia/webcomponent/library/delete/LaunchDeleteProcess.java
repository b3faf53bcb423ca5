/*
 * Checks the process named by objectId before a delete. A process whose definition state is 2 is
 * refused with an installed-process error and a false result. Any other state is passed to
 * LaunchComponent with the same arguments.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class LaunchDeleteProcess implements IActionExecution {
	/**
	 * objectId is the only parameter that execute reads.
	 */
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	public boolean execute(String methodName, IConfigElement actionConfig,
			ArgumentList parameters, Context context, Component component,
			Map arguments) {
		boolean success = false;
		String objectId = parameters.get("objectId");
		try {
			IDfProcess process = (IDfProcess) component.getDfSession().getObject(new DfId(objectId));

			// The state is compared here as the int 2, where the activity check compares the
			// string "2".
			if (process.getDefinitionState() == 2) {
				// The error goes into the completion arguments and to the error service, and each
				// call uses a fresh bundle.
				ActionExecutionUtil.setCompletionError(arguments,
						createBundle(), "MSG_CANNOT_DELETE_INSTALLED_PROCESS",
						component, null, null);
				WebComponentErrorService.getService().setNonFatalError(
						createBundle(), "MSG_CANNOT_DELETE_INSTALLED_PROCESS", component,
						null, null);
				success = false;
			} else {
				LaunchComponent launcher = new LaunchComponent();
				// The result of the delegated launch becomes this action's result.
				success = launcher.execute(methodName, actionConfig, parameters, context,
										   component, arguments);
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}

		return success;
	}

	protected NlsResourceClass createBundle() {
		// The bundle is named after this exact class plus NlsProp, even when called from a
		// subclass.
		return new NlsResourceBundle(LaunchDeleteProcess.class.getName() + "NlsProp");
	}
}
