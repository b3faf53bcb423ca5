/*
 * Answers launch-time criteria with the string "true" or "false", reporting whether modal popups
 * are enabled.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ModalPopupEvaluator
    implements ILaunchComponentEvaluator
{

    public ModalPopupEvaluator()
    {
    }

    public String evaluate(String criterion, String value, IConfigElement search, ArgumentList arguments, Context context, Component component)
    {
        String strIsSupported = "false";
        // Returns "true" only when the criterion equals ismodalpopupenabled ignoring case and
        // ModalPopupService allows modal popups. A null or any other criterion gives "false", and
        // the value argument is ignored.
        if(criterion != null && criterion.equalsIgnoreCase("ismodalpopupenabled") && ModalPopupService.isModalPopupAllowed())
            strIsSupported = "true";
        return strIsSupported;
    }

    private static final String CRITERION = "ismodalpopupenabled";
}
