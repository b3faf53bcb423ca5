/*
 * Allows an XForms action only when the running Java version is 1.4 or later and the object's
 * content type is exactly "form". The content type comes from the "contentType" argument, or else
 * from the object named by "objectId". If neither yields a value, the action is disabled.
 */
package com.seldevia.webcomponent.xforms.action;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

import org.apache.commons.lang.StringUtils;

public class XFormsPrecondition implements IActionPrecondition
{
    public XFormsPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[0]);
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context context,
            Component component)
    {
        boolean xformsEnabled = true;
        String javaVersion = System.getProperty("java.version");
        javaVersion = StringUtils.left(javaVersion, 3);
        // Compares the first three characters as text. For example, "1.3.1" becomes "1.3", which
        // sorts before "1.4" and disables the action, while "1.6.0" becomes "1.6" and passes.
        int result = javaVersion.compareTo("1.4");
        if (result < 0)
          xformsEnabled = false;
        else{
        	String contentType = args.get("contentType");
        	if (contentType == null){
        		try{
        		// If this lookup throws a DfException it is ignored, contentType stays null, and
        		// the null branch below returns false.
        		IDfSysObject sysa=(IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), args.get("objectId"));
        		contentType=sysa.getContentType();
        		}catch(DfException de){
        		}
        	}
        	if(contentType!=null){
        		if (!contentType.equals("form"))
        			xformsEnabled = false;
        		}else{
        			xformsEnabled = false;
        		}		
        	}
        return xformsEnabled;
    }

}
