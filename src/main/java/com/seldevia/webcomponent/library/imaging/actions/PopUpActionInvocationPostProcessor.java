/*
 * Decides whether an action's popup is shown modally, keeping the incoming window size and refresh
 * setting. The modal flag starts true. It is switched off when the arguments carry no usable
 * workitemId, or when the activity named by activityId has a form template for which
 * TaskSpaceUtil.checkFormTemplateState returns true. A null argument list keeps the flag true.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionInvocationPostProcessor;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class PopUpActionInvocationPostProcessor implements IActionInvocationPostProcessor
{
   public PopUpActionInvocationPostProcessor()
   {
   }

   public IActionInvocationPostProcessor.ModalPopupProperties getModalPopupProperties(IActionInvocationPostProcessor.ModalPopupProperties modalPopupProperties, ActionService.ActionDef actionDef, ArgumentList argumentList)
   {
      boolean bShowModal = true;
      if (argumentList != null)
      {
         String sWorkItemId = argumentList.get("workitemId");
         // A workitemId that is missing, empty or equal to the all-zeros string turns modal off.
         // The activity check below can only turn it off as well, never back on.
         if (sWorkItemId == null || sWorkItemId.length() == 0 || "0000000000000000".equals(sWorkItemId))
         {
            bShowModal = false;
         }
         IDfId oActivityId = null;
         String sActivityId = argumentList.get("activityId");
         IDfSession oSession = null;
         IDfSessionManager oSessionMgr = null;
         try
         {
            // Same test for activityId; without a usable activityId no session is opened.
            if (sActivityId != null && sActivityId.length() > 0  && !"0000000000000000".equals(sActivityId))
            {
               oActivityId = new DfId(sActivityId);

               // create session
               String docbase = SessionManagerHttpBinding.getCurrentDocbase();
               oSessionMgr = SessionManagerHttpBinding.getSessionManager();
               // A session for the current docbase is borrowed from the HTTP-bound manager and
               // released in the finally block.
               oSession = oSessionMgr.getSession(docbase);

               // load the activity
               IDfActivityEx oActivity = (IDfActivityEx) oSession.getObject(oActivityId);
               if (oActivity != null)
               {
                  IDfId tmp = oActivity.getFormtemplateId();
                  if (tmp != null)
                  {
                     if (tmp.isNull() == false)
                     {
                        String sFormTemplateId = oActivity.getFormtemplateId().getId();
                        if (TaskSpaceUtil.checkFormTemplateState(oSession, sFormTemplateId, 2))
                        {
                           bShowModal = false;
                        }
                     }
                  }
               }
            }
         }
         catch (DfException dfe)
         {
         }
         finally
         {
            // Release happens only when both the manager and the session were obtained. A
            // DfException is caught with no action and leaves the flag as set so far.
            if (oSessionMgr != null)
            {
               if (oSession != null)
               {
                  oSessionMgr.release(oSession);
               }
            }
         }
      }
      // A new properties object is returned rather than the input, e.g. a valid workitemId and no
      // activityId give modal true with the input's window size and refresh flag.
      ModalPopupProperties props =  new ModalPopupProperties(bShowModal, modalPopupProperties.getModalPopupWindowSize(), modalPopupProperties.getRefreshParentWindow());
      return props;
   }
}
