/*
 * Answers dashboard configuration requests with a small XML reply whose dashboardconfig root holds
 * a status element (OK or FAILED) and a data element. GET and POST share one dispatcher on the
 * numeric 'command' parameter. Command 0 creates a dmc_dashboard data object, 1 loads it, 2 saves
 * it (creating it when absent), and 4 parses the configuration into a DOM kept in the HTTP
 * session, so that a later load with cacheNotify=1 can skip the repository. Creation and saving
 * also pass the configuration XML to the report relation of the current repository session.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.FusionChartUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelation;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelationFactory;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardResourceBundle;
import com.seldevia.webcomponent.library.imaging.dashboard.util.DomUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class DashboardConfigurationServlet extends HttpServlet
{
  /**
   * Built once per servlet instance in the constructor; getMsg resolves its keys against the
   * current locale.
   */
  NlsResourceBundle m_resourceBundle;
  /**
   * The same literal that isURLEncoded compiles inline: it matches text containing a percent sign
   * followed by at least one letter or digit, such as 'a%20b'.
   */
  private static final String URLENCODING_REGEXP = ".*(%[a-zA-Z0-9]+)+.*";

  public DashboardConfigurationServlet()
  {
    m_resourceBundle = DashboardResourceBundle.getResourceBundle();
  }

  /**
   * A lookup failure is logged, and the fixed text '!!error!!' is returned instead of an exception
   * reaching the caller.
   */
  protected String getMsg(String key)
  {
    try
    {
      return m_resourceBundle.getString(key, LocaleService.getLocale());
    }
    catch(Exception exception)
    {
      DfLogger.error(null, (new StringBuilder()).append("Failed to load m_resourceBundle: ").append(exception.getMessage()).toString(), null, exception);
    }
    return "!!error!!";
  }

  public final void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    request.setCharacterEncoding(Constants.UTF_ENCODING);
    response.setCharacterEncoding(Constants.UTF_ENCODING);
    String result = "";
    String commandParam = getCommandFromRequest(request);
    int command = 1;
    // When the parameter is missing, the switch is skipped and the FAILED reply for the missing
    // parameter is written.
    if(commandParam == null)
    {
      result = getReturnMessage("FAILED", "'command' parameter missing");
    }
    else
    {
      try
      {
        command = Integer.parseInt(commandParam);
      }
      catch(NumberFormatException numberformatexception)
      {
        result = getReturnMessage("FAILED", "'command' parameter malformed. valid command is:0, 1, or 2");
      }
      // Command 3 has no branch and falls to default; for example, command=7 gives FAILED with
      // data 'unknown command:7'.
      switch(command)
      {
      case 0:
        result = handleCreation(request);
        break;

      case 1:
        result = handleLoading(request);
        break;

      case 2:
        result = handleSaving(request);
        break;

      case 4:
        result = handleCacheing(request);
        break;

      default:
        result = getReturnMessage("FAILED", (new StringBuilder()).append("unknown command:").append(command).toString());
        break;
      }
    }
    // Set before getWriter is called, since the servlet API ignores charset changes made after the
    // writer is obtained.
    response.setContentType(Constants.DEFAULT_OUTPUT_TYPE);
    PrintWriter printwriter = response.getWriter();
    printwriter.print(result);
    printwriter.flush();
    printwriter.close();
  }

  /**
   * Status and data are inserted as given, so the configuration XML returned by handleLoading
   * appears as nested markup inside the data element; for example, ('OK', 'r_object_id=123') gives
   * status OK and data r_object_id=123.
   */
  private String getReturnMessage(String status, String data)
  {
    return (new StringBuilder()).append("<").append("dashboardconfig").append(">").append("<").append("status").append(">").append(status).append("</").append("status").append(">").append("<").append("data").append(">").append(data).append("</").append("data").append(">").append("</").append("dashboardconfig").append(">").toString();
  }

  /**
   * Clears the report cache first, then creates a dmc_dashboard object from the decoded id, label
   * and configuration with the current locale string. A null object id means FAILED; otherwise the
   * data is 'r_object_id=' plus the id, and the report relation is updated. Any exception,
   * including one thrown while updating the relation after the object was created, becomes FAILED
   * with the exception's localized message.
   */
  private String handleCreation(HttpServletRequest request)
  {
    String status = "OK";
    String message = "";
    FusionChartUtil.cleanReportCache(request);
    try
    {
      String dashboardId = getDashboardIdFromRequest(request);
      String dashboardLabel = getDashboardLabelFromRequest(request);
      // The configuration goes through EncodingUtil, while id and label go through the repeated
      // URL decoding of decodeValue.
      String configXml = EncodingUtil.decodeString(getConfigXMLFromRequest(request));
      String objectId = getApplicationManager().newTSDataObject("dmc_dashboard", dashboardId, dashboardLabel, configXml, TaskSpaceUtil.getLocaleString());
      if(objectId == null)
      {
        status = "FAILED";
        message = "Failed to create Dashboard.";
      }
      else
      {
        message = (new StringBuilder()).append("r_object_id=").append(objectId).toString();
        updateReportRelation(request, configXml);
      }
    }
    catch(Exception exception)
    {
      status = "FAILED";
      message = exception.getLocalizedMessage();
    }
    return getReturnMessage(status, message);
  }

  /**
   * Parses the decoded configuration into a DOM and stores it in the HTTP session under
   * 'dashboardCache_' plus the id (for example 'dashboardCache_sales'); handleLoading reads that
   * key when cacheNotify is 1. Nothing is written to the repository, and a null configuration or
   * id gives FAILED.
   */
  private String handleCacheing(HttpServletRequest request)
  {
    FusionChartUtil.cleanReportCache(request);
    String status = "OK";
    String message = "";
    String configXml = EncodingUtil.decodeString(getConfigXMLFromRequest(request));
    String dashboardId = getDashboardIdFromRequest(request);
    if(configXml != null && dashboardId != null)
    {
      Document document = DomUtil.createDocument(configXml);
      request.getSession().setAttribute((new StringBuilder()).append("dashboardCache_").append(dashboardId).toString(), document);
    }
    else
    {
      status = "FAILED";
      message = "Dashboard caching failed.";
    }
    return getReturnMessage(status, message);
  }

  /**
   * Updates an existing dmc_dashboard object; when none exists for the id, the whole request is
   * handed to handleCreation. The report relation is updated only when the save reports success.
   */
  private String handleSaving(HttpServletRequest request)
  {
    String status = "OK";
    String message = "";
    try
    {
      TaskSpaceApplicationManager applicationManager = getApplicationManager();
      String dashboardId = getDashboardIdFromRequest(request);
      if(applicationManager.tsDataObjectExists("dmc_dashboard", dashboardId))
      {
        String dashboardLabel = getDashboardLabelFromRequest(request);
        String configXml = EncodingUtil.decodeString(getConfigXMLFromRequest(request));
        if(!applicationManager.saveTSDataObject("dmc_dashboard", dashboardId, dashboardLabel, configXml, TaskSpaceUtil.getLocaleString()))
        {
          status = "FAILED";
          message = "Failed to save Dashboard.";
        }
        if(status.equals("OK"))
          updateReportRelation(request, configXml);
      }
      else
      {
        // When no object exists with this id, saving falls back to creation and returns its reply.
        return handleCreation(request);
      }
    }
    catch(Exception exception)
    {
      status = "FAILED";
      message = exception.getMessage();
      // a missing session surfaces as a NullPointerException or an exception without message
      if(exception instanceof NullPointerException || message == null)
      {
        message = getMsg("BAM_ERROR_SESSION_TIME_OUT");
      }
    }
    return getReturnMessage(status, message);
  }

  /**
   * With cacheNotify=1 and a DOM cached under 'dashboardCache_' plus the id, the cached document
   * is serialized and returned without a repository read; otherwise the stored configuration is
   * loaded. A null id gives OK with empty data, not a failure.
   */
  private String handleLoading(HttpServletRequest request)
  {
    // Runs on every load, cache hits included, before the session cache is checked.
    FusionChartUtil.cleanReportCache(request);
    String status = "OK";
    String message = "";
    try
    {
      String dashboardId = getDashboardIdFromRequest(request);
      if(dashboardId != null)
      {
        if(getCacheFromRequest(request) == 1)
        {
          Document document = (Document)request.getSession().getAttribute((new StringBuilder()).append("dashboardCache_").append(dashboardId).toString());
          if(document != null)
            return getReturnMessage(status, DomUtil.convertDom2String(document));
        }
        message = getApplicationManager().loadTSDataObject("dmc_dashboard", dashboardId);
      }
    }
    catch(Exception exception)
    {
      status = "FAILED";
      message = exception.getLocalizedMessage();
    }
    return getReturnMessage(status, message);
  }

  /**
   * Borrows a repository session for the docbase and passes the configuration XML to the report
   * relation so it can update its report ids. The finally block returns the session even when the
   * update throws, and the exception reaches the calling handler, which reports FAILED. Does
   * nothing when no session manager is bound.
   */
  private void updateReportRelation(HttpServletRequest request, String configXml)
      throws ConfigServiceException, DfServiceException
  {
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    if(sessionManager != null)
    {
      IDfSession session = null;
      try
      {
        session = sessionManager.getSession(Util.getDocBase());
        ReportRelation reportRelation = ReportRelationFactory.getReportRelation(session);
        if(reportRelation != null)
          reportRelation.updateReportsIds(configXml);
      }
      finally
      {
        if(session != null)
          sessionManager.release(session);
      }
    }
  }

  public static TaskSpaceApplicationManager getApplicationManager()
      throws ConfigServiceException
  {
    return Util.getApplicationManager();
  }

  private String getDashboardIdFromRequest(HttpServletRequest request)
  {
    return decodeValue(Util.getReqParam(request, "dashboardid"));
  }

  private String getDashboardLabelFromRequest(HttpServletRequest request)
  {
    return decodeValue(Util.getReqParam(request, "dashboardlabel"));
  }

  // decodes repeatedly until the value no longer looks URL-encoded
  private String decodeValue(String value)
  {
    try
    {
      if(value != null)
      {
        // Example: 'a%2520b' decodes to 'a%20b', which still matches, and the recursive call gives
        // 'a b'. A plus sign also triggers another pass, so 'x%2Bx' becomes 'x+x' and then 'x x'.
        value = URLDecoder.decode(value, Constants.UTF_ENCODING);
        if(isURLEncoded(value))
          value = decodeValue(value);
      }
    }
    catch(UnsupportedEncodingException unsupportedencodingexception)
    {
      // The value is returned as it stood before the decode that failed.
      DfLogger.warn(this, unsupportedencodingexception.getMessage(), null, unsupportedencodingexception);
    }
    return value;
  }

  /**
   * True when the text has a percent sign followed by a letter or digit, or contains any plus
   * sign; for example, '50%' is false and '50%off' is true. The pattern is compiled again on each
   * call.
   */
  private boolean isURLEncoded(String value)
  {
    Pattern pattern = Pattern.compile(".*(%[a-zA-Z0-9]+)+.*");
    Matcher matcher = pattern.matcher(value);
    return matcher.matches() || value.indexOf("+") > -1;
  }

  private String getConfigXMLFromRequest(HttpServletRequest request)
  {
    return Util.getReqParam(request, "xmlconfig");
  }

  private String getCommandFromRequest(HttpServletRequest request)
  {
    return Util.getReqParam(request, "command");
  }

  /**
   * Returns 0 when cacheNotify is absent or not an integer; only the value 1 enables the session
   * cache in handleLoading.
   */
  private int getCacheFromRequest(HttpServletRequest request)
  {
    String cacheParam = Util.getReqParam(request, "cacheNotify");
    int cache = 0;
    if(cacheParam != null)
      try
      {
        cache = Integer.parseInt(cacheParam);
      }
      catch(NumberFormatException numberformatexception)
      {
        DfLogger.warn(null, (new StringBuilder()).append(" : 'cache' parameter has to be a number. ").append(numberformatexception.getMessage()).toString(), null, numberformatexception);
      }
    return cache;
  }

  public final void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doGet(request, response);
  }
}
