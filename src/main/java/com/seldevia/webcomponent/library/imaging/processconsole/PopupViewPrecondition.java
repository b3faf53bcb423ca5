/*
 * Action precondition that allows an action only when the objectId argument is a non-null
 * 16-character string other than the all-zero id.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class PopupViewPrecondition implements IActionPrecondition
{
	private final static String[] s_requiredArgs = {};
	
    public PopupViewPrecondition()
    {
    }
	
    /**
     * No parameters are required; a fresh clone of the empty array is returned on each call.
     */
    public String[] getRequiredParams()
    {
        return (String[])s_requiredArgs.clone();
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
    	String objectId = args.get("objectId");
    	if(objectId != null && objectId.length() == 16 && !objectId.equals("0000000000000000"))
    		return true;
    	
    	return false;
    }
}
