/*
 * Job that applies pending permission changes through a permissions service in a repository
 * session. The service must be set with setPermissionsService before execute. Execute then
 * registers the job's progress steps, obtains a session and passes it with the job itself to
 * saveChanges. It records the returned errors or a DfException on the job instead of throwing.
 */
package com.seldevia.webcomponent.library.permissions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.library.properties.MultiObjectsJob;

import java.util.List;

public class MultiObjectsSavePermissionsChangesJob extends MultiObjectsJob
{
   private IPermissionsService m_permissionsService = null;
   /**
    * Both entries use the same message id, so both progress steps show the same text.
    */
   private String[] m_stepDescriptionIds = new String[] { "APPLY_PERMISSION_CHANGES",
         "APPLY_PERMISSION_CHANGES"};
   private static String m_resourceBundleClass = "com.seldevia.webcomponent.library.permissions.MultiObjectsSavePermissionsChangesJobNlsProp";

   public MultiObjectsSavePermissionsChangesJob(String name)
   {
      setName(name);
   }

   public void setPermissionsService(IPermissionsService service)
   {
      m_permissionsService = service;
   }

   @Override
   public boolean execute(IDfSessionManager manager, String docbase) {
      // A missing service, manager or docbase ends the job at once with no steps and no exceptions
      // recorded; execute returns true on every path.
      if (m_permissionsService == null || manager == null
            || docbase == null) {
         return true;
      }
      setupJob();

      IDfSession session = null;
      try {
         // get a session
         session = manager.getSession(docbase);

         List errors = m_permissionsService.saveChanges(session, this);
         //if there are errors add them to exceptions list
         if ((errors != null) && (errors.size() > 0))
         {
            addExceptions(errors);
         }
      } catch (DfException e) {
         addException(e);
      } finally {
         manager.release(session);
      }
      return true;
   }

   @Override
   protected String getCurrentStepMessageId()
   {
      // Steps are counted from 1, so step 1 reads index 0 and step 2 reads index 1.
      return m_stepDescriptionIds[getCurrentStep() - 1];
   }

   private void setupJob()
   {
      setNlsResourceBundle(new NlsResourceBundle(m_resourceBundleClass));
      for(int i = 0; i < m_stepDescriptionIds.length; i++)
      {
         addStep(getNlsResourceBundle().getString(m_stepDescriptionIds[i], LocaleService.getLocale()));
      }
   }
}
