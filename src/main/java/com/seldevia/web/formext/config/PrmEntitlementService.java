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
 * Controls PRM entitlement.
 */
public class PrmEntitlementService extends EntitlementService {
   /**
    * If prm.dar has been installed in the docbase and the current client is
    * registered for privileges, then PRM is considered installed.
    * 
    * @return true if prm.dar is installed and the client is registered for privileges
    */
   public boolean isInstalled() {
      boolean isInstalled = false;
      // Starts false so any DfException leaves PRM disabled; the method never throws for a failed
      // dependency check.
      IDfSession session = null;
      IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();

      try {
         // The session comes from the shared HTTP-bound manager and must go back to it in the
         // finally block.
         session = manager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

         // Both checks run even when the first fails, so tracing reports every missing dependency.
         boolean isDarInstalled = DocbaseUtil.isDARInstalled(session, "prm");

         if (Trace.RECORDSMANAGER && !isDarInstalled)
            Trace.println("Disabling Physical Records Manager (PRM) due to the prm.dar not being installed.");

         boolean isRegisteredForPrivilegeDFC = DocbaseUtil.isClientRegisteredForPrivilege(session);

         if (Trace.RECORDSMANAGER && !isRegisteredForPrivilegeDFC)
            Trace.println("Disabling Physical Records Manager (PRM) due to the DFC instance not being registered for privilege.");

         // PRM counts as installed only when the dar is present and the client is registered for
         // privilege.
         isInstalled = isDarInstalled && isRegisteredForPrivilegeDFC;

         if (Trace.RECORDSMANAGER && isInstalled)
            Trace.println("Enabling Physical Records Manager (PRM).");
      } catch (DfException e) {
         if (Trace.RECORDSMANAGER)
            Trace.error("Disabling Physical Records Manager (PRM) due to problems verifying dependencies.", e);
      } finally {
         // Null when getSession failed, in which case there is nothing to release.
         if (session != null)
            manager.release(session);
      }

      return isInstalled;
   }

   public String getEntitlement() {
      // Returns the literal, which matches ENTITLEMENT here.
      return "prm";
   }

   protected Map getLicenseMap() {
      return m_licenseMap;
   }

   protected String getModuleName() {
      return MODULE;
   }

   /**
    * Static, so all PRM instances share one license map, kept apart from the other entitlement
    * services.
    */
   private static Map m_licenseMap = new HashMap();

   /** Name of the module to which this instance of Entitlement Service applies. */
   private static final String MODULE = "PRM";

   /** ID of the associated module. */
   private static final String ENTITLEMENT = "prm";

   /** Name of dar file required for this functionality. */
   private static final String DAR_NAME = "prm";
}
