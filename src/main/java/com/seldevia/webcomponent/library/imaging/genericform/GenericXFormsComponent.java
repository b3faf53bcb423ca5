/*
 * Lets a user fill in a named form template and saves each entry as a new form instance in a dated
 * folder under the user's default folder. onInit reads "formName", resolves the template id and
 * resets the XForms control to the template's blank default instance. Submit and save both call
 * createNewInstance, which first creates the instance object through the form service and then
 * writes the control's result XML as its content. Only a successful submit resets the form.
 * Failures are shown as non-fatal messages instead of being thrown.
 */
package com.seldevia.webcomponent.library.imaging.genericform;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.WebComponentInfoMessageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericXFormsComponent extends XFormsComponent
{
   /**
    * Template name from the "formName" argument, reused for folder and instance names.
    */
   protected String m_TemplateName = null;
   /**
    * Repository id of the template, used to create each new instance.
    */
   protected String m_TemplateId = null;

   public GenericXFormsComponent()
   {
   }

   public void onInit (ArgumentList args)
   {
      super.onInit(args);
      m_TemplateName = args.get("formName");
      // Runs after the superclass init so the "xform1" control can be found.
      loadXFormSettings(m_TemplateName);
   }

   private void loadXFormSettings(String templateName)
   {
      try
      {
         m_TemplateId = TaskSpaceUtil.getFormIdByName(templateName);
         XForms xform = (XForms)getControl("xform1", XForms.class);
         //reset the xform
         xform.setObjectId(null);
         // Loads the template's default instance, so the user starts from a blank form each time.
         xform.setInstance(TaskSpaceUtil.getDefaultFormInstance(m_TemplateId));
         xform.setTemplateId(new DfId(m_TemplateId));
      } catch(Exception e)
      {
         // Any failure, including an unknown template name, is shown as a non-fatal error and
         // leaves the template id and control partly set.
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_GET_FORMID", e);
      }
   }

   // generic method used by submit and save
   protected boolean createNewInstance()
   {
      boolean bSuccess = false;
      ByteArrayInputStream bais = null;
      ByteArrayOutputStream baos = null;
      try
      {
         // A form service is created on each call from the local client, sharing the component
         // session's manager.
         IFormService formService = (IFormService)DfClient.getLocalClient().newService(IFormService.class.getName(), getDfSession().getSessionManager());
         String targetFolderPath = getFormInstanceFolder();
         String formInstanceObjectName = getXFormInstanceObjectName();
         // The folder is resolved first; if its lookup failed early, the path is "/".
         IDfId newObjectId = formService.createFormInstance(new DfId(m_TemplateId), formInstanceObjectName, targetFolderPath, getDfSession().getDocbaseName());
         //update the content
         if (newObjectId != null)
         {
            // Content is written only when an id came back; a null id leaves bSuccess false with
            // no message.
            XForms xform = (XForms)getControl("xform1", XForms.class);
            // The control's result XML is serialized, copied into a byte buffer, and then stored
            // as the new object's content.
            bais = XMLUtility.getXMLAsInputStream(xform.getResultInstance());
            baos = new ByteArrayOutputStream();
            TaskSpaceUtil.ioCopy(bais, baos);
            formService.updateFormInstanceContent(newObjectId, null, baos, getDfSession().getDocbaseName());
            bSuccess = true;
            WebComponentInfoMessageService.getService().addMessage(this, "MSG_SUCCESS_CREATING_DOC", new Object[] { targetFolderPath + "/" + formInstanceObjectName });
         }
      } catch (final Exception ex)
      {
         // Both records the return error and shows a non-fatal message, and bSuccess stays false.
         setReturnError("MSG_ERROR_CREATING_DOC", null, ex);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", ex);
      } finally
      {
         try
         {
            // Each non-null stream is closed. A close failure is only logged, so it never changes
            // the returned result.
            if (bais != null)
               bais.close();
            if (baos != null)
               baos.close();
         } catch (Exception e)
         {
            DfLogger.error(this, "Failed to close stream", null, e);
         }
      }
      return bSuccess;
   }

   public void onSubmitTrigger(Control control, ArgumentList args)
   {
      // The form is reset only after a successful create, so a failed submit keeps what the user
      // entered.
      if(createNewInstance())
      {
         loadXFormSettings(m_TemplateName);
      }
   }

   public void onSaveTrigger(Control control, ArgumentList args)
   {
      // Saving never resets the form, so the user can go on editing after saving.
      createNewInstance();
   }

   //Helper methods

   protected String getFormInstanceFolder()
   {
      //builds <default folder>/<template name>/<date>, creating missing folders; "/" if the lookup fails early
      String userPrivatePath = "/";
      try
      {
         IDfSession dfSession = getDfSession();
         IDfUser user = dfSession.getUser(dfSession.getLoginUserName());
         String defaultFolder = user.getDefaultFolder();
         IDfFolder folder = (IDfFolder) dfSession.getObjectByPath(defaultFolder);
         if (folder == null)
         {
            // This exception is not a DfException, so it passes out of this method to the general
            // catch in createNewInstance.
            throw new IllegalStateException(MessageFormat.format(getString("MSG_ERROR_GET_USER_FOLDER"), defaultFolder));
         }
         //verify the folder for template exists else create new one
         String templateFolderPath = defaultFolder + "/" + m_TemplateName;
         // The template folder is created under the default folder when it is missing.
         folder = (IDfFolder) dfSession.getObjectByPath(templateFolderPath);
         if (folder == null)
         {
            IDfFolder newFolder = (IDfFolder) dfSession.newObject("dm_folder");
            newFolder.setObjectName(m_TemplateName);
            newFolder.link(defaultFolder);
            newFolder.save();
         }
         // The folder name is today's medium-style date in the user's locale, with any "/"
         // replaced by "-" because "/" separates path segments.
         String dateFolder = java.text.SimpleDateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LocaleService.getLocale()).format(new Date()).replace('/', '-');
         userPrivatePath = templateFolderPath + "/" + dateFolder;
         // The date folder is created under the template folder when it is missing.
         folder = (IDfFolder) dfSession.getObjectByPath(userPrivatePath);
         if (folder == null)
         {
            IDfFolder newFolder = (IDfFolder) dfSession.newObject("dm_folder");
            newFolder.setObjectName(dateFolder);
            newFolder.link(templateFolderPath);
            newFolder.save();
         }
      } catch (DfException e) {
         // On a repository error the returned path is "/" if the failure came before the date path
         // was built, or the date path otherwise.
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_GET_USERNAME", e);
      }
      return userPrivatePath;
   }

    protected String getXFormInstanceObjectName()
   {
      String xformObjectName;
      // The name is the template name, "_" and the current medium-style time in the user's locale,
      // so two saves in the same second get the same name.
      xformObjectName = m_TemplateName + "_" + java.text.SimpleDateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, LocaleService.getLocale()).format(new Date());
      return xformObjectName;
   }

}
