/*
 * Enables the merge action only when four checks pass. The object must have pdf or tiff content,
 * its viewer provider must be set and not PAS, the user must hold at least version permission, and
 * the object must be either not checked out or checked out by the current user. The checks run in
 * that order and stop at the first failure. Repository and configuration errors are rethrown as
 * WrapperRuntimeException rather than returning false.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class LaunchMergeActionPrecondition implements IActionPrecondition {
    /**
     * @see com.seldevia.web.formext.action.IActionPrecondition#getRequiredParams()
     */
    public String[] getRequiredParams() {
        // objectId is the only argument this precondition reads.
        return new String[] { "objectId" };
    }

    /**
     * @see com.seldevia.web.formext.action.IActionPrecondition#queryExecute(java.lang.String, com.seldevia.web.formext.config.IConfigElement, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.formext.component.Component)
     */
    public boolean queryExecute (String                     strActionName
                                ,IConfigElement             elem
                                ,ArgumentList               arguments
                                ,Context context
                                ,Component component)
    { 
        IDfSysObject dfSysObject = null;
        //get the session from the component passed in
        IDfSession dfSession = (IDfSession)component.getDfSession();
        
        try
        {
            String strObjectId = arguments.get("objectId");
            // The cast assumes the id names a sysobject, since the content type, permit and
            // checkout state all come from IDfSysObject.
            dfSysObject = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
            
            // check content type of sysobject to determine if it is suppported
            String strFormat = dfSysObject.getContentType();
            // only allow merge for pdf & tiff formats
            boolean isSupportedContentType = 
                "tiff".equalsIgnoreCase(strFormat) || 
                "pdf".equalsIgnoreCase(strFormat);
            
            // Format matching ignores case, so "TIFF" passes; a format such as "jpeg" returns
            // false without the viewer provider ever being looked up.
            if(isSupportedContentType) 
            {
                // The provider is resolved for this object and the component's context; a lookup
                // failure raises ConfigServiceException, which is wrapped below.
                String server = TaskSpaceUtil.getViewerProvider(dfSession, component.getContext(), strObjectId);
                // Don't support the PAS viewer provider. If no value is found, return false
                if(null == server) {
                    // No provider mapping means the merge action stays disabled.
                    isSupportedContentType = false;
                } else if ("PAS".equalsIgnoreCase(server)) {
                    isSupportedContentType = false;
                } else {
                    isSupportedContentType = true;
                }
                
                if(isSupportedContentType)
                {
                    // check permissions
                    int permit = dfSysObject.getPermit();
                    // Permit levels are ordered, so levels above version permission pass and lower
                    // ones such as read fail.
                    isSupportedContentType = (permit >= IDfACL.DF_PERMIT_VERSION) ? true : false;
                    if (isSupportedContentType && dfSysObject.isCheckedOut())
                    {
                        // A lock held by another user disables the action; the owner is compared
                        // with the HTTP session's user name.
                        isSupportedContentType = dfSysObject.isCheckedOutBy(SessionManagerHttpBinding.getUsername());
                    }
                }
            }
            // The single flag carries the outcome of whichever check ran last.
            return isSupportedContentType;
        }
        catch(DfException ex)
        {
            // Failures are surfaced as runtime exceptions, so the action framework sees an error
            // rather than a disabled action.
            throw new WrapperRuntimeException("Failed to get content type", ex);
        }
        catch(ConfigServiceException ex)
        {
            throw new WrapperRuntimeException("Failed to get content type to viewer provider mapping", ex);
        }
    }
}
