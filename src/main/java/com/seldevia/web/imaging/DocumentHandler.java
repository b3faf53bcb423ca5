/*
 * Serves imaging viewer requests. processRequest dispatches on the command parameter either to
 * streaming a document file or to one of several builders that write small XML responses listing
 * document URLs, annotation URLs and viewer parameters. The builders read request parameters, look
 * up a viewer provider through the IvfConfigHelper singleton and ask its ViewerParameterHandler
 * for URLs, turning each & into &amp; before a URL goes into XML. The composer and renderer
 * helpers append to the same response writer, so their caller must write the XML header and
 * opening element before calling them and the closing element after. File retrieval opens a
 * repository session only after the local path passes the data-directory check, and releases it in
 * a finally block.
 */
package com.seldevia.web.imaging;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.DocumentStreamingContent;
import com.seldevia.web.formext.control.imaging.EncodingUtil;
import com.seldevia.web.formext.control.imaging.IvfConfigHelper;
import com.seldevia.web.formext.control.imaging.ViewerParameterHandler;
import com.seldevia.web.formext.control.imaging.ViewerProvider;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentHandler extends BaseHandler
{
  /**
   * Same name that retrievalDocument reads as a literal, so changing one without the other breaks
   * local-file retrieval.
   */
  public static final String URL_PARAMETER_LOCALFILE = "filepath";

  public void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ImagingException
  {
    String command = request.getParameter("command");
	
    // A missing command and "get" in any case both retrieve the document. An unrecognized command
    // matches no branch and leaves the response empty, with the default status.
    if ((command == null) || ("get".equalsIgnoreCase(command)))
	    retrievalDocument(request, response);
    else if ("GetAlternativeUrls".equalsIgnoreCase(command))
      getAlternativeDocUrls(request, response);
    else if ("GetAlternativeAnnoUrls".equalsIgnoreCase(command))
      getAlternativeAnnoUrls(request, response);
    else if ("GetCompositeUrls".equalsIgnoreCase(command))
      getCompositeUrls(request, response);
    else if ("GetImageFormatProperties".equalsIgnoreCase(command))
      getImageFormatProperties(request, response);
  }

  /**
   * Streams a local file only when filepath names an existing file whose canonical path lies
   * inside the configured data directory. Every other case forwards the request to the download
   * servlet. IOException, ServletException and DfException are all logged and turned into status
   * 500, so nothing reaches processRequest.
   */
  protected void retrievalDocument(HttpServletRequest request, HttpServletResponse response)
  {
    String filePath = request.getParameter("filepath");
	  String objectId = request.getParameter("objectId");
  	String format = request.getParameter("format");
	
    IDfSessionManager sMgr = null;
    IDfSession session = null;
    try
    {
      // A null and an empty filepath take the same path: both forward.
      if ((filePath != null) && (filePath.length() > 0))
      {
        File localFile = new File(filePath);
        // Canonical paths resolve ".." and links before the prefix test, and the appended
        // separator keeps a sibling directory from matching. Example: with data directory
        // /var/app/data, /var/app/data/tmp/a.tif passes, but /var/app/database/a.tif fails against
        // the prefix "/var/app/data/".
        if (localFile.exists() && localFile.getCanonicalPath().startsWith(new File(DfPreferences.getInstance().getDataDirectory()).getCanonicalPath() + File.separator))
        {
          sMgr = SessionManagerHttpBinding.getSessionManager();
          // The repository name comes from objectId, so objectId must be a valid id even when the
          // format parameter supplies the format.
          String docbaseName = DocbaseUtils.getDocbaseNameFromId(objectId);
          session = sMgr.getSession(docbaseName);
          IDfSysObject sysObj = (IDfSysObject)session.getObject(new DfId(objectId));
          String fmt = sysObj.getFormat().getName();
          // A non-empty format parameter overrides the object's own format, and that format
          // decides the MIME type of the stream.
          if ((format != null) && (format.length() > 0))
            fmt = format;
          // deleteafter is true, so the file is removed once it has been streamed successfully.
          retrieveLocalFile(response, session, localFile, fmt, true);
        }
        else
          request.getRequestDispatcher("/wdk5-download").forward(request, response); 
      }
      else
	      request.getRequestDispatcher("/wdk5-download").forward(request, response); 
    }
    catch (IOException e)
    {
      Trace.error("RetrievalDocument: " + e.getMessage(), e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    catch (ServletException e)
    {
      Trace.error("RetrievalDocument: " + e.getMessage(), e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    catch (DfException e)
    {
      Trace.error("RetrievalDocument: " + e.getMessage(), e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    finally
    {
      // sMgr is always set before session is assigned, so a non-null session implies a usable
      // manager for the release.
      if (session != null)
        sMgr.release(session);
    }
  }

  /**
   * Writes a GetAlternativeURLs response in three parts: URLs from SBOWrapper, then one URL back
   * to this application's own document endpoint, then the annotation section. A failure in
   * SBOWrapper is logged and skipped, so the local URL and the annotations are still written.
   */
  private void getAlternativeDocUrls(HttpServletRequest request, HttpServletResponse response)
    throws ImagingException
  {
    try
    {
      String viewerId = request.getParameter("viewerid");
      String format = request.getParameter("format");
      String pageModifier = request.getParameter("pagemodifier");
      String annoUser = request.getParameter("user");
      String command = request.getParameter("command");
      String printMode = request.getParameter("printmode");
      String responseStr = null;
      // The default only reaches the annoUser attribute. composeAlternativeAnnoUrls reads the raw
      // user parameter again, finds it null and writes no annotation section.
      if (annoUser == null)
        annoUser = "NONE";
      response.setContentType("text/xml");
      PrintWriter writer = response.getWriter();
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"\n  standalone=\"yes\"?>");
      // The printmode attribute appears only when printmode is "true" in any case. Any other value
      // omits it.
      if ("true".equalsIgnoreCase(printMode))
        responseStr = String.format("<response method=\"GetAlternativeURLs\" viewerid=\"%s\" annoUser=\"%s\" printmode=\"true\">", new Object[] { SafeHTMLString.escapeAttribute(viewerId), SafeHTMLString.escapeAttribute(annoUser) });
      else
        responseStr = String.format("<response method=\"GetAlternativeURLs\" viewerid=\"%s\" annoUser=\"%s\">", new Object[] { SafeHTMLString.escapeAttribute(viewerId), SafeHTMLString.escapeAttribute(annoUser) });
	  // The root element stays open here and is closed only after the local and annotation URLs.
	  writer.println(responseStr);
      IvfConfigHelper ivfConfigHelper = IvfConfigHelper.getInstance();
      String objectId = request.getParameter("objectId");
      SBOWrapper wrapper = null;
      try
      {
        String viewingMode = ivfConfigHelper.getIvfConfigParam("viewingmode");
        // Page mode needs the configured viewing mode "page" and no print mode. For example,
        // viewingmode=page with printmode=true gives false. The non-short-circuit & is harmless
        // because both operands are plain boolean tests.
        boolean pageMode = ("page".equalsIgnoreCase(viewingMode)) & !"true".equalsIgnoreCase(printMode);
        wrapper = SBOWrapper.getInstance();
        String[] externURLs = wrapper.getDocumentAlternativeUrls(objectId, format, pageModifier, pageMode);
        String exString = "";
        for (int i = 0; (externURLs != null) && (i < externURLs.length); i++)
        {
          String url = externURLs[i];
          if (pageMode)
            url = String.format("%s&%s=1&transient_delimiter=::", new Object[] { externURLs[i], "page" });
          // Each & becomes &amp; so that the query string is legal XML element text.
          writer.println("<URL>" + url.replaceAll("&", "&amp;") + "</URL>");
        }
      }
      catch (ImagingException ae)
      {
        // wrapper is reset and the loop output stops where the exception was thrown. URLs already
        // printed stay in the response.
        if (Trace.IMAGINGSERVICE)
          Trace.println("SBO error: getDocument: " + ae.getMessage());
        wrapper = null;
      }
      String urlBase = Form.makeFullUrl(request, request.getContextPath());
      String relativeUrl = ivfConfigHelper.getIvfConfigParam("GetDocumentURL");
      // The separator depends on whether the configured URL already has a query. "/doc" gives
      // "?objectId=…" and "/servlet?x=1" gives "&objectId=…". Because the test is > 0, a '?' at
      // position 0 counts as absent.
      String paramsep = relativeUrl.indexOf('?') > 0 ? "&" : "?";
      String localUrl = urlBase + relativeUrl + paramsep + "objectId=" + objectId;
      if ((format != null) && (format.length() > 0))
        localUrl = localUrl + "&format=" + format;
      if ((pageModifier != null) && (pageModifier.length() > 0))
        localUrl = localUrl + "&pageModifier=" + pageModifier;
      writer.println("<URL>" + localUrl.replaceAll("&", "&amp;") + "</URL>");
      // Annotation URLs go inside the same root element, after the local document URL.
      composeAlternativeAnnoUrls(request, writer);
      writer.println("</response>");
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * Writes the same kind of envelope as GetAlternativeUrls, but with only the annotation section
   * inside it.
   */
  private void getAlternativeAnnoUrls(HttpServletRequest request, HttpServletResponse response)
    throws ImagingException
  {
    try
    {
      // command is read but not used here.
      String viewerId = request.getParameter("viewerid");
      String annoUser = request.getParameter("user");
      String command = request.getParameter("command");
      if (annoUser == null)
        annoUser = "NONE";
      response.setContentType("text/xml");
      PrintWriter writer = response.getWriter();
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      writer.println("<response method=\"GetAlternativeAnnoURLs\" viewerid=\"" + SafeHTMLString.escapeAttribute(viewerId) + "\" annoUser=\"" + SafeHTMLString.escapeAttribute(annoUser) + "\">");
      composeAlternativeAnnoUrls(request, writer);
      writer.println("</response>");
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * annoformat picks one of two providers. An unknown format, a missing user or the user NONE
   * returns before anything is written, so the caller's response then has no AnnoURLs element. The
   * format check runs first, so provider is never null past the user check.
   */
  private void composeAlternativeAnnoUrls(HttpServletRequest request, PrintWriter writer)
  {
    String annoformat = request.getParameter("annoformat");
    String objectId = request.getParameter("objectId");
    String annoUser = request.getParameter("user");
    String basicServletUrl = Form.makeFullUrl(request, request.getContextPath());
    IvfConfigHelper ivfConfigHelper = IvfConfigHelper.getInstance();
    SBOWrapper wrapper = null;
    ViewerProvider provider = null;
    if ("anno_daeja".equalsIgnoreCase(annoformat))
      provider = ivfConfigHelper.getProvider("Daeja");
    else if ("igc_markup".equalsIgnoreCase(annoformat))
      provider = ivfConfigHelper.getProvider("Brava");
    else
      return;
    if (("NONE".equalsIgnoreCase(annoUser)) || (annoUser == null))
      return;
    // Any capitalization of ALL is normalized to upper case, so the attribute and the appended
    // user parameter both read ALL.
    if ("ALL".equalsIgnoreCase(annoUser))
      annoUser = "ALL";
    ViewerParameterHandler viewerParamHandler = provider.getViewerHandler();
    String[] annoURLs = viewerParamHandler.getAnnotationUrls(provider, objectId, basicServletUrl, annoUser);
    writer.println("<AnnoURLs user=\"" + SafeHTMLString.escapeAttribute(annoUser) + "\">");
    String url = null;
    for (int i = 0; (annoURLs != null) && (i < annoURLs.length); i++)
    {
      url = annoURLs[i] + "&type=anno&" + "user" + "=" + EncodingUtil.encodeString(annoUser);
      writer.println("<AnnoURL>" + url.replaceAll("&", "&amp;") + "</AnnoURL>");
    }
    writer.println("</AnnoURLs>");
  }

  /**
   * Returns null when "file:" does not occur. Otherwise the first five characters are always
   * stripped, so the prefix is expected at the start: file:/tmp/a.tif gives /tmp/a.tif.
   */
  public static String getFilePath(String urlStr)
  {
    String path = null;
    String match = "file:";
    if (urlStr.indexOf(match) >= 0)
      path = urlStr.substring(match.length());
    return path;
  }

  /**
   * The provider parameter picks the composer. Two provider names get full parameter sets, and any
   * other name goes to composeCompositeParameters, which writes only document URLs. This command
   * reads pageModifier with a capital M, while GetAlternativeUrls reads pagemodifier. The root
   * element's method attribute is GetCompactURLs.
   */
  private void getCompositeUrls(HttpServletRequest request, HttpServletResponse response)
    throws ImagingException
  {
    try
    {
      String viewerId = request.getParameter("viewerid");
      String objectId = request.getParameter("objectId");
      String format = request.getParameter("format");
      String viewer = request.getParameter("provider");
      String pagemodifier = request.getParameter("pageModifier");
      String annoformat = request.getParameter("annoformat");
      String annouser = request.getParameter("user");
      IvfConfigHelper ivfConfigHelper = IvfConfigHelper.getInstance();
      response.setContentType("text/xml");
      PrintWriter out = response.getWriter();
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"  standalone=\"yes\"?>\n");
      out.println(String.format("<response method=\"GetCompactURLs\" viewerid=\"%s\" annoUser=\"%s\">\n", new Object[] { SafeHTMLString.escapeAttribute(viewerId), SafeHTMLString.escapeAttribute(annouser) }));
      // The composers fetch the response writer themselves and append after the opening element.
      // The closing element is written here once they return normally.
      if ("Daeja".equalsIgnoreCase(viewer))
        composeCompositeDaejaParameters(request, response, ivfConfigHelper, objectId, format, pagemodifier, annouser);
      else if ("Brava".equalsIgnoreCase(viewer))
        composeCompositeBravaParameters(request, response, ivfConfigHelper, objectId, format, pagemodifier, annouser);
      else
        composeCompositeParameters(request, response, ivfConfigHelper, objectId, format, pagemodifier, viewer);
      out.println("</response>");
      out.flush();
      out.close();
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * Writes document URLs, show and edit annotation flags, annotation URLs and an update URL. Both
   * flags equal isPrimaryRendition, so annotations are shown and editable only for the primary
   * rendition or when no format is given.
   */
  private void composeCompositeDaejaParameters(HttpServletRequest request, HttpServletResponse response, IvfConfigHelper ivfConfigHelper, String objectId, String format, String pageNames, String annouser)
    throws ImagingException
  {
    try
    {
      String basicServletUrl = Form.makeFullUrl(request, request.getContextPath());
      ViewerProvider provider = ivfConfigHelper.getProvider("Daeja");
      PrintWriter out = response.getWriter();
      ViewerParameterHandler viewerParamHandler = provider.getViewerHandler();
      out.println("<docurls>\n");
      String[] urls = viewerParamHandler.getDocumentUrls(provider, objectId, format, pageNames, basicServletUrl);
      for (int i = 0; (urls != null) && (i < urls.length); i++)
      {
        out.println("<docurl>" + urls[i].replaceAll("&", "&amp;") + "</docurl>\n");
      }
      out.println("</docurls>\n");
      boolean showanno_daeja = isPrimaryRendition(viewerParamHandler, objectId, format);
      boolean editanno_daeja = showanno_daeja;
      out.println("<showannotation>" + Boolean.toString(showanno_daeja) + "</showannotation>");
      out.println("<editannotation>" + Boolean.toString(editanno_daeja) + "</editannotation>");
      out.println("<annourls>");
      String[] annoURLs = viewerParamHandler.getAnnotationUrls(provider, objectId, basicServletUrl, annouser);
      for (int i = 0; (annoURLs != null) && (i < annoURLs.length); i++)
      {
        String url = annoURLs[i];
        out.println("<annourl>" + url.replaceAll("&", "&amp;") + "</annourl>\n");
      }
      out.println("</annourls>");
      String anno_daejaUpdateUrl_relativeUrl = basicServletUrl + ivfConfigHelper.getIvfConfigParam("SaveAnnotationURL") + "?objectId=" + objectId + "&annoformat=" + "anno_daeja";
      out.println("<updateannourl>" + anno_daejaUpdateUrl_relativeUrl.replaceAll("&", "&amp;") + "</updateannourl>");
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * Writes document URLs and then name/value param elements: display name, integration URL and
   * version, and markup URLs with their flags. The flags come from isPrimaryRendition. The
   * extension-specific download parameters follow, chosen by the object's content type.
   */
  private void composeCompositeBravaParameters(HttpServletRequest request, HttpServletResponse response, IvfConfigHelper ivfConfigHelper, String objectId, String format, String pageNames, String annouser)
    throws ImagingException
  {
    try
    {
      PrintWriter out = response.getWriter();
      String basicServletUrl = Form.makeFullUrl(request, request.getContextPath());
      ViewerProvider provider = ivfConfigHelper.getProvider("Brava");
      ViewerParameterHandler viewerParamHandler = provider.getViewerHandler();
      boolean showMarkup = isPrimaryRendition(viewerParamHandler, objectId, format);
      boolean editMarkup = showMarkup;
      String param = null;
      String value = null;
      out.println("<docurls>");
      String[] urls = viewerParamHandler.getDocumentUrls(provider, objectId, format, pageNames, basicServletUrl);
      for (int i = 0; (urls != null) && (i < urls.length); i++)
      {
        String url = urls[i];
        out.println("<docurl>" + url.replaceAll("&", "&amp;") + "</docurl>");
      }
      out.println("</docurls>");
      param = "displayname";
      String displayNamePath = viewerParamHandler.getObjectName(objectId);
      // The display name is URL-encoded rather than XML-escaped before it goes into the attribute.
      value = URLEncoderCache.getEncodedString(displayNamePath);
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      // The param name comes from the provider's parameter mapping, while the value is the
      // application base URL followed by the provider's configured path.
      param = provider.getParamMappingValue("bravaIntegrationUrl");
      value = basicServletUrl + provider.getValue("bravaIntegrationUrl");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = provider.getParamMappingValue("bravaIntegrationVersion");
      value = provider.getValue("bravaIntegrationVersion");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      // The get URL appends with '&', so the configured GetAnnotationURL must already contain a
      // query. For example, /anno?cmd=get gives …/anno?cmd=get&objectId=abc&annoformat=… The save
      // URL opens its own query with '?'.
      String getAnnotationUrlBase = basicServletUrl + String.format("%s&%s=%s&%s=%s", new Object[] { ivfConfigHelper.getIvfConfigParam("GetAnnotationURL"), "objectId", objectId, "annoformat", "igc_markup" });
      String saveAnnotationUrlBase = basicServletUrl + String.format("%s?%s=%s&%s=%s", new Object[] { ivfConfigHelper.getIvfConfigParam("SaveAnnotationURL"), "objectId", objectId, "annoformat", "igc_markup" });
      // The four markup URL params are written only when markup is shown. EnableMarkup and
      // EnableMarkupSave below are written either way.
      if (showMarkup)
      {
        param = provider.getParamMappingValue("ImgAnnotationFile");
        value = getAnnotationUrlBase.replaceAll("&", "&amp;");
        out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
        param = "MarkupList";
        value = getAnnotationUrlBase.replaceAll("&", "&amp;");
        out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
        param = "CreateMarkup";
        // Both Create and Update point at the same save URL when editing is on.
        value = editMarkup ? saveAnnotationUrlBase.replaceAll("&", "&amp;") : "";
        out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
        param = "UpdateMarkup";
        value = editMarkup ? saveAnnotationUrlBase.replaceAll("&", "&amp;") : "";
        out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      }
      param = "EnableMarkup";
      value = Boolean.toString(showMarkup);
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      value = Boolean.toString(editMarkup);
      out.println("<param name=\"EnableMarkupSave\" value=\"" + value + "\"/>");
      // An unsupported content type throws ImagingException after part of the XML has already been
      // written, and getCompositeUrls then skips the closing element.
      renderBravaFormatProperties(out, provider, basicServletUrl, viewerParamHandler.getContentType(objectId));
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * Writes only the docurls block for a provider looked up by name, with no annotation or markup
   * parameters.
   */
  private void composeCompositeParameters(HttpServletRequest request, HttpServletResponse response, IvfConfigHelper ivfConfigHelper, String objectId, String format, String pagemodifier, String viewer)
    throws ImagingException
  {
    try
    {
      String basicServletUrl = Form.makeFullUrl(request, request.getContextPath());
      PrintWriter out = response.getWriter();
      ViewerProvider provider = ivfConfigHelper.getProvider(viewer);
      ViewerParameterHandler viewerParamHandler = provider.getViewerHandler();
      out.println("<docurls>\n");
      String[] urls = viewerParamHandler.getDocumentUrls(provider, objectId, format, pagemodifier, basicServletUrl);
      for (int i = 0; (urls != null) && (i < urls.length); i++)
      {
        out.println("<docurl>" + urls[i].replaceAll("&", "&amp;") + "</docurl>\n");
      }
      out.println("</docurls>\n");
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * A null localFile writes a plain-text "OK" body instead of a file. Otherwise the MIME type
   * comes from the repository format and defaults to text/html when no format name is given or the
   * format has no MIME type. The file is deleted only when deleteafter is set and downloadFile
   * returned normally.
   */
  public static void retrieveLocalFile(HttpServletResponse response, IDfSession session, File localFile, String formatName, boolean deleteafter)
    throws DfException, IOException
  {
    boolean isDownloaded = false;
    try
    {
      if (localFile != null)
      {
        IDfFormat fmt = null;
        String mimeType = null;
        if ((formatName != null) && (formatName.length() > 0))
        {
          fmt = session.getFormat(formatName);
          mimeType = fmt.getMIMEType();
        }
        if ((mimeType == null) || (mimeType.length() == 0))
          mimeType = "text/html";
        if (Trace.IMAGINGSERVICE)
          Trace.println("sendAnnotationFile: Extracted file " + localFile.getName() + " in format " + fmt.getDescription() + " (mime type = " + mimeType + ")");
        DocumentStreamingContent.downloadFile(response, localFile, mimeType);
        isDownloaded = true;
      }
      else
      {
        String okString = "OK";
        response.setContentType("text/plain");
        // The content length is 2, matching the two single-byte characters written.
        response.setContentLength(okString.length());
        OutputStream respOut = response.getOutputStream();
        respOut.write(okString.getBytes());
        respOut.close();
      }
    }
    finally
    {
      // isDownloaded turns true only after downloadFile returns, so a stream that throws leaves
      // the file on disk.
      if ((localFile != null) && (isDownloaded) && (deleteafter))
        try
        {
          // The boolean result of delete is not checked. Only a SecurityException is caught and
          // logged.
          localFile.delete();
        }
        catch (SecurityException e)
        {
          if (Trace.IMAGINGSERVICE)
            Trace.error("Failed to delete local file (" + localFile.getCanonicalPath() + ")!", e);
        }
    }
  }

  /**
   * Writes a GetImageFormatProperties response with fixed download parameters for the base
   * components and the integration, then the parameters for the ext extension. The ext parameter
   * decides the last block. An unrecognized extension throws after the header has been written,
   * and the closing element is then never written.
   */
  private void getImageFormatProperties(HttpServletRequest request, HttpServletResponse response)
    throws ImagingException
  {
    try
    {
      String viewerId = request.getParameter("viewerid");
      String docExtension = request.getParameter("ext");
      String annoUser = request.getParameter("user");
      String viewerName = request.getParameter("provider");
      response.setContentType("text/xml");
      PrintWriter out = response.getWriter();
      IvfConfigHelper ivfConfigHelper = IvfConfigHelper.getInstance();
      ViewerProvider provider = ivfConfigHelper.getProvider(viewerName);
      String basicServletUrl = Form.makeFullUrl(request, request.getContextPath());
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"  standalone=\"yes\"?>\n");
      out.println(String.format("<response method=\"GetImageFormatProperties\" viewerid=\"%s\" user=\"%s\">\n", new Object[] { SafeHTMLString.escapeAttribute(viewerId), SafeHTMLString.escapeAttribute(annoUser) }));
      String param = null;
      String value = null;
      // URL params are prefixed with the application's base URL. Version params are the provider's
      // configured values as they stand.
      param = "download.url.Myrdrv";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlMyrdrv");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.Myrdrv";
      value = provider.getValue("bravaDownloadVersionMyrdrv");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.url.DLConverter";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlDLConverter");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.DLConverter";
      value = provider.getValue("bravaDownloadVersionDLConverter");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = provider.getParamMappingValue("bravaIntegrationUrl");
      value = basicServletUrl + provider.getValue("bravaIntegrationUrl");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = provider.getParamMappingValue("bravaIntegrationVersion");
      value = provider.getValue("bravaIntegrationVersion");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      renderBravaFormatProperties(out, provider, basicServletUrl, docExtension);
      out.println("</response>");
      out.flush();
      out.close();
    }
    catch (IOException e)
    {
      throw new ImagingException(e);
    }
  }

  /**
   * Maps the extension, compared case-insensitively, to download URL/version param pairs: two
   * pairs for tif/tiff and pdf, one pair for jpeg/jpg and for the four drawing extensions. URL
   * values get the base URL prefix and &amp; escaping.
   */
  private void renderBravaFormatProperties(PrintWriter out, ViewerProvider provider, String basicServletUrl, String docExtension)
    throws ImagingException
  {
    String param = null;
    String value = null;
    if ((docExtension.equalsIgnoreCase("tiff")) || (docExtension.equalsIgnoreCase("tif")))
    {
      param = "download.url.LT2DL";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlLT2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.LT2DL";
      value = provider.getValue("bravaDownloadVersionLT2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      param = "download.url.LeadTools";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlLeadTools");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.LeadTools";
      value = provider.getValue("bravaDownloadVersionLeadTools");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
    }
    else if (docExtension.equalsIgnoreCase("pdf"))
    {
      param = "download.url.Pdf2DL";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlPdf2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.Pdf2DL";
      value = provider.getValue("bravaDownloadVersionPdf2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
      param = "download.url.PSFonts";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlPSFonts");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.PSFonts";
      value = provider.getValue("bravaDownloadVersionPSFonts");
      out.println("<param name=\"" + param + "\" value=\"" + value + "\"/>");
    }
    else if ((docExtension.equalsIgnoreCase("jpeg")) || (docExtension.equalsIgnoreCase("jpg")))
    {
      param = "download.url.JPG2DL";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlJPG2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.JPG2DL";
      value = provider.getValue("bravaDownloadVersionJPG2DL");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
    }
    else if ((docExtension.equalsIgnoreCase("acad")) || (docExtension.equalsIgnoreCase("dwg")) || (docExtension.equalsIgnoreCase("dwf")) || (docExtension.equalsIgnoreCase("dxf")))
    {
      param = "download.url.CADLoaders";
      value = basicServletUrl + provider.getValue("bravaDownloadUrlCADLoaders");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
      param = "download.version.CADLoaders";
      value = provider.getValue("bravaDownloadVersionCADLoaders");
      out.println("<param name=\"" + param + "\" value=\"" + value.replaceAll("&", "&amp;") + "\"/>");
    }
    else
    {
      // Any other extension fails the whole request, and the params written so far stay in the
      // response.
      throw new ImagingException("", docExtension + ": File format not intrinsically supported.");
    }
  }

  /**
   * With no format, or an empty one, the rendition counts as primary. Otherwise the format must
   * equal the object's content type exactly, case included: "pdf" against "pdf" is true, while
   * "PDF" against "pdf" is false.
   */
  private boolean isPrimaryRendition(ViewerParameterHandler viewerParamHandler, String objectId, String format)
  {
    boolean isPrimary = true;
    if ((format != null) && (format.length() > 0))
    {
      String type = viewerParamHandler.getContentType(objectId);
      isPrimary = format.equals(type);
    }
    return isPrimary;
  }
}
