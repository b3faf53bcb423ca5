/*
 * Removes one item from the session's queue and reports the result as user messages. onInit stores
 * the item id and display name from the launch arguments. onCommitChanges checks the form and then
 * calls deleteItem, which dequeues the id and posts a success message or records an error.
 * getString puts the item name in place of the MSG_OBJECT string used by messages.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

public class DeleteQueueItem extends Component
{
   private String m_strObjectId = null;
   private String m_strObjectName = null;
   /**
    * Returned by canCommitChanges. Nothing in this class changes it from true.
    */
   private boolean m_bCanDelete = true;

   @Override
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      m_strObjectName = args.get("objectName");
      m_strObjectId = args.get("objectId");
   }

   @Override
   public void onExit()
   {
      super.onExit();
   }

   @Override
   public boolean onCommitChanges()
   {
      // An invalid form is never dequeued, and false reports that the commit did not happen.
      if(getIsValid())
         return deleteItem();
      else
       return false;
   }
   
   @Override
   public boolean canCommitChanges()
   {
      return m_bCanDelete;
   }   

   private boolean deleteItem()
   {
      boolean succeeded = false;
      try
      {
         // With no objectId, nothing is dequeued, no message is posted, and the method returns
         // false.
         if (m_strObjectId != null)
         {
            getDfSession().dequeue(new DfId(m_strObjectId));
            MessageService.addMessage(this, "MSG_DELETE_SUCCESS",
                  new Object[] {m_strObjectName});
            succeeded = true;
         }
      }
      catch (DfException e)
      {
         // The failure is recorded twice: as the component's return error and as a non-fatal error
         // for display.
         setReturnError("MSG_DELETE_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this,
               "MSG_DELETE_ERROR", e);
      }
      return succeeded;
   }

   /**
    * Intercept the "MSG_OBJECT" substitution (used to construct error messages)
    * and override it with the object name.  If the object name is not established get it from
    * the top form that also contains the parameters used to initialize this component.
    */
   public String getString(String name)
   {
      String value = null;
      
      if (name.equals("MSG_OBJECT"))
      {
         // The name is looked up lazily. A top form that is not a Container gives "". A Container
         // that has no objectName leaves the name null, so the lookup runs again on the next call.
         if (m_strObjectName == null)
         {
            Form form = getTopForm();
            if (form instanceof Container)
            {
               m_strObjectName = ((Container)form).getContainedComponentArgs().get("objectName"); 
            }
            else
               m_strObjectName = "";
         }
         if (m_strObjectName != null && m_strObjectName.length() > 0)
            value = m_strObjectName;
      }
      // Any other key, and an empty or null name, falls back to the inherited string. For example,
      // MSG_OBJECT with the name "" returns super.getString("MSG_OBJECT").
      if (value == null || value.length() == 0)
         value = super.getString(name);
      
      return value;
   }
}
