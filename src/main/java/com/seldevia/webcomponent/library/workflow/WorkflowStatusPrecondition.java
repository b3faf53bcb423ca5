/*
 * Lets an action run only when the workflow named by the objectId argument is in one of the states
 * listed as "state" children of the action's config element. The workflow is loaded with the
 * component's session and its runtime state is read. That state is then compared with each
 * configured name, converted to a number through the state name table.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class WorkflowStatusPrecondition implements IActionPrecondition {

	/**
	 * A copy is returned, so callers cannot change the shared array.
	 */
	private static final String[] s_requiredParams = { "objectId" };
	/**
	 * The order is significant: a name's index minus one gives its runtime value.
	 */
	private static final String[] m_strStates = { "UNKNOWN", "DORMANT", "RUNNING",
			"FINISHED", "HALTED", "TERMINATED" };

	public String[] getRequiredParams() {
		return (String[]) s_requiredParams.clone();
	}

	public boolean queryExecute(String action, IConfigElement configElement, ArgumentList argList, Context context,
			Component component) {
		boolean result = false;
		try {
			IDfWorkflow wf = null;
			IDfSession dfSession = component.getDfSession();
		
			IDfId wfID = new DfId(argList.get("objectId"));
			wf = (IDfWorkflow) dfSession.getObject(wfID);
		
			int runtimeState = wf.getRuntimeState();
		
			// The first match sets the result to true and stops the loop; with no state children,
			// or no match, the result stays false.
			Iterator it = configElement.getChildElements("state");
			do {
				if (!it.hasNext())
					break;
				IConfigElement eachChild = (IConfigElement) it.next();
		
				if (runtimeState != getIntState(eachChild.getValue()))
					continue;
				result = true;
				break;
			} while (true);
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
		return result;
	}

	// Maps a state name to its runtime value; "UNKNOWN" is -1, "DORMANT" is 0 and so on.
	private int getIntState(String state) {
		int iState = -1;
		for (int i = 0; i < m_strStates.length; i++) {
			if (state.equalsIgnoreCase(m_strStates[i])) {
				// Example: "halted" matches at index 4 and gives 3. A name that matches nothing
				// also gives -1, the same value as UNKNOWN.
				iState = i - 1;
				break;
			}
		}
		return iState;
	}
}
