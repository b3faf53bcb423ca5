/*
 * Base dialog component for removing a workflow attachment. onInit reads the package name,
 * attachment name and object id from the launch arguments. onCommitChanges hands the actual
 * removal to the subclass hook removeAttachment and reports success to the caller through the
 * isRemoved return value. getString puts the attachment name in place of the MSG_OBJECT message so
 * the dialog shows a readable label. getTaskObject lets subclasses load the inbox task named by
 * the object id.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public abstract class RemoveAttachment extends Component
{
   //////////////////////////////////////////////////////////////////
   // ArgumentList and argument names:

   /**
    * The package name.
    */
   protected String m_strPackageName;

   /**
    * The attachment name.
    */
   protected String m_strAttachmentName;

   /**
    * Id of the process or task whose attachment is removed; subclasses use it either as a
    * session-state key or as a task id.
    */
   protected String m_objectId;

   public RemoveAttachment()
   {
      super();
   }

   ////////////////////////////////////////////////////////////////////
   // Extends com.seldevia.web.formext.component.Component:

   public void onInit(ArgumentList args)
   {
      super.onInit(args);

      // A missing argument leaves its field null; getString and getTaskObject both handle a null
      // or empty value.
      m_strPackageName = args.get("packageName");
      m_strAttachmentName = args.get("attachmentName");
      m_objectId = args.get("objectId");
   }

   public boolean onCommitChanges()
   {
      // Validation runs first so that an invalid form never reaches removeAttachment.
      if (!getIsValid())
         return false;
      if(removeAttachment())
      {
         // Makes sure onReturn is called with a value.
         setReturnValue("isRemoved", Boolean.TRUE);
         return true;
      }
      else
         return false;
   }

   /**
    * Override so that the user sees a nice name and not some
    * incomprehensible mumbo-jumbo OID.
    */
   public String getString(String strId)
   {
      String strValue = null;
      if (strId.equals("MSG_OBJECT"))
      {
         // When this component was not given attachmentName, the value is read from the top form's
         // init arguments and kept in the field for later calls.
         if (m_strAttachmentName == null)
         {
            // Let's get the attachment name from the top form.
            m_strAttachmentName = getTopForm().getInitArgs()
               .get("attachmentName");
         }
         if (m_strAttachmentName != null && m_strAttachmentName.length() > 0)
            strValue = m_strAttachmentName;
      }
      // Any other id, or an empty attachment name, falls back to the inherited lookup.
      if (strValue == null || strValue.length() == 0)
         strValue = super.getString(strId);

      return strValue;
   }

   protected abstract boolean removeAttachment();

   protected ITask getTaskObject() throws DfException
   {
      // Without an object id there is no task to look up, so null is returned.
      if(m_objectId == null || m_objectId.length() == 0)
      {
         return null;
      }
      IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
      IInbox inbox = (IInbox)DfClient.getLocalClient().newService(IInbox.class.getName(), sessionMgr);
      // The inbox service must be pointed at the current docbase before getTask resolves the id.
      inbox.setDocbase(getCurrentDocbase());
      return inbox.getTask(new DfId(m_objectId), false);
   }
}
