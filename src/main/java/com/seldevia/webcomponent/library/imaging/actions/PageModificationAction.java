/*
 * Locks a repository object by checking it out when objectId is given, then fires a
 * page-modification event on the component with the unchanged arguments. The event name comes from
 * getEventName, so a subclass can reuse the checkout and fire a different event.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

import java.util.Map;

public class PageModificationAction implements IActionExecution
{

   public static final String EVENT_PAGENODIFICATION = "onpagemodification";

   public PageModificationAction()
   {
   }

   public boolean execute(String action, IConfigElement element, ArgumentList args, Context context,
           Component component, Map info)
   {
      String nodeId = args.get("objectId");
      // Without objectId the checkout is skipped, but the event is still fired.
      if(nodeId != null)
         try
         {
            IDfSession session = component.getDfSession();
            IDfSysObject node = (IDfSysObject)ObjectCacheUtil.getObject(session, nodeId);
            // An object that is already checked out is left as it is, so repeating the action
            // makes no second checkout.
            if(!node.isCheckedOut())
               node.checkout();
         }
         catch (DfException e)
         {
            // A repository error escapes as an unchecked exception, so the event is not fired.
            throw new WrapperRuntimeException("Failed to lock the document.",e);
         }

      component.fireEvent(getEventName(), args);
      return true;
   }

   /** The event fired after the checkout: a subclass names its own. */
   protected String getEventName()
   {
      return EVENT_PAGENODIFICATION;
   }

   public String[] getRequiredParams()
   {
      return new String[] {};
   }
}
