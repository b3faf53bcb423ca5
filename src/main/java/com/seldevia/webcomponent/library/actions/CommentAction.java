/*
 * Builds a browser script that opens a new window and posts a hidden form to an external
 * annotation server for one document's rendition. The form carries the docbase name, the user's OS
 * name and a serialized session manager. queryExecute offers the action only when a server URL
 * resolves and the content type is in the configured format list. execute checks that the
 * rendition exists, assembles the script from getServerUrl, constructAuthId and, optionally,
 * constructVirtualLinkBaseURL, then hands it to the component as an evalJavaScript client event.
 * Server URLs, the default URL and the format set are static caches guarded by the class lock and
 * shared by every instance. A daemon thread clears them every ten minutes.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.renditions.RenditionService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class CommentAction
  implements IActionExecution, IActionPrecondition
{
  /**
   * Maps docbase name to its server URL. An empty string records a lookup that found nothing, so
   * that docbase is not queried again until the next refresh. Read and replaced only under the
   * CommentAction.class lock.
   */
  private static Map s_strServerUrlMap = new HashMap();
  /**
   * Fallback URL from configuration, loaded lazily. Null means not loaded yet; empty means none is
   * configured.
   */
  private static String s_strDefaultServerUrl = null;
  /**
   * Formats accepted by queryExecute. Null means the set is rebuilt on the next call.
   */
  private static Set s_setFormats = null;

  private static CommentActionCacheThread s_cleanup = null;

  /**
   * Runs once when the class loads. The thread is a daemon so it does not keep the JVM alive.
   */
  static
  {
    s_cleanup = new CommentActionCacheThread();
    s_cleanup.setDaemon(true);
    s_cleanup.start();
  }

  private static final String[] m_strRequiredParams = { "objectId", "contentType" };

  public String[] getRequiredParams()
  {
    // Returns a copy so callers cannot change the shared static array.
    return ((String[])(String[])m_strRequiredParams.clone());
  }

  /**
   * The URL check runs first and may query the docbase and fill the cache. If it yields null, the
   * format is never checked.
   */
  public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList params, Context context, Component component)
  {
    boolean fSuccess = false;
    String strFormatName = params.get("contentType");
    if ((getServerUrl(context) != null) && (isSupportedFormat(strFormatName, context)))
      fSuccess = true;

    return fSuccess;
  }

  public boolean execute(String strActionName, IConfigElement config, ArgumentList params, Context context, Component component, Map status)
  {
    boolean fSuccess = false;
    String strObjectId = params.get("objectId");
    // The rendition format comes from the optional format argument and defaults to pdf. The
    // contentType checked in queryExecute is not read here.
    String strFormat = params.get("format");

    RenditionService rs = RenditionService.getInstance();
    try
    {
      if ((strFormat == null) || (strFormat.length() == 0))
        strFormat = "pdf";

      // When no rendition exists, the else branch reports MSG_NO_PDF_RENDITION with the object
      // name and fSuccess stays false.
      if (rs.isRenditionExist(strObjectId, strFormat))
      {
        String strServerUrl = getServerUrl(context);
        if (strServerUrl != null)
        {
          StringBuffer buf = new StringBuffer(512);

          // In a modal popup, the script first closes the popup's parent window.
          if (component.getFormRequest().isInModalPopupMode())
            buf.append("window.parent.close();");

          buf.append("var wnd = window.open(\"\", \"_blank\");");
          buf.append("var strHtml=\"<html><body><form action='");

          if ((strServerUrl.endsWith("/")) || (strServerUrl.endsWith("\\")))
            strServerUrl = strServerUrl.substring(0, strServerUrl.length() - 1);

          buf.append(strServerUrl);
          buf.append("/documentum/acrobat/DfBIAnnotate?docId=");
          // URL-encoded so that an & or space in the value cannot break the query string.
          buf.append(encodeQueryValue(strObjectId));

          if ((strFormat != null) && (strFormat.length() > 0))
          {
            buf.append("&format=");
            buf.append(encodeQueryValue(strFormat));
          }

          buf.append("&verNum=0");
          buf.append("' method='post'>");

          buf.append("<input type='hidden' id='authId' name='authId' value='");

          // If the docbase calls fail, constructAuthId returns a partial or empty string and
          // registers a non-fatal error. The script is still built and fSuccess still becomes
          // true.
          buf.append(constructAuthId(strObjectId, component, config));
          // When use_virtual_link is true, a second hidden input carries this web application's
          // base URL.
          if (useVirtualLink(context))
          {
            buf.append("\\'/>");
            buf.append("<input type=\\'hidden\\' id=\\'virtualLinkBaseURL\\' name=\\'virtualLinkBaseURL\\' value=\\'");

            buf.append(constructVirtualLinkBaseURL(component));
          }
          // Closes the last hidden input, the form and the JavaScript string literal held in
          // strHtml.
          buf.append("'/></form></body></html>\";");

          buf.append("wnd.document.write(strHtml);");
          buf.append("wnd.document.close();");
          buf.append("wnd.document.forms[0].submit();");

          String strCommand = buf.toString();

          ArgumentList args = new ArgumentList();
          args.add("JavaScript", strCommand);
          // The browser runs the script on the next render, so the post to the annotation server
          // goes from the client, not from this server.
          component.setClientEvent("evalJavaScript", args);

          fSuccess = true;
        }
      }
      else
      {
        String strNlsBundle = config.getChildValue("nlsbundle");
        if (strNlsBundle == null)
          throw new RuntimeException("Nlsbundle is not found in the configuration");

        try
        {
          // The object is fetched only for its name in the message. A DfException here is
          // swallowed, so no message is shown.
          IDfPersistentObject docObj = component.getDfSession().getObject(new DfId(strObjectId));

          String strObjectName = docObj.getString("object_name");

          Object[] arrSubsValues = { strObjectName };

          NlsResourceBundle errorNls = new NlsResourceBundle(strNlsBundle);
          WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_NO_PDF_RENDITION", component, arrSubsValues, null);
        }
        catch (DfException dfe)
        {
        }

      }

    }
    catch (WrapperRuntimeException wre)
    {
      // The server's bracketed error codes in the message text choose a specific message. Any
      // other failure falls back to MSG_CANNOT_COMMENT.
      String strException = wre.getMessage();

      String strNlsBundle = config.getChildValue("nlsbundle");
      if (strNlsBundle == null)
        throw new RuntimeException("Nlsbundle is not found in the configuration");

      NlsResourceBundle errorNls = new NlsResourceBundle(strNlsBundle);
      if (strException.indexOf("[DM_API_E_ACCESS]", 0) >= 0)
      {
        WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_CANNOT_ACCESS_REMOTE_DOCBASE", component, null, wre);
      }
      else if (strException.indexOf("[DM_FOREIGN_E_REFERENCE_NONE]", 0) >= 0)
      {
        WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_CANNOT_FIND_REMOTE_OBJECT", component, null, wre);
      }
      else
      {
        WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_CANNOT_COMMENT", component, null, wre);
      }

    }

    return fSuccess;
  }

  /**
   * Returns "" for null, so the query string never contains the text "null". The JVM always
   * supports UTF-8, so the catch is not expected to run.
   */
  private static String encodeQueryValue(String strValue)
  {
    if (strValue == null)
      return "";
    try
    {
      return URLEncoder.encode(strValue, "UTF-8");
    }
    catch (UnsupportedEncodingException uee)
    {
      throw new RuntimeException("UTF-8 encoding is not supported");
    }
  }

  /**
   * Builds "dbName=<docbase>;uName=<OS user>;smgr=<serialized manager>;". The manager is a new one
   * given the current user's identity for the current docbase, and also for the object's home
   * docbase when that differs. On DfException the string ends after the last completed part and a
   * non-fatal error is set.
   */
  private String constructAuthId(String strObjectId, Component component, IConfigElement config)
  {
    StringBuffer buf = new StringBuffer(2048);

    IDfSysObject localObject = null;
    IDfSession remoteSession = null;
    IDfSession session = null;

    IDfSessionManager remoteSessionMgr = null;
    IDfSessionManager sessionMgr = null;

    String strDocbase = null;
    try
    {
      sessionMgr = SessionManagerHttpBinding.getSessionManager();
      strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      session = sessionMgr.getSession(strDocbase);

      buf.append("dbName=");
      buf.append(strDocbase);
      buf.append(';');

      buf.append("uName=");
      buf.append(session.getUser(session.getLoginUserName()).getUserOSName());
      buf.append(';');

      remoteSessionMgr = DfcUtils.getClientX().getLocalClient().newSessionManager();
      // Copies the current login identity so sessions opened from the serialized manager run as
      // this user.
      remoteSessionMgr.setIdentity(strDocbase, sessionMgr.getIdentity(strDocbase));

      String str = strObjectId;
      localObject = (IDfSysObject)session.getObject(new DfId(str));

      // replicas and references are resolved to the docbase holding the original object
      if ((localObject.isReplica()) || (localObject.isReference()))
        str = localObject.getRemoteId().toString();

      // The docbase name is derived from the ID itself, so for a replica or reference it names the
      // docbase that holds the original.
      String strLookupDocbase = DocbaseUtils.getDocbaseNameFromId(new DfId(str));

      if ((strLookupDocbase != null) && (!strLookupDocbase.equals(strDocbase)))
      {
        remoteSessionMgr.setIdentity(strLookupDocbase, sessionMgr.getIdentity(strDocbase));

        // Opening a session on the other docbase surfaces an access failure here as a DfException,
        // which is reported as MSG_CANNOT_ACCESS_REMOTE_DOCBASE. The session is released in
        // finally.
        remoteSession = remoteSessionMgr.getSession(strLookupDocbase);
      }

      buf.append("smgr=");
      IDfClientX dfClientX = new DfClientX();
      // Serialized only after both identities are set, so the remote docbase identity is included.
      buf.append(dfClientX.serializeObject(remoteSessionMgr));
      buf.append(';');
    }
    catch (DfException dfe)
    {
      String strException = dfe.getMessage();

      String strNlsBundle = config.getChildValue("nlsbundle");
      if (strNlsBundle == null)
        throw new RuntimeException("Nlsbundle is not found in the configuration");

      NlsResourceBundle errorNls = new NlsResourceBundle(strNlsBundle);
      if (strException.indexOf("[DM_API_E_ACCESS]", 0) >= 0)
      {
        WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_CANNOT_ACCESS_REMOTE_DOCBASE", component, null, dfe);
      }
      else
      {
        WebComponentErrorService.getService().setNonFatalError(errorNls, "MSG_CANNOT_COMMENT", component, null, dfe);
      }

    }
    finally
    {
      // Both sessions are released whether or not the string was completed. The null checks cover
      // a failure before a session was obtained.
      if ((sessionMgr != null) && (session != null))
        sessionMgr.release(session);

      if ((remoteSessionMgr != null) && (remoteSession != null))
        remoteSessionMgr.release(remoteSession);

    }

    return buf.toString();
  }

  /**
   * Builds the format set once per cache period, under the same class lock that refresh uses. If
   * the config element is missing, the set stays empty and every format is rejected until the next
   * refresh.
   */
  private static synchronized boolean isSupportedFormat(String strFormatName, Context ctx)
  {
    if (s_setFormats == null)
    {
      s_setFormats = new HashSet(19);

      IConfigLookup lookup = ConfigService.getConfigLookup();

      String strPath = "application.adobe_comment_connector.formats";

      IConfigElement config = lookup.lookupElement(strPath, ctx);

      if (config != null)
      {
        Iterator iter = config.getChildElements("format");
        while (iter.hasNext())
        {
          IConfigElement element = (IConfigElement)iter.next();
          String strFormat = element.getValue();
          s_setFormats.add(strFormat);
        }
      }

    }

    return s_setFormats.contains(strFormatName);
  }

  /**
   * Looks for a URL in this order: the cached per-docbase value, then a docbase query, then the
   * config default. For example, if the query returns null, "" is cached and the default is used
   * on each later call without querying again. An empty final value becomes null, which disables
   * the action.
   */
  private String getServerUrl(Context ctx)
  {
    String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();

    String strServerUrl = null;

    synchronized (CommentAction.class)
    {
      strServerUrl = (String)s_strServerUrlMap.get(strDocbase);
      if (strServerUrl == null)
      {
        // The docbase query runs while the class lock is held, so concurrent callers wait for it.
        strServerUrl = queryServerUrl(strDocbase);
        if (strServerUrl == null)
          strServerUrl = "";

        s_strServerUrlMap.put(strDocbase, strServerUrl);
      }

      if ((strServerUrl == null) || (strServerUrl.length() == 0))
      {
        if (s_strDefaultServerUrl == null)
        {
          IConfigLookup lookup = ConfigService.getConfigLookup();

          String strPath = "application.adobe_comment_connector.server_url";

          s_strDefaultServerUrl = lookup.lookupString(strPath, ctx);

          if (s_strDefaultServerUrl == null)
            s_strDefaultServerUrl = "";
        }

        strServerUrl = s_strDefaultServerUrl;
      }

      if ((strServerUrl != null) && (strServerUrl.length() == 0))
        strServerUrl = null;

    }

    return strServerUrl;
  }

  /**
   * When ServerUtil.compareDocbaseVersion(5, 1) is true, the URL comes from the server config's
   * paired repeating attributes app_server_name and app_server_uri. Otherwise it is the title of a
   * named sysobject in the /System cabinet. A DfException leaves the result null.
   */
  private final String queryServerUrl(String strDocbase)
  {
    String strServerUrl = null;

    IDfSessionManager smgr = SessionManagerHttpBinding.getSessionManager();
    IDfSession session = null;
    IDfCollection coll = null;
    try
    {
      session = smgr.getSession(strDocbase);

      if (ServerUtil.compareDocbaseVersion(5, 1))
      {
        IDfTypedObject serverConfig = session.getServerConfig();
        int iCount = serverConfig.getValueCount("app_server_name");
        for (int i = 0; i < iCount; i++)
        {
          String strValue = serverConfig.getRepeatingString("app_server_name", i);
          // The name match ignores case and the first match wins. For example, names [a, X] with X
          // matching return app_server_uri at index 1.
          if (strValue.equalsIgnoreCase("adobe_comment_connector"))
          {
            strServerUrl = serverConfig.getRepeatingString("app_server_uri", i);
            break;
          }

        }

      }
      else
      {
        StringBuffer sbQuery = new StringBuffer(512);
        sbQuery.append("select title from dm_sysobject where object_name = 'adobe_comment_connector' and ");

        sbQuery.append("any i_folder_id in (select r_object_id from dm_cabinet where any r_folder_path = '/System')");

        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sbQuery.toString());
        coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        // Only the first row is used.
        if (coll.next())
          strServerUrl = coll.getString("title");

      }

    }
    catch (DfException dfe)
    {
    }
    finally
    {
      try
      {
        if (coll != null)
          coll.close();
      }
      catch (DfException dfe)
      {
        // A failure to close is rethrown unchecked, but the inner finally still releases the
        // session.
        throw new WrapperRuntimeException("Failed to close collection", dfe);
      }
      finally
      {
        if (session != null)
          smgr.release(session);

      }

    }

    if ((strServerUrl != null) && (strServerUrl.length() == 0))
      strServerUrl = null;

    return strServerUrl;
  }

  private String constructVirtualLinkBaseURL(Component component)
  {
    String strBaseURL = "";
    HttpServletRequest htpRequest = (HttpServletRequest)component.getPageContext().getRequest();

    String strServerProtocol = htpRequest.getScheme().toLowerCase();
    int nServerPort = htpRequest.getServerPort();

    String strServerPort = "";
    if ((nServerPort != 80) || (!strServerProtocol.startsWith("http")))
      strServerPort = ":" + nServerPort;

    strBaseURL = strServerProtocol + "://" + htpRequest.getServerName() + strServerPort;

    strBaseURL = strBaseURL + htpRequest.getContextPath();

    return strBaseURL;
  }

  /**
   * Not cached, so configuration is read on every call. A missing value means false;
   * Boolean.valueOf treats only "true", in any case, as true.
   */
  private boolean useVirtualLink(Context ctx)
  {
    String strPath = "application.adobe_comment_connector.use_virtual_link";

    Boolean useVirtualLink = null;
    String strUseVirtualLink = ConfigService.getConfigLookup().lookupString(strPath, ctx);

    if (strUseVirtualLink != null)
      useVirtualLink = Boolean.valueOf(strUseVirtualLink);
    else
      useVirtualLink = Boolean.valueOf("false");

    return useVirtualLink.booleanValue();
  }

  /**
   * Clears all three caches every 600000 ms, which is ten minutes. An interrupt only cuts the wait
   * short and triggers an early refresh.
   */
  private static class CommentActionCacheThread extends Thread
  {
    public void run()
    {
      while (true)
      {
        try
        {
          sleep(600000L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }

        refresh();
      }
    }

    public void refresh()
    {
      synchronized (CommentAction.class)
      {
        CommentAction.s_setFormats = null;
        CommentAction.s_strDefaultServerUrl = null;
        // Replaces the map under the lock. getServerUrl reads it under the same lock, so no reader
        // sees a partly cleared map.
        CommentAction.s_strServerUrlMap = new HashMap();
      }
    }
  }
}
