package com.seldevia.web.contentxfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;

/**
 * Evaluator to determine how content will be transferred.
 * This evaluator determines how the content transfer will be invoked & managed for the current
 * transaction.
 *
 * @see com.seldevia.web.formext.action.ILaunchComponentEvaluator
 */

public class ContentTransferLaunchComponentEvaluator extends com.seldevia.web.env.ContentTransferLaunchComponentEvaluator
{

    public ContentTransferLaunchComponentEvaluator()
    {
    }

    /**
     * Determine how content transfer will be invoked & managed for this transaction.
     * <p>
     * The user's preference is used first, then the configured mechanism;
     * if neither is set, the superclass decides.
     *
     * @param criterionName identifies the criterion
     * @param criterionDef a description of the criterion
     * @param service a launching component interface describing the component's behavior
     * @param argumentList arguments required to launch the component
     * @param context the runtime context
     * @param component the component to be displayed
     * @return the method of content transfer to use for this transaction.
     */
    @Override
    public String evaluate(String criterionName, String criterionDef,
        IConfigElement service, ArgumentList argumentList, Context context, 
        Component component)
    {
		// Resolution order is the user preference, then the configured mechanism, then the
		// superclass.
		String result = null;
		if (criterionName != null) {
		    // Only the "contenttransfer" criterion is resolved here, ignoring case; other names go
		    // directly to the superclass.
		    if (criterionName.equalsIgnoreCase("contenttransfer")) {
		        // check param for preference 
				result = PreferenceService.getPreferenceStore().readString("contentXferMechanism");
				// An empty preference is treated as unset.
				if (result == null || result.length() <= 0) {
		    	    ContentTransferConfig cfg = ContentTransferConfig.getConfig();
		    	    result = cfg.getContentTransferMechanism();
				}
		    }
		}
		// Also reached for a null or different criterion name, so the superclass handles every
		// case this class does not.
		if (result == null || result.length() <= 0)
			result = super.evaluate(criterionName,criterionDef,service,argumentList,context,component);
		return result;
	}
}
