/*
 * Creates a repository folder of a requested type under a parent folder. execute checks the
 * objectId and newType arguments, fills in a default name, and hands off to createNewFolder.
 * createNewFolder builds and links the object through createFolder, may assign an ACL chosen by
 * the component's acl_filter configuration, and saves the folder. Results go back through the
 * progress map: objectId on success, or under errMsgKey a localized message text on failure.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetUtils;

import java.util.List;
import java.util.Map;

public class NewFolderActionExecution implements IActionExecution
{
   /**
    * Bundle loaded lazily by loadNlsResourceClass on the first message lookup and reused
    * afterwards.
    */
   private NlsResourceClass m_nlsResourceClass = null;
   private static final String NLS_RESOURCE_BUNDLE = "com.seldevia.webcomponent.library.imaging.actions.NewFolderActionsExecutionNlsProps";
   /**
    * Name used when newName is missing or empty, e.g. an empty newName yields "New Folder".
    */
   private static final String DEFAULT_FOLDER_NAME = "New Folder";

   /**
    * Declares no required parameters; execute checks objectId and newType itself.
    */
   public String[] getRequiredParams()
   {
      return new String[] {};
   }

   public boolean execute(String action, IConfigElement ae, ArgumentList args,
           Context context, Component cmp, Map progressInfo)
   {
      int numberOfFolder = 0;
      // parse arguments
      String parentId = args.get("objectId");
      String newType = args.get("newType");
      String newName = args.get("newName");
      boolean result = false;
      // The parent is checked first, so when objectId and newType are both absent only the
      // parent-folder message is reported.
      if ((parentId == null) || (parentId.length() == 0))
      {
         progressInfo.put("errMsgKey", getNlsResourceClass().getString(
             "MSG_INVALID_PARENT_FOLDER", null, LocaleService.getLocale()));
         result = false;
      }
      else if ((newType == null) || (newType.length() == 0))
      {
         progressInfo.put("errMsgKey", getNlsResourceClass().getString(
             "MSG_INVALID_TYPE", null, LocaleService.getLocale()));
         result = false;
      }
      else
      {
         if ((newName == null) || (newName.length() == 0))
            newName = DEFAULT_FOLDER_NAME;
         // Returns false with errMsgKey set when a repository call fails; otherwise returns true
         // with the new folder's objectId in progressInfo.
         result = createNewFolder(newName, newType, parentId, cmp, progressInfo);
      }
      return result;
   }

   protected boolean createNewFolder(String newFolderName, String objectType,
           String parentId, Component cmp, Map progInfoProperties)
   {
      boolean success = false;
      if (parentId != null && parentId.length() > 0)
      {
         IDfSession session = cmp.getDfSession();
         IDfSysObject newFolder = null;
         try
         {
            newFolder = createFolder(newFolderName, objectType, parentId, session);
            String newFolderId = newFolder.getObjectId().getId();
            
            /**update the ACL of the new folder if a acl filter was provided*/
            Context pageContext = cmp.getContext();
            // The type is set in the component's context before the selector is built, so the
            // acl_filter configuration is evaluated for the new object's type; the value stays in
            // that context after this call.
            pageContext.set("type", objectType);
            String configBasePath = cmp.getConfigBasePath();
            AclObjectSelector selector =  new AclObjectSelector(configBasePath, "acl_filter", pageContext);
            List lst = selector.getSelection();
            // An ACL is assigned only when the filter yields exactly one entry whose name passes
            // PresetUtils.isAclValidForAssignment, and that name is then used as the ACL's object
            // id. Zero entries or several entries leave the ACL untouched.
            if (lst.size() == 1 && PresetUtils.isAclValidForAssignment(((Entry)lst.get(0)).getName()))
            {
               IDfACL acl = (IDfACL) session.getObject(new DfId(((Entry) lst.get(0)).getName()));
               newFolder.setACL(acl);
            }
            // The save comes after the ACL change, so one save persists the name, the folder link
            // and the ACL together.
            newFolder.save();
            progInfoProperties.put("objectId", newFolderId);
            success = true;
         }
         catch (DfException dfe)
         {
            // A repository failure in creation, ACL lookup or save ends up here. The value stored
            // under errMsgKey is the localized text, not a key.
            progInfoProperties.put("errMsgKey", getNlsResourceClass().getString(
                "MSG_ERR_CREATION", null, LocaleService.getLocale()));
            success = false;
         }
      }
      return success;
   }

   protected IDfSysObject createFolder(String folderName, String objectType,
           String parentId, IDfSession session) throws DfException
   {
      // The object is only created in the session here; the caller saves it after any ACL change.
      IDfSysObject newFolder = (IDfSysObject) session.newObject(objectType);
      newFolder.setObjectName(folderName);
      if (parentId != null && parentId.length() > 0)
         newFolder.link(parentId);
      return newFolder;
   }

   /**
    * Loads the bundle at most once; later calls keep the cached instance.
    */
   public void loadNlsResourceClass()
   {
      if (m_nlsResourceClass == null)
         m_nlsResourceClass = NlsResourceClass.getResource(NLS_RESOURCE_BUNDLE);
   }

   public NlsResourceClass getNlsResourceClass()
   {
      loadNlsResourceClass();
      return m_nlsResourceClass;
   }

}
