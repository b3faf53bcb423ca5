package com.seldevia.webcomponent.library.submitforcategorization;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.navigation.category.CategoryService;

/**
 * Determines if the "Submit for Categorization" operation makes sense; i.e.,
 * a manual processing user is configured for the category facility.
 */
public class SubmitForCategorizationPrecondition implements IActionPrecondition {
    
	////////////////////////////////
	// consts
	////////////////////////////////
	
	/** use to cache whether there is a valid manual user or not */
	private static final String KEY_VALID_MAN_USER = "validManualUser";

	
    /**
     * No required arguments
     */
    public String[] getRequiredParams() {
        return null;
    }

    /**
     * Called by Action Manager.  This method should contain whatever logic is
     * needed to determine if a precondition exists in order to execute the
     * action.
     *
     * @return True if the precondition is true
     */
    public boolean queryExecute(
        String                    strActionName,
        IConfigElement            configElement,
        ArgumentList              argList,
        Context                   context,
        Component                 component
    ) {
        String docbaseName = component.getCurrentDocbase();
        // The cache key includes the docbase name, so each repository gets its own cached answer
        // within one session.
        Boolean isValidManualUser = (Boolean)SessionState.getAttribute(KEY_VALID_MAN_USER + docbaseName);
        
        // The lookup runs only on the first query for a docbase in this session; after that, the
        // cached answer is reused even if the manual user is configured or removed later.
        if (isValidManualUser == null)
        {
        	// Any non-null manual user counts as valid; the user itself is not inspected.
        	isValidManualUser = CategoryService.getManualUser(docbaseName) != null;
        	SessionState.setAttribute(KEY_VALID_MAN_USER + docbaseName, isValidManualUser);
        }
        return (isValidManualUser.booleanValue());
    }
}
