package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Creates a form instance from a template in the given folder and reports its id and name for the
 * redirect.
 */
public class NewFormRedirectActionExecution extends RedirectActionExecution
{
   private static final String DEFAULT_FORM_NAME = "defaultform";

   public NewFormRedirectActionExecution()
   {
   }

   /** ************************************************************************
   * This method does the execution of the action logic.
   * 
   * @param actionName
   *           Name of the action to execute
   * @param ae
   *           Action ActionElement, contains all atributes of the action
   *           defitions
   * @param args
   *           ArgumentList of arguments to the action request
   * @param context
   *           Context of the action request
   * @param cmp
   *           Component
   * @param progressInfoProperties
   *           Map
   * @return boolean
   ************************************************************************** */
   public boolean execute(String actionName, IConfigElement ae,
           ArgumentList args, Context context, Component cmp,
           Map progressInfoProperties)
   {
      boolean errorOccurred = false;
      // parse arguments
      String folderId = args.get("objectId");
      String templateId = args.get("templateId");
      // Without a non-empty "formname" argument the instance is named "defaultform".
      String formname = DEFAULT_FORM_NAME;
      if (null != args.get("formname")
              && args.get("formname").length() > 0)
         formname = args.get("formname");
      IDfSession session = cmp.getDfSession();
      String linkedFormInstance = null;
      try
      {
         linkedFormInstance = createFormInstance(session, folderId, templateId,
             formname);
         progressInfoProperties.put("objectId", linkedFormInstance);
         progressInfoProperties.put("objectName", formname);
         // Despite its name, this flag is set to true on success; failures are thrown, never
         // returned as false.
         errorOccurred = true;
      }
      catch (DfException dfe)
      {
         // Repository errors are rethrown unchecked, so the caller sees an exception rather than a
         // false result.
         throw new WrapperRuntimeException(dfe);
      }
      return errorOccurred;
   }

   /** ************************************************************************
   * This method does copies the argugument to event argument list and returns
   * the created argument. Relpaces the arguments from the target list to the
   * base list, if the arumget exists in both the list.
   * 
   * @param params
   *           ArgumentList
   * @return ArgumentList
   ************************************************************************** */
   protected ArgumentList setEventArguments(ArgumentList params)
   {
      // copy the args from target to the base.
      ArgumentList list = new ArgumentList();
      Iterator itr = params.nameIterator();
      String name = null;
      while (itr.hasNext())
      {
         name = (String) itr.next();
         if (list.get(name) != null)
            list.replace(name, params.get(name));
         else
            list.add(name, params.get(name));
      }
      return list;
   }

   /** ************************************************************************
   * this method returns a instance of the named class.
   * 
   * @param classname
   *           String
   * @throws WrapperRuntimeException
   * @return Object
   ************************************************************************** */
   private static Object newInstance(String classname)
   {
      Class formInstanceFilterClass = null;
      Object formInstanceFilter = null;
      try
      {
         formInstanceFilterClass = Class.forName(classname);
         formInstanceFilter = formInstanceFilterClass.newInstance();
      }
      catch (ClassNotFoundException e)
      {
         throw new WrapperRuntimeException(
             "NewFormRedirectActionExecution - dynamic filter class not found: "
                     + classname, e);
      }
      catch (IllegalAccessException e)
      {
         throw new WrapperRuntimeException(
             "NewFormRedirectActionExecution - unable to access dynamic filter class: "
                     + classname, e);
      }
      catch (InstantiationException e)
      {
         throw new WrapperRuntimeException(
             "NewFormRedirectActionExecution - unable to instantiate dynamic filter class: "
                     + classname, e);
      }
      return formInstanceFilter;
   }

   public String createFormInstance(IDfSession session, String folderID,
           String templateId, String formname) throws DfException
   {

      IDfId linkedFormInstance = null;
      try
      {
         IDfClient client = DfClient.getLocalClient();
         IFormService formService = (IFormService) client.newService(
             IFormService.class.getName(), session.getSessionManager());
         // The folder id is resolved to its primary folder path, and the instance is created in
         // the session's repository.
         linkedFormInstance = formService.createFormInstance(new DfId(
             templateId), formname, FolderUtil.getPrimaryFolderPath(folderID,
             true), session.getDocbaseName());
      }
      catch (DfException dfe)
      {
         throw dfe;
      }
      // Throws a NullPointerException if the service returned no id.
      return linkedFormInstance.getId();
   }

}
