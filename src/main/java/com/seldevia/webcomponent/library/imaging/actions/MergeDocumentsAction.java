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

/**
 * The merge of documents, as PageModificationAction is their page modification: locks the document named by
 * "objectId" and fires the merge event, which the folder view takes (FolderContentViewComponent.onLaunchMergeDocuments):
 * each document of a selection adds itself to the documents the merge screen lists.
 */
public class MergeDocumentsAction implements IActionExecution
{
   /**
    * Event name fired after the document has been checked out.
    */
   public static final String EVENT_MERGEDOCUMENTS = "onmergedocuments";

   public boolean execute(String action, IConfigElement element, ArgumentList args, Context context,
           Component component, Map info)
   {
      String nodeId = args.get("objectId");
      if(nodeId != null)
         try
         {
            IDfSession session = component.getDfSession();
            IDfSysObject node = (IDfSysObject)ObjectCacheUtil.getObject(session, nodeId);
            if(!node.isCheckedOut())
               node.checkout();
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException("Failed to lock the document.", e);
         }

      component.fireEvent(EVENT_MERGEDOCUMENTS, args);
      return true;
   }

   public String[] getRequiredParams()
   {
      return new String[] {};
   }
}
