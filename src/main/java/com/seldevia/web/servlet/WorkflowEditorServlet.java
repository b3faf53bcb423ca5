/*
 * Answers an editor client over HTTP: it reads one serialized request object from the body,
 * produces a reply and writes it back as a deflated serialized object. service decodes the
 * request, takes a repository session from the session manager bound to the current HTTP context,
 * and first offers the request to handleResourceRequest for locale bundles, icons and text files.
 * If that returns null, the request goes to RequestDispatcher. Bundle and file lookups build
 * candidate names from the locale and try the most specific name first.
 */
package com.seldevia.web.servlet;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.workflow.common.EditorException;
import com.seldevia.workflow.docbase.server.RequestDispatcher;
import com.seldevia.workflow.http.GetObjectResponse;
import com.seldevia.workflow.http.IGetObjectRequest;
import com.seldevia.workflow.http.IGetObjectResponse;
import com.seldevia.workflow.http.IRequest;
import com.seldevia.workflow.http.IResponse;
import com.seldevia.workflow.http.ResponseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowEditorServlet extends HttpSessionServlet
{
  /**
   * Initial capacity for the name list in calculateBundleNames; up to four names can be added
   * (base, language, country, variant), and the Vector grows past this hint when needed.
   */
  private static int MAX_BUNDLES_SEARCHED = 3;

  /**
   * Each failure found before dispatch still produces a ResponseResult with success false and an
   * EditorException, which is serialized back so the client receives a reply object. Only an
   * IOException ends the call without a reply body, after logging it.
   */
  public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    Object request = null;
    IResponse response = null;
    ObjectInputStream objectStream = null; ObjectOutputStream objectOutputStream = null;
    // Once failed is set, later steps are skipped and the error response built at that point is
    // the one written out.
    boolean failed = false; IDfSession session = null;
    IDfSessionManager sessionManager = null;

    try
    {
      try
      {
        // A case-insensitive match on this exact content type selects inflating; any other type is
        // read as an uncompressed serialized stream.
        if (req.getContentType().equalsIgnoreCase("application/x-deflated-java-serialized-object"))
        {
          objectStream = new ObjectInputStream(
            new InflaterInputStream(req.getInputStream()));
        }
        else
        {
          objectStream = new ObjectInputStream(req.getInputStream());
        }
        // The process editor sends one request object; a class that is no request is rejected
        // before it is instantiated.
        objectStream.setObjectInputFilter(info -> info.serialClass() == null ? ObjectInputFilter.Status.UNDECIDED
          : IRequest.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
        // A class rejected by the filter raises InvalidClassException, an IOException, so it
        // reaches the outer catch and no reply is written; only ClassNotFoundException is turned
        // into an error reply below.
        request = objectStream.readObject();
      }
      catch (ClassNotFoundException cause)
      {
        failed = true;
        response = new ResponseResult();
        response.setSuccess(false);
        response.setException(new EditorException(cause.getMessage()));
      }
      if (!failed)
      {
        sessionManager = SessionManagerHttpBinding.getSessionManager();
        try
        {
          // Without a connection no session is requested; the reply carries status 408 and a
          // failure result.
          if (SessionManagerHttpBinding.isConnected())
          {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
          }
          else
          {
            failed = true;
            res.setStatus(HttpServletResponse.SC_REQUEST_TIMEOUT);
            response = new ResponseResult();
            response.setSuccess(false);
            response.setException(new EditorException());
          }
        }
        catch (DfException e)
        {
          failed = true;
          // The stack trace text is appended so the client sees the server-side cause of the
          // repository error.
          String message = e.getMessage() + "\n" + e.getStackTraceAsString();
          response = new ResponseResult();
          response.setSuccess(false);
          response.setException(new EditorException(message));
        }
      }
      if (!failed)
      {
        Locale locale = LocaleService.getLocale();
        // A null result means the request is not a resource action, or a handler's precondition
        // failed (null session, empty file name), so it falls through to the general dispatcher.
        response = handleResourceRequest(session, (IRequest)request, locale);
        if (response == null)
        {
          response = RequestDispatcher.dispatchRequest(sessionManager, session, (IRequest)request);
        }
      }
      // The reply is deflated whatever encoding the request used.
      res.setContentType("application/x-deflated-java-serialized-object");
      DeflaterOutputStream out = new DeflaterOutputStream(res.getOutputStream());

      objectOutputStream = new ObjectOutputStream(out);
      objectOutputStream.writeObject(response);

      // finish writes the remaining compressed data and the deflate trailer without closing the
      // servlet output stream.
      out.finish();
      objectOutputStream.flush();
    }
    catch (IOException e)
    {
      Trace.error(null, e.getMessage(), e);
      return;
    }
    finally
    {
      // Released in finally so the session goes back to the manager on every path that acquired
      // one, including the early return after an IOException.
      if (session != null)
      {
        sessionManager.release(session);
        session = null;
      }
    }
  }

  /**
   * Maps action codes to handlers: 3 model bundle, 4 editor bundle, 5 image, 6 file content. Any
   * other action, or a request that is not an IGetObjectRequest, yields null. Each handler checks
   * its own action code again and returns null on a mismatch.
   */
  public static IResponse handleResourceRequest(IDfSession session, IRequest request, Locale locale) {
    IGetObjectResponse response = null;
    if ((request instanceof IGetObjectRequest)) {
      IGetObjectRequest getObjectRequest = (IGetObjectRequest)request;
      switch (getObjectRequest.getAction()) {
      case 4:
        response = getEditorResourceBundle(session, getObjectRequest, locale);
        break;
      case 3:
        response = getModelResourceBundle(session, getObjectRequest, locale);
        break;
      case 5:
        response = getImageIcon(session, getObjectRequest);
        break;
      case 6:
        response = getFileContent(session, getObjectRequest, locale);
      }
    }

    return response;
  }

  /**
   * Static synchronized, so this and the other three handlers lock on the class, and resource
   * requests from all clients run one at a time.
   */
  public static synchronized IGetObjectResponse getModelResourceBundle(IDfSession session, IGetObjectRequest request, Locale locale)
  {
    if ((session == null) || (request == null) || (request.getAction() != 3)) {
      return null;
    }
    IGetObjectResponse response = new GetObjectResponse();

    try
    {
      // If no candidate bundle name resolves, the stream set here is null and success is still
      // reported as true.
      response.setModelResourceBundleAsStream(loadLocaleBundleAsStream("com.seldevia.workflow.model.resources", locale, true, null));

      response.setSuccess(true); } catch (IOException e) {
      response.setSuccess(false);
      response.setException(new EditorException(e.getMessage()));
    }

    return response;
  }

  public static synchronized IGetObjectResponse getEditorResourceBundle(IDfSession session, IGetObjectRequest request, Locale locale)
  {
    if ((session == null) || (request == null) || (request.getAction() != 4)) {
      return null;
    }
    IGetObjectResponse response = new GetObjectResponse();

    try
    {
      response.setEditorResourceBundleAsStream(loadLocaleBundleAsStream("com.seldevia.workflow.editor.resources", locale, true, null));

      response.setSuccess(true); } catch (IOException e) {
      response.setSuccess(false);
      response.setException(new EditorException(e.getMessage()));
    }

    return response;
  }

  public static synchronized IGetObjectResponse getImageIcon(IDfSession session, IGetObjectRequest request)
  {
    if ((session == null) || (request == null) || (request.getAction() != 5)) {
      return null;
    }
    // The client-supplied name is passed unchanged as the resource path. It is not mapped under
    // strings/ as it is in getFileContent.
    String imgResource = request.getFileName();
    if ((imgResource == null) || (imgResource.length() == 0)) {
      return null;
    }
    IGetObjectResponse response = new GetObjectResponse();

    try
    {
      response.setImageIconAsStream(ResourceFileUtil.getResourceAsStream(imgResource, false));

      response.setSuccess(true); } catch (IOException e) {
      response.setSuccess(false);
      response.setException(new EditorException(e.getMessage()));
    }

    return response;
  }

  public static synchronized IGetObjectResponse getFileContent(IDfSession session, IGetObjectRequest request, Locale locale)
  {
    if ((session == null) || (request == null) || (request.getAction() != 6)) {
      return null;
    }
    String filename = request.getFileName();
    if ((filename == null) || (filename.length() == 0)) {
      return null;
    }
    IGetObjectResponse response = new GetObjectResponse();

    try
    {
      // The file name is treated as a dotted base name: locale suffixes are added, then it is
      // resolved under strings/ with ".txt" appended.
      response.setFileContentAsStream(loadLocaleBundleAsStream(filename, locale, false, ".txt"));

      response.setSuccess(true); } catch (IOException e) {
      response.setSuccess(false);
      response.setException(new EditorException(e.getMessage()));
    }

    return response;
  }

  /**
   * Builds names from least to most specific and stops as soon as the remaining locale parts are
   * empty. Example: base "a.b" with en_US gives [a.b, a.b_en, a.b_en_US]. With an empty language
   * but a country of US it gives [a.b, a.b_, a.b__US].
   */
  private static Vector calculateBundleNames(String baseName, Locale locale)
  {
    Vector bundlesNameArray = new Vector(MAX_BUNDLES_SEARCHED);

    String language = locale.getLanguage();

    int languageLength = language.length();
    String country = locale.getCountry();

    int countryLength = country.length();
    String variant = locale.getVariant();

    int variantLength = variant.length();

    bundlesNameArray.addElement(baseName);

    if (languageLength + countryLength + variantLength == 0)
    {
      return bundlesNameArray;
    }

    StringBuffer temp = new StringBuffer(baseName);

    temp.append('_');
    temp.append(language);
    bundlesNameArray.addElement(temp.toString());

    if (countryLength + variantLength == 0)
    {
      return bundlesNameArray;
    }

    temp.append('_');
    temp.append(country);
    bundlesNameArray.addElement(temp.toString());

    if (variantLength == 0)
    {
      return bundlesNameArray;
    }

    temp.append('_');
    temp.append(variant);
    bundlesNameArray.addElement(temp.toString());

    return bundlesNameArray;
  }

  private static InputStream loadLocaleBundleAsStream(String baseName, Locale locale, boolean usePrefix, String extension)
    throws IOException
  {
    InputStream rb = null;

    Vector bundlesNames = calculateBundleNames(baseName, locale);

    // Walks the list from the end, so the most specific name is tried first and the base name is
    // the last fallback. The first non-null stream wins.
    for (int i = bundlesNames.size() - 1; i > -1; i--)
    {
      String name = (String)bundlesNames.elementAt(i);

      if (usePrefix)
        rb = ResourceFileUtil.getPropertiesAsStream(name);
      else
        rb = getFileAsStream(name, extension);
      if (rb != null)
      {
        break;
      }
    }
    return rb;
  }

  /**
   * Dots and backslashes both become slashes, so the extension must be passed separately. Example:
   * "help.intro" with ".txt" resolves to "strings/help/intro.txt".
   */
  public static InputStream getFileAsStream(String filename, String postfix)
    throws IOException
  {
    String tmp = filename.replace('.', '/');
    tmp = tmp.replace('\\', '/');

    return ResourceFileUtil.getResourceAsStream("strings/" + tmp + postfix, false);
  }
}
