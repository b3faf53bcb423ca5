package com.seldevia.web.formext.config;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls Records Manager entitlement.
 */
public class RecordsManagerEntitlementService extends EntitlementService {
   /**
    * If rm.dar has been installed in the docbase and the current client is
    * registered for privileges, then Records Manager is considered installed.
    * 
    * @return true if rm.dar is installed and the client is registered for privileges
    */
   public boolean isInstalled() {
      boolean isInstalled = false;
      // Starts false so any DfException leaves Records Manager disabled instead of propagating.
      IDfSession session = null;
      IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();

      try {
         session = manager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

         // Both checks run even when the first fails, so tracing reports every missing dependency.
         boolean isDarInstalled = DocbaseUtil.isDARInstalled(session, "rm");

         if (Trace.RECORDSMANAGER && !isDarInstalled)
            Trace.println("Disabling Records Manager (RM) due to the rm.dar not being installed.");

         boolean isRegisteredForPrivilegeDFC = DocbaseUtil.isClientRegisteredForPrivilege(session);

         if (Trace.RECORDSMANAGER && !isRegisteredForPrivilegeDFC)
            Trace.println("Disabling Records Manager (RM) due to the DFC instance not being registered for privilege.");

         // Enabled only when the dar is present and the client is registered for privilege.
         isInstalled = isDarInstalled && isRegisteredForPrivilegeDFC;

         if (Trace.RECORDSMANAGER && isInstalled)
            Trace.println("Enabling Records Manager (RM).");
      } catch (DfException e) {
         if (Trace.RECORDSMANAGER)
            Trace.error("Disabling Records Manager (RM) due to problems verifying dependencies.", e);
      } finally {
         // Null when getSession failed; the session is only released when it was obtained.
         if (session != null)
            manager.release(session);
      }

      return isInstalled;
   }

   public String getEntitlement() {
      // The entitlement id differs from the module name and dar name, being "recordsmanager", not
      // "rm".
      return ENTITLEMENT;
   }

   protected Map getLicenseMap() {
      return m_licenseMap;
   }

   protected String getModuleName() {
      return MODULE;
   }

   /**
    * Static, so every Records Manager instance shares one license map, separate from PRM and RPS.
    */
   private static Map m_licenseMap = new HashMap();

   /** Name of the module to which this instance of Entitlement Service applies. */
   private static final String MODULE = "RM";

   /** ID of the associated module. */
   private static final String ENTITLEMENT = "recordsmanager";

   /** Name of dar file required for this functionality. */
   private static final String DAR_NAME = "rm";
}
