package com.seldevia.webcomponent.library.imaging.actions;

/**
 * The merge of documents, as PageModificationAction is their page modification: locks the document named by
 * "objectId" and fires the merge event, which the folder view takes (FolderContentViewComponent.onLaunchMergeDocuments):
 * each document of a selection adds itself to the documents the merge screen lists.
 */
public class MergeDocumentsAction extends PageModificationAction
{
   /**
    * Event name fired after the document has been checked out.
    */
   public static final String EVENT_MERGEDOCUMENTS = "onmergedocuments";

   protected String getEventName()
   {
      // This is the only override: the event fired after locking. The rest of the action is
      // PageModificationAction's.
      return EVENT_MERGEDOCUMENTS;
   }
}
