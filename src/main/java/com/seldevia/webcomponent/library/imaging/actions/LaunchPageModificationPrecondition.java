package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

/**
 * Description: This class is used as the precondition for the 
 * page modification action for ensuring that 
 * the action will be enabled only when the following scenario is encountered:
 * 
 * 1. Action Selection.  Selected object is one of the following content types:  pdf, tiff.
 * The viewer provider must be Daeja, or Brava or AcrobatReader when using the IE browser.
 * 
 * 2. Action Selection.  The current user has at least version permission on the selected object,
 * and if the object is checked out, it is checked out by the current user.
 * 
 */
public class LaunchPageModificationPrecondition implements IActionPrecondition {
    /**
     * @see com.seldevia.web.formext.action.IActionPrecondition#getRequiredParams()
     */
    public String[] getRequiredParams() {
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
            dfSysObject = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
            
            // check content type of sysobject to determine if it is suppported
            String strFormat = dfSysObject.getContentType();
            // only allow page modification for pdf & tiff formats
            boolean isSupportedContentType = 
                "tiff".equalsIgnoreCase(strFormat) || 
                "pdf".equalsIgnoreCase(strFormat);
            
            if(isSupportedContentType) 
            {
                //
                // Brava and AcrobatReader only work with the IE browser
                //
                String server = TaskSpaceUtil.getViewerProvider(dfSession, component.getContext(), strObjectId);
                // Provider names are compared ignoring case; any provider other than the three
                // listed, or null, disables the action.
                if ("Brava".equalsIgnoreCase(server)) {
                    ClientInfo ci = ClientInfoService.getInfo();
                    isSupportedContentType = ci.isBrowser(ClientInfo.MSIE);
                }
                else if ("AcrobatReader".equalsIgnoreCase(server)) {
                    ClientInfo ci = ClientInfoService.getInfo();
                    isSupportedContentType = ci.isBrowser(ClientInfo.MSIE);
                }
                else if ("Daeja".equalsIgnoreCase(server)) {
                    isSupportedContentType = true;
                } else {
                    isSupportedContentType = false;
                }
                
                if(isSupportedContentType)
                {
                    // check permissions
                    int permit = dfSysObject.getPermit();
                    // Version permission or higher is required, because page changes alter the
                    // object.
                    isSupportedContentType = (permit >= IDfACL.DF_PERMIT_VERSION) ? true : false;
                    if (isSupportedContentType && dfSysObject.isCheckedOut())
                    {
                        // Checkout by a different user disables the action regardless of
                        // permission.
                        isSupportedContentType = dfSysObject.isCheckedOutBy(SessionManagerHttpBinding.getUsername());
                    }
                }
            }
            
            return isSupportedContentType;
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get content type", ex);
        }
        catch(ConfigServiceException ex)
        {
            // A failed viewer provider mapping lookup aborts the query rather than returning
            // false.
            throw new WrapperRuntimeException("Failed to get content type to viewer provider mapping", ex);
        }
    }

}
