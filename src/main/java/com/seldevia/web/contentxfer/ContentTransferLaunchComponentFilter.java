/*
 * Matches a launch criterion against the content transfer mechanism in effect: a non-empty user
 * preference wins, then the configured mechanism, and only when both are empty does the superclass
 * decide.
 */
package com.seldevia.web.contentxfer;

import com.seldevia.web.formext.config.PreferenceService;

/**
 * Filter to determine how content will be transferred.
 *
 * @see com.seldevia.web.formext.action.ILaunchComponentFilter
 */

public class ContentTransferLaunchComponentFilter extends com.seldevia.web.env.ContentTransferLaunchComponentFilter {
	
    public ContentTransferLaunchComponentFilter()
    {
    }

    @Override
    public boolean match(String criterionName, String criterionVal)
    {
        if (criterionName != null) {
            if (criterionName.equalsIgnoreCase("contenttransfer")) {
				String val = PreferenceService.getPreferenceStore().readString("contentXferMechanism");
				if (val != null && val.length() > 0) {
				    // Matching is exact and case-sensitive, so a preference of "UCF" does not
				    // match a criterion value of "ucf".
				    return (val.equals(criterionVal)) ? true : false;
				} else {
					val = ContentTransferConfig.getConfig().getContentTransferMechanism();
				    if (val != null && val.length() > 0)
				        return  (val.equals(criterionVal)) ? true : false;
				    else 
					    return super.match(criterionName, criterionVal);
				}
			}
        }      
        // A null name or any criterion other than "contenttransfer" never matches, and the
        // superclass is not consulted.
        return false;
    }
}
