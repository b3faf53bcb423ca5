/*
 * Holds application-wide settings for accelerated content transfer (ACS reads and writes, and the
 * BOCS write mode). It turns them into the transfer preference objects used for each read or
 * write. getInstance creates one shared instance that reads configuration and registers for
 * refresh, and onPostRefresh re-reads the configuration into it. Whether the current user may
 * override the default BOCS write mode is asked of the repository once per network location and
 * docbase, and the answer is cached in the session.
 */
package com.seldevia.web.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.client.acs.IDfContentTransferCapability;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Map;

public class AcsService
  implements IConfigRefreshListener
{
  /**
   * Default for ACS reads when neither configuration key is set.
   */
  private boolean m_bAcsReadEnabled = true;
  private boolean m_bAttemptSurrogateGet = true;
  /**
   * ACS writes stay off unless configuration enables them.
   */
  private boolean m_bAcsWriteEnabled = false;
  /**
   * Only a configured default-async mode clears this; any other mode leaves synchronous writes.
   */
  private boolean m_bBocsSyncWrite = true;
  private boolean m_bAllowOverrideBocsWriteMode = false;
  private ClientNetworkLocationService m_clientNetworkLocationService = null;
  private static AcsService s_instance = null;
  private static final String ACS_READ_ENABLE_GLOBALLY = "application.contentxfer.acs.enable";
  private static final String ACS_ATTEMPT_SURROGATE_GET = "application.contentxfer.acs.attemptsurrogateget";
  private static final String D6_ACS_READ_ENABLED_GLOBALLY = "application.contentxfer.accelerated-read.enabled";
  private static final String D6_ACS_ATTEMPT_SURROGATE_GET = "application.contentxfer.accelerated-read.attemptsurrogateget";
  private static final String ACS_WRITE_ENABLED_GLOBALLY = "application.contentxfer.accelerated-write.enabled";
  private static final String BOCS_WRITE_MODE = "application.contentxfer.accelerated-write.bocs-write-mode";
  private static final String ALLOW_OVERRIDE_BOCS_WRITE_MODE = "application.contentxfer.accelerated-write.allow-override-bocs-write-mode";
  private static final String DEFAULT_BOCS_SYNC_WRITE = "default-sync";
  private static final String DEFAULT_BOCS_ASYNC_WRITE = "default-async";
  private static final String IF_CAN_OVERRIDE_BOCS_WRITE_MODE = "canoverridebocswritemode";
  /**
   * Declared but not referenced in this class.
   */
  private static final String STORED_CLIENT_NETWORK_LOCATION_ID = "storedclientnetworklocationid";

  private AcsService()
  {
    initialize();

    ConfigService.addRefreshListener(this);
  }

  private void initialize()
  {
    IConfigLookup cfg = ConfigService.getConfigLookup();
    Context appContext = Context.getApplicationContext();

    // The older acs.enable key takes precedence; the accelerated-read key is consulted only when
    // it is absent.
    Boolean bAcsReadEnabled = cfg.lookupBoolean("application.contentxfer.acs.enable", appContext);
    if (bAcsReadEnabled == null) {
      bAcsReadEnabled = cfg.lookupBoolean("application.contentxfer.accelerated-read.enabled", appContext);
    }
    m_bAcsReadEnabled = (bAcsReadEnabled != null ? bAcsReadEnabled.booleanValue() : Boolean.TRUE.booleanValue());

    Boolean bAttemptSurrogateGet = cfg.lookupBoolean("application.contentxfer.acs.attemptsurrogateget", appContext);
    if (bAttemptSurrogateGet == null) {
      bAttemptSurrogateGet = cfg.lookupBoolean("application.contentxfer.accelerated-read.attemptsurrogateget", appContext);
    }
    m_bAttemptSurrogateGet = (bAttemptSurrogateGet != null ? bAttemptSurrogateGet.booleanValue() : Boolean.TRUE.booleanValue());

    Boolean bAcsWriteEnabled = cfg.lookupBoolean("application.contentxfer.accelerated-write.enabled", appContext);
    m_bAcsWriteEnabled = (bAcsWriteEnabled != null ? bAcsWriteEnabled.booleanValue() : Boolean.FALSE.booleanValue());

    // The BOCS write mode and the override permission are read only when writes are enabled.
    if (m_bAcsWriteEnabled) {
      String bocsWriteMode = cfg.lookupString("application.contentxfer.accelerated-write.bocs-write-mode", appContext);
      if (bocsWriteMode != null) {
        if ("default-async".equalsIgnoreCase(bocsWriteMode)) {
          m_bBocsSyncWrite = Boolean.FALSE.booleanValue();
        }
        // The override permission is read only for one of the two recognised modes; another value
        // leaves both BOCS flags as they were.
        if (("default-sync".equalsIgnoreCase(bocsWriteMode)) || ("default-async".equalsIgnoreCase(bocsWriteMode))) {
          Boolean bAllowOverrideBocsWriteMode = cfg.lookupBoolean("application.contentxfer.accelerated-write.allow-override-bocs-write-mode", appContext);

          m_bAllowOverrideBocsWriteMode = (bAllowOverrideBocsWriteMode != null ? bAllowOverrideBocsWriteMode.booleanValue() : Boolean.FALSE.booleanValue());
        }
      }

    }

    // The location service supplies the client network location id used in both preference
    // builders and in the override check.
    m_clientNetworkLocationService = ClientNetworkLocationService.getInstance();
  }

  /**
   * The lazy creation is guarded by the class lock, which onPostRefresh also takes, so a refresh
   * cannot overlap creation.
   */
  public static synchronized AcsService getInstance()
  {
    if (s_instance == null) {
      s_instance = new AcsService();
    }

    return s_instance;
  }

  /**
   * Kept as an alias that returns the read preferences.
   */
  public IDfAcsTransferPreferences getAcsTransferPreferencesTemplate()
  {
    return getAcsReadTransferPreferences();
  }

  /**
   * Each call gets a new preferences object from the client. When reads are enabled, it is filled
   * with the Mac flag, the surrogate setting and the applicable network location id; otherwise it
   * only states that ACS is not preferred.
   */
  public IDfAcsTransferPreferences getAcsReadTransferPreferences()
  {
    IDfAcsTransferPreferences retVal = DfcUtils.getClientX().getAcsTransferPreferences();

    if (m_bAcsReadEnabled) {
      retVal.preferAcsTransfer(true);

      retVal.setMacClient(ClientInfoService.getInfo().isPlatform(ClientInfo.MACOS));
      retVal.allowSurrogateTransfer(m_bAttemptSurrogateGet);

      retVal.setClientNetworkLocationId(m_clientNetworkLocationService.getApplicableClientNetworkLocationId());
    }
    else {
      retVal.preferAcsTransfer(false);
    }

    if (Trace.ACS) {
      Trace.println("[" + SessionManagerHttpBinding.getUsername() + "] " + "ACS Read Transfer Preferences for Session = " + dumpAcsPreferences(retVal));
    }

    return retVal;
  }

  /**
   * Builds the write counterpart. When writes are enabled, it also sets whether BOCS transfers are
   * synchronous, taken from the configured write mode.
   */
  public IDfAcsTransferPreferences getAcsWriteTransferPreferences()
  {
    IDfAcsTransferPreferences retVal = DfcUtils.getClientX().getAcsTransferPreferences();

    if (m_bAcsWriteEnabled) {
      retVal.preferAcsTransfer(true);

      retVal.setSynchronousBocsTransfer(m_bBocsSyncWrite);
      retVal.setClientNetworkLocationId(m_clientNetworkLocationService.getApplicableClientNetworkLocationId());

      retVal.setMacClient(ClientInfoService.getInfo().isPlatform(ClientInfo.MACOS));
    }
    else {
      retVal.preferAcsTransfer(false);
    }

    if (Trace.ACS) {
      Trace.println("[" + SessionManagerHttpBinding.getUsername() + "] " + "ACS Write Transfer Preferences for Session = " + dumpAcsWritePreferences(retVal));
    }

    return retVal;
  }

  public boolean isAcsTransferEnabled()
  {
    return isAcsReadTransferEnabled();
  }

  public boolean isAcsReadTransferEnabled()
  {
    return m_bAcsReadEnabled;
  }

  public boolean isAcsWriteTransferEnabled()
  {
    return m_bAcsWriteEnabled;
  }

  public boolean isBocsSynchronousWrite()
  {
    return m_bBocsSyncWrite;
  }

  /**
   * Returns false when overriding is not allowed by configuration or no network location id
   * applies. Otherwise the answer is cached in the session under location_docbase; on a miss, the
   * repository's asynchronous write capability is queried.
   */
  public boolean canOverrideDefaultBocsWriteMode()
  {
    boolean retFlag = false;

    if (!m_bAllowOverrideBocsWriteMode) {
      retFlag = m_bAllowOverrideBocsWriteMode;
    } else {
      String clientNetworkLocationId = m_clientNetworkLocationService.getApplicableClientNetworkLocationId();
      if ((clientNetworkLocationId == null) || (clientNetworkLocationId.length() == 0)) {
        retFlag = Boolean.FALSE.booleanValue();
      } else {
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();

        String key = getKey(clientNetworkLocationId, docbase);
        Boolean canOverride = getOverrideInfoFromSession(key);

        if (canOverride == null) {
          IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

          IDfSession session = null;
          try {
            // A failure to get a session is rethrown wrapped. A failure of the capability query is
            // logged and treated as false. The session is always released in finally.
            session = sMgr.getSession(docbase);
            if (session != null) {
              try {
                canOverride = DfcUtils.getClientX().getAcsClient().isContentTransferCapabilityEnabled(session, clientNetworkLocationId, IDfContentTransferCapability.ASYNCHRONOUS_WRITE);
              }
              catch (DfException dfe) {
                Trace.println("[" + SessionManagerHttpBinding.getUsername() + "]" + " fails to retrieve " + "information " + " on whether BOCS Asynchronous-Write capability is enabled " + "for the user or not: " + dfe.getMessage());
                canOverride = Boolean.FALSE;
              }
            }
          }
          catch (DfException dfe) {
            if (Trace.ACS) {
              Trace.error("[" + SessionManagerHttpBinding.getUsername() + "]" + " fails to retrieve " + "information " + " on whether BOCS Asynchronous-Write capability is enabled " + "for the user or not.", dfe);
            }

            throw new WrapperRuntimeException(dfe);
          } finally {
            if (session != null) {
              sMgr.release(session);
            }
          }
          // If no session was returned, null is stored, which reads as a miss, so the query
          // repeats on the next call and this call returns false.
          setOverrideInfoInSession(key, canOverride);
          if (Trace.ACS) {
            Trace.println("[" + SessionManagerHttpBinding.getUsername() + "]" + " can override the default BOCS-write mode: " + canOverride);
          }

        }

        if (canOverride != null) {
          retFlag = canOverride.booleanValue();
        }
      }
    }

    return retFlag;
  }

  /**
   * Re-reads configuration into the existing instance under the same class lock used by
   * getInstance.
   */
  public void onPostRefresh()
  {
    synchronized (AcsService.class) {
      s_instance.initialize();
    }
  }

  public String dumpAcsPreferences(IDfAcsTransferPreferences dfAcsPrefs)
  {
    return dumpAcsReadPreferences(dfAcsPrefs);
  }

  /**
   * Formats the read-related preferences as one line, for example <acsPreferred = true,
   * clientNetworkLocationId = ..., protocols = [...], isMacClient = false,
   * isSurrogateTransferAllowed = true>, or <null> for a null argument.
   */
  public String dumpAcsReadPreferences(IDfAcsTransferPreferences dfAcsPrefs)
  {
    StringBuffer buff = new StringBuffer("<");

    if (dfAcsPrefs != null) {
      buff.append("acsPreferred = ").append(dfAcsPrefs.isAcsTransferPreferred()).append(", ");

      buff.append("clientNetworkLocationId = ").append(dfAcsPrefs.getClientNetworkLocationId()).append(", ");

      dumpProtocols(buff, dfAcsPrefs);

      buff.append("isMacClient = ").append(dfAcsPrefs.isMacClient()).append(", ");

      buff.append("isSurrogateTransferAllowed = ").append(dfAcsPrefs.isSurrogateTransferAllowed());
    }
    else {
      buff.append("null");
    }

    buff.append(">");

    return buff.toString();
  }

  /**
   * Same layout as the read dump, but it ends with the BOCS allowed and synchronous flags instead
   * of the surrogate flag.
   */
  public String dumpAcsWritePreferences(IDfAcsTransferPreferences dfAcsPrefs)
  {
    StringBuffer buff = new StringBuffer("<");

    if (dfAcsPrefs != null) {
      buff.append("acsPreferred = ").append(dfAcsPrefs.isAcsTransferPreferred()).append(", ");

      buff.append("clientNetworkLocationId = ").append(dfAcsPrefs.getClientNetworkLocationId()).append(", ");

      dumpProtocols(buff, dfAcsPrefs);

      buff.append("isMacClient = ").append(dfAcsPrefs.isMacClient()).append(", ");

      buff.append("isBocsTransferAllowed = ").append(dfAcsPrefs.isBocsTransferAllowed()).append(", ");

      buff.append("isSynchronousBocsTransfer = ").append(dfAcsPrefs.isSynchronousBocsTransfer());
    }
    else {
      buff.append("null");
    }

    buff.append(">");

    return buff.toString();
  }

  /**
   * Appends entries joined by commas, so a list holding a and b gives protocols = [a,b], . An
   * entry whose read fails is left out, but its comma is still written.
   */
  private void dumpProtocols(StringBuffer buff, IDfAcsTransferPreferences dfAcsPrefs)
  {
    buff.append("protocols = ").append("[");

    IDfList protocolsStr = dfAcsPrefs.getProtocols();
    if (protocolsStr != null) {
      boolean isFirst = true;

      for (int i = 0; i < protocolsStr.getCount(); i++) {
        if (!isFirst) {
          buff.append(",");
        }

        isFirst = false;
        try
        {
          buff.append(dfAcsPrefs.getProtocols().get(i));
        }
        catch (DfException e) {
        }
      }
    }
    buff.append("], ");
  }

  /**
   * Builds the cache key from location and docbase: loc1 and docA give loc1_docA.
   */
  private String getKey(String clientNetworkLocationId, String docbase)
  {
    return clientNetworkLocationId + "_" + docbase;
  }

  private Boolean getOverrideInfoFromSession(String key)
  {
    Map m = null;
    Boolean b = null;

    // The per-session cache is a map from key to Boolean, wrapped in a TransientObjectWrapper
    // stored under one session attribute.
    TransientObjectWrapper w = (TransientObjectWrapper)SessionState.getAttribute("canoverridebocswritemode");

    if (w != null) {
      m = (Map)w.get();
      b = (Boolean)m.get(key);
    }
    return b;
  }

  private void setOverrideInfoInSession(String key, Boolean canOverride)
  {
    Map m = null;

    TransientObjectWrapper w = (TransientObjectWrapper)SessionState.getAttribute("canoverridebocswritemode");

    if (w != null) {
      m = (Map)w.get();
    }
    // A missing wrapper or an empty wrapper gets a new map and wrapper stored in the session
    // before the entry is put.
    if (m == null) {
      m = new HashMap();

      w = new TransientObjectWrapper(m);
      SessionState.setAttribute("canoverridebocswritemode", w);
    }

    m.put(key, canOverride);
  }
}
