/*
 * Decides, per repository (docbase), whether IRM support is active. It combines an
 * application-wide configuration switch with a check that the repository defines the irm_server
 * and irm_profile types and that the IIRMService module is registered. getInstance keeps one
 * instance per current docbase name in a shared map. Each instance caches its own answer, while
 * the configuration switch is cached once for all instances. A listener registered at class load
 * clears both caches after each configuration refresh, so the next isIRMEnabled call recomputes
 * them.
 */
package com.seldevia.web.common;

import com.seldevia.fc.client.IDfGlobalModuleRegistry;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Map;

public class IRMService
{
   static
   {
      ConfigService.addRefreshListener(new ConfigRefreshListener());
   }

   private IRMService()
   {
   }

   /**
    * Locks the class and then the map; a null current docbase is stored as its own key in the
    * HashMap.
    */
   public static synchronized IRMService getInstance()
   {
      String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      
      synchronized(mg_docbaseMap)
      {
         IRMService irmService = (IRMService)mg_docbaseMap.get(currentDocbase);

         if(irmService == null)
         {
            irmService = new IRMService();        
            mg_docbaseMap.put(currentDocbase, irmService);
         }
         return irmService;
      }
   }

   public boolean isIRMEnabled()
   {
      // Null means not yet determined; it stays null when no session is connected, so later calls
      // repeat the check until a connection gives a definite answer.
      if(m_isIRMEnabled == null)
      {
         if(isIRMEnabledInAppConfig())
         {
            m_isIRMEnabled = isDocbaseIRMEnabled();
         }
         else
         {
            m_isIRMEnabled = Boolean.FALSE;
         }
      }

      // Still null only when the repository check could not run; that case reports false without
      // caching it.
      return (m_isIRMEnabled != null ? m_isIRMEnabled.booleanValue() : false);
   }
   
   private boolean isIRMEnabledInAppConfig()
   {
      return (s_isIRMEnabledInAppConfig != null ? s_isIRMEnabledInAppConfig : readIRMEnabledAppConfig());
   }

   private Boolean readIRMEnabledAppConfig()
   {
      // The flag is set only while the class lock is held below, and isInitializing takes the same
      // lock, so only a re-entrant call on the same thread during the lookup sees true; that call
      // gets FALSE and stores nothing.
      if(isInitializing())
      {
         return Boolean.FALSE;
      }

      IConfigLookup config = ConfigService.getConfigLookup();

      synchronized(IRMService.class)
      {
         s_fIsInitilizing = true;
         s_isIRMEnabledInAppConfig = config.lookupBoolean(STR_APPLICATION_IRM_ENABLED, Context.getApplicationContext());

         // A missing setting is cached as FALSE, so IRM stays off unless the configuration enables
         // it.
         if(s_isIRMEnabledInAppConfig == null)
         {
            s_isIRMEnabledInAppConfig = Boolean.FALSE;
         }

         s_fIsInitilizing = false;
      }

      return s_isIRMEnabledInAppConfig;
   }

   private Boolean isDocbaseIRMEnabled()
   {
      // Without a current docbase the answer is a definite FALSE, which the caller caches.
      if(SessionManagerHttpBinding.getCurrentDocbase() == null)
      {
         return Boolean.FALSE;
      }

      //not connected yet, so the result stays undetermined
      if (!SessionManagerHttpBinding.isConnected())
      {
          return null;
      }

      Boolean isIrmEnabled = null;
      IDfSession session = null;
      IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
      try
      {
         session = manager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
         // All three conditions must hold; both type lookups run before the module check.
         isIrmEnabled = ((session.getType("irm_server") != null) &
                         (session.getType("irm_profile") != null))
                         && isServiceAvailable(IIRMService.class.getName());
      }
      catch(Exception e)
      {
         // On any failure isIrmEnabled stays null, so the caller reports false for this call and
         // retries on the next.
         if(Trace.IRMSERVICE)
         {
            Trace.error("Could not determine IIRMService installation.", e);
         }
      }
      finally
      {
         // The session goes back to the manager whether or not the check succeeded.
         if (session != null)
            manager.release(session);
      }

      return isIrmEnabled;
   }


   private boolean isServiceAvailable(String serviceName)
   {
      try
      {
         // The registry lookup serves only as a presence test: the descriptor is discarded, and a
         // DfException means the service is not installed.
         IDfGlobalModuleRegistry globalReg = DfcUtils.getClientX().getLocalClient().getModuleRegistry();
         globalReg.getServiceDescriptor(serviceName);
         return true;
      }
      catch (DfException e)
      {
         if(Trace.IRMSERVICE)
         {
            Trace.error("Missing IRM services: " + serviceName, e);
         }
      }
      return false;
   }

   private static synchronized boolean isInitializing()
   {
      return s_fIsInitilizing;
   }

   private static class ConfigRefreshListener implements IConfigRefreshListener
   {
      public ConfigRefreshListener()
      {
      }

      public void onPostRefresh()
      {
         // Under the map lock, clears every instance's cached answer and the shared configuration
         // switch, forcing a fresh read on next use.
         synchronized(mg_docbaseMap)
         {
            for(String docbase: mg_docbaseMap.keySet())
            {
                IRMService irmService = (IRMService)mg_docbaseMap.get(docbase);
                irmService.m_isIRMEnabled = null;
            }
			s_isIRMEnabledInAppConfig = null;
         }
      }
   }

   /**
    * Per-instance answer: TRUE, FALSE, or null while undetermined.
    */
   private Boolean m_isIRMEnabled = null;
   private static Boolean s_isIRMEnabledInAppConfig = null;
   public static final String STR_APPLICATION_IRM_ENABLED = "application.irm-support.enabled";
   private static boolean s_fIsInitilizing = false;
   /**
    * Keyed by docbase name and guarded by synchronizing on the map itself.
    */
   private static Map<String, IRMService> mg_docbaseMap = new HashMap<String, IRMService>(4);
}
