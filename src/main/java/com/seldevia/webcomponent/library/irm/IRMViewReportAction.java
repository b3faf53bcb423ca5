package com.seldevia.webcomponent.library.irm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.irm.IIRMDocument;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
* Action implementation class to determine whether or not to show
* certain irm actions
* return true if we want to show the action
* return false if we want to hide the action
*/
public class IRMViewReportAction implements IActionPrecondition
{

/**
* Methods required by IActionPrecondition interface 
* Return an array of strings of required parameter names for this action
* This method returns a single string the objectId
* @return string array (consisting object id) 
*/
public String[] getRequiredParams()
{
    // The name listed here is the argument key queryExecute reads, so the two must be changed
    // together.
    return new String[] {"objectId"};
}

/**
* Method required by IActionPrecondition interface
* return true if the object is an IRM document
* return false otherwise or if the object cannot be fetched
* @return true if to show, false if not
*/
public boolean queryExecute(String strGroup, 
                            IConfigElement elt, 
                            ArgumentList argStrings, 
                            Context context, 
                            Component compIC)
{
    
    // Defaults to hidden; only a successfully fetched IRM document flips it to true.
    boolean retval = false;
    try 
    {
        IDfSession session = compIC.getDfSession();
        
        String objectId = argStrings.get("objectId");
        IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId)); 

        // A null result from getObject fails instanceof, so a missing object also hides the
        // action.
        if (object instanceof IIRMDocument) {
            retval = true;
        }
    
    } catch (Exception e) { }
    
    // Any exception above, including a missing objectId or session, falls through to false and
    // hides the action.
    return retval;
}


}
