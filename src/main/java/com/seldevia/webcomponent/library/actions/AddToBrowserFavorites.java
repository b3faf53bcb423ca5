package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.drl.DRLComponent;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Action that provides the title and DRL of an object so that it can be
 * added to the browser favorites.
 *
 */
public class AddToBrowserFavorites implements IActionPrecondition, IActionExecution, IInlineCapableAction
{
    
    private static final String DRL_KEY = "drl";
    private static final String TITLE_KEY = "title";
    private static final String NLS_BUNDLE = "nlsbundle";
    
    public AddToBrowserFavorites()
    {
    }

    // checks if a DRL component that has actions in the current context (acting on the current object or its children) exists
    public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context ctx, Component comp)
    {
        boolean result = false;
        // check if the browser supports the add to favorites, if it does then we check if we've got a DRL component
        if ( ClientInfoService.getClientSupport().isAddToFavoritesSupported())
        {
        	String objectId = args.get("objectId");
        	String objectType = args.get("type");
            result = DRLComponent.hasDRLActions(objectId, objectType, comp);
        }
        return result;
    }

    public String[] getRequiredParams()
    {
        return new String[] {
            "objectId"
        };
    }

    public boolean execute(String actionId, IConfigElement cfg, ArgumentList args, Context ctx, Component comp, Map actionParams)
    {
        // get hold of the current objectId
        String objectId = args.get("objectId");
        IDfId dfId = new DfId(objectId);
        // new DfId never returns null, so only isObjectId really decides; an invalid id skips all
        // the work but still returns true.
        if (dfId != null && dfId.isObjectId())
        {
            try
            {
                // get hold of the title to be displayed (object_name)
                IDfSysObject sysObj = (IDfSysObject)comp.getDfSession().getObject(dfId);
                String title = sysObj.getObjectName();
                // get the drl url
                HttpServletRequest request = (HttpServletRequest)comp.getPageContext().getRequest();
                String encodedObjectId = dfId.toString();
                String drl = DRLComponent.constructDRL(encodedObjectId, null, null, comp);
                if (drl != null)
                {
                    // make the drl an absolute url
                    drl = Component.makeFullUrl(request, drl);
                    // construct the favorites data
                    Map responseData = new HashMap();
                    // object name
                    responseData.put(TITLE_KEY, title);
                    // drl
                    responseData.put(DRL_KEY, drl);
                    // now store this away
                    actionParams.put("RESPONSE_DATA", responseData);
                    
                    // client callback for the server call
                    
                    // if it's a real action then we need to invoke the callback to create the 
                    // javascript favorite
                    if (actionId.equals("addtobrowserfavorites") && AccessibilityService.isAllAccessibilitiesEnabled())
                    {
                        // construct the arg list for the callback
                        ArgumentList responseArgs = new ArgumentList();
                        // object name
                        responseArgs.add(TITLE_KEY, title);
                        // drl
                        responseArgs.add(DRL_KEY, drl);
                        comp.setClientEvent(actionId, responseArgs);
                    }
               }
               else
               {
                   // A null DRL means no DRL could be built, and it is shown as an informational
                   // message, not as an error.
                   NlsResourceBundle nlsBundle = new NlsResourceBundle(cfg.getChildValue(NLS_BUNDLE));
                   InfoMessageService.getService().addMessage(nlsBundle, "MSG_ERROR", comp, null);
               }
            }
            catch(DfException dfex)
            {
                NlsResourceBundle nlsBundle = new NlsResourceBundle(cfg.getChildValue(NLS_BUNDLE));
                ErrorMessageService.getService().setNonFatalError(nlsBundle, "MSG_ERROR", comp, null, dfex);
                // A repository error is shown as a non-fatal error, but the action still reports
                // that it completed.
                return true;
            }
        }
        return true;
    }

}
