/*
 * Answers the launch-component criterion isreplica with the string "true" or "false". For that
 * criterion it loads the object named by objectId. It reports "true" only when the object has an
 * i_is_replica attribute set to true. Any other criterion, a missing id, a missing attribute or a
 * DfException gives "false".
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ReplicaEvaluator
    implements ILaunchComponentEvaluator
{
	/**
	 * Matched case-insensitively below, so a criterion of "IsReplica" also qualifies.
	 */
	public static String CRITERION = "isreplica";
    public String evaluate(String criterion, String criterionValue, IConfigElement config,
            ArgumentList args, Context actionContext, Component containerComponent) 
	{
		String isReplica = "false";
		if ((criterion != null) && (criterion.equalsIgnoreCase(CRITERION)))
		{
			String objIdValue = args.get("objectId");
			if ((objIdValue != null) && (objIdValue.length() != 0))
			{
				try
				{
					IDfSession sess = containerComponent.getDfSession();
					IDfPersistentObject persistentObject = sess.getObject(new DfId(objIdValue));
					// hasAttr guards getBoolean, so object types without the attribute answer
					// "false" rather than failing.
					if (persistentObject.hasAttr("i_is_replica"))
					{
						if (persistentObject.getBoolean("i_is_replica"))
						{
							isReplica = "true";
						}
					}
				}
				catch (DfException e)
				{
					// The error is printed only when ACTIONSERVICE tracing is on, and the result
					// stays "false" either way.
					if(Trace.ACTIONSERVICE) {
						Trace.println("ReplicaEvaluator.evaluate() receives an exception: " + e.getMessage());
					}					
				}				
			}
		}
		return isReplica;
	}
}
