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
 * Controls RPS entitlement.
 */
public class RpsEntitlementService extends EntitlementService {
   /**
    * If rps.dar has been installed in the docbase and the current client is
    * registered for privileges, then RPS is considered installed.
    * 
    * @return true if rps.dar is installed and the client is registered for privileges
    */
   public boolean isInstalled() {
      boolean isInstalled = false;
      // Starts false so any DfException leaves RPS disabled instead of propagating.
      IDfSession session = null;
      IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();

      try {
         session = manager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

         // Both checks run even when the first fails, so tracing reports every missing dependency.
         boolean isDarInstalled = DocbaseUtil.isDARInstalled(session, "rps");

         if (Trace.RECORDSMANAGER && !isDarInstalled)
            Trace.println("Disabling Retention Policy Services (RPS) due to the rps.dar not being installed.");

         boolean isRegisteredForPrivilegeDFC = DocbaseUtil.isClientRegisteredForPrivilege(session);

         if (Trace.RECORDSMANAGER && !isRegisteredForPrivilegeDFC)
            Trace.println("Disabling Retention Policy Services (RPS) due to the DFC instance not being registered for privilege.");

         // Enabled only when the dar is present and the client is registered for privilege.
         isInstalled = isDarInstalled && isRegisteredForPrivilegeDFC;

         if (Trace.RECORDSMANAGER && isInstalled)
            Trace.println("Enabling Retention Policy Services (RPS).");
      } catch (DfException e) {
         if (Trace.RECORDSMANAGER)
            Trace.error("Disabling Retention Policy Services (RPS) due to problems verifying dependencies.", e);
      } finally {
         // Null when getSession failed; the session is only released when it was obtained.
         if (session != null)
            manager.release(session);
      }

      return isInstalled;
   }

   public String getEntitlement() {
      return ENTITLEMENT;
   }

   protected Map getLicenseMap() {
      return m_licenseMap;
   }

   protected String getModuleName() {
      return MODULE;
   }

   /**
    * Static, so every RPS instance shares one license map, separate from the other modules.
    */
   private static Map m_licenseMap = new HashMap();

   /** Name of the module to which this instance of Entitlement Service applies. */
   private static final String MODULE = "RPS";

   /** ID of the associated module. */
   private static final String ENTITLEMENT = "rps";

   /** Name of dar file required for this functionality. */
   private static final String DAR_NAME = "rps";
}
