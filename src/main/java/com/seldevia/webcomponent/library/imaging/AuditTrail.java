package com.seldevia.webcomponent.library.imaging;

import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * Action that writes a print audit entry; it never vetoes the action, since execute always returns
 * true.
 */
public class AuditTrail implements IActionExecution
{
	static final String DEFAULT_PRINT_EVENT = "Viewer_Print_Event";
	static final String PRINT_ACTION = "printing";


	/**
	 * if audit trail is requested, audit the corresponding printing action.
	 * @param sFunctionName - the name of the invoked action
	 * @param objElement - audit trails info
	 * @param argList - the arguments to the service
	 * @param context - config context
	 * @param comp - component context
	 * @param additionalArgs - additional arguments
	 * @return always true
	 */

	public boolean execute(String sFunctionName, IConfigElement objElement,
							ArgumentList argList, Context context,
							Component comp, Map additionalArgs)
	{
		if (Trace.IMAGINGSERVICE)
			Trace.println("AuditTrail.execute('" + sFunctionName + "'...'" + context.toString() + "' called");

		IDfSession dfSession = null;

		try
		{
			dfSession = comp.getDfSession();
			String sObjectId = argList.get("objectId");
			String sPrinter = argList.get("printername");
			String sActivity  = argList.get("activity");

			// Only the "printing" activity is audited, compared case-insensitively; any other or
			// missing activity does nothing.
			if (PRINT_ACTION.equalsIgnoreCase(sActivity))
			 {
				// The event name comes from the "printing" child of the action config, falling
				// back to the default when absent or empty.
				String sEvent = objElement.getChildValue(PRINT_ACTION);
				if ( sEvent == null || sEvent.length() == 0 )
				{
					sEvent = DEFAULT_PRINT_EVENT;
				}

				// A null printer name becomes an empty string so the audit argument array never
				// holds null.
				if (null == sPrinter || sPrinter.length() == 0)
					sPrinter = "";

				IDfAuditTrailManager auditMgr = dfSession.getAuditTrailManager();
				// The printer name is the only string argument recorded with the event.
				auditMgr.createAudit(new DfId(sObjectId),sEvent, sPrinter, null);
			 }
		}
		catch (DfException dfe)
		{
			// Audit failures are logged and swallowed so printing proceeds even when auditing
			// fails.
			Trace.error("Audit Trail for printing failed: " + dfe.getMessage(), dfe);
		}
		return true;
	}

	public String[] getRequiredParams()
	{
		// No parameters are required, so the action runs even without objectId.
		return new String[0];
	}

}
