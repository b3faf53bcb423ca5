package com.seldevia.web.env.multipart;

import com.seldevia.web.env.OperatingSystem;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * A utility class to handle <tt>multipart/form-data</tt> requests.
 *
 */
public class MultipartRequest {
  public MultipartRequest() {
  }

  /**
   * Constructs a MultipartRequest to handle the specified request and save
   * any uploaded files to the default cache directory.
   *
   * @param httpRequest the servlet request.
   * @exception IOException if there's a problem reading or parsing the request.
   */
  public MultipartRequest(HttpServletRequest httpRequest) throws IOException {
    this(httpRequest, s_strCacheDirectory);
  }

  /**
   * Constructs a MultipartRequest to handle the specified request and save
   * any uploaded files to the specified directory.
   *
   * @param httpRequest the servlet request.
   * @param strCacheDirectory the directory in which to save any uploaded
   * files.
   * @exception IOException if there's a problem reading or parsing the request.
   */
  public MultipartRequest(HttpServletRequest httpRequest, String strCacheDirectory) throws IOException {
    // A null request is rejected before any parsing starts.
    if (httpRequest == null) {
      throw new IllegalArgumentException("MultipartRequest: Request cannot be null");
    }
    // The two true flags are passed to the parser unchanged. The parser yields only the POST body,
    // so query string values are added separately below.
    MultipartParser parser = new MultipartParser(httpRequest, true, true);

    // read query string parameters since the parser only reads POST data
    addQueryStringParameters(httpRequest);

    // getSession() creates a session if none exists. Uploaded files are stored under this
    // session's id.
    String strSessionId = httpRequest.getSession().getId();
    m_filestore = new FileStore(strSessionId, strCacheDirectory);

    Part part;
    // Parts are read in body order until the parser returns null.
    while ((part = parser.readNextPart()) != null) {
      String name = part.getName();

      if (part instanceof ParamPart) {
        // It's a parameter part, add it to the vector of values
        ParamPart paramPart = (ParamPart) part;
        String value = paramPart.getStringValue();
        // Repeated names keep every value in arrival order. For example, a=1 then a=2 gives [1,
        // 2].
        Vector existingValues = (Vector) m_hashParameters.get(name);
        if (existingValues == null) {
          existingValues = new Vector();
          m_hashParameters.put(name, existingValues);
        }
        existingValues.addElement(value);
      } else if (part instanceof FilePart) {
        // Only parameter and file parts are stored. Any other part type is read and dropped.
        m_filestore.addFile((FilePart) part);
      }
    }
  }

  // *****************************************
  // * BEGIN Convert for WebCenter *
  // ******************************************

  /**
   * Constructs a MultipartRequest to handle the specified request and save
   * any uploaded files to the default cache directory.
   *
   * @param portletRequest the portlet request.
   * @exception IOException if there's a problem reading or parsing the request.
   */
  public MultipartRequest(ActionRequest portletRequest) throws IOException {
    // The default directory is whatever the static block resolved at class load. It may be null if
    // no configuration value was found.
    this(portletRequest, s_strCacheDirectory);
  }

  /**
   * Constructs a MultipartRequest to handle the specified request and save
   * any uploaded files to the specified directory.
   *
   * @param portletRequest the portlet request.
   * @param strCacheDirectory the directory in which to save any uploaded
   * files.
   * @exception IOException if there's a problem reading or parsing the request.
   */
  public MultipartRequest(ActionRequest portletRequest, String strCacheDirectory) throws IOException {
    if (portletRequest == null) {
      throw new IllegalArgumentException("MultipartRequest: Request cannot be null");
    }

    // This follows the same order as the servlet constructor: query string first, then body parts
    // appended.
    MultipartParser parser = new MultipartParser(portletRequest, true, true, null);

    // read query string parameters since the parser only reads POST data
    HttpServletRequest httpRequest = (HttpServletRequest) portletRequest.getAttribute(HTTP_SERVLET_REQUEST_PARAM_KEY);
    // If the portlet request does not expose the servlet request under this key, query string
    // parameters are not read at all.
    if (httpRequest != null) {
      addQueryStringParameters(httpRequest);
    }

    // getPortletSession() creates a portlet session if none exists. Its id scopes the file store.
    String strSessionId = portletRequest.getPortletSession().getId();
    m_filestore = new FileStore(strSessionId, strCacheDirectory);

    Part part;
    while ((part = parser.readNextPart()) != null) {
      String name = part.getName();

      if (part instanceof ParamPart) {
      // It's a parameter part, add it to the vector of values
        ParamPart paramPart = (ParamPart) part;
        String value = paramPart.getStringValue();
        Vector existingValues = (Vector) m_hashParameters.get(name);
        if (existingValues == null) {
          existingValues = new Vector();
          m_hashParameters.put(name, existingValues);
        }
        existingValues.addElement(value);
      } else if (part instanceof FilePart) {
        m_filestore.addFile((FilePart) part);
      }
    }
  }

  // ***************************************
  // * END Convert for WebCenter *
  // ***************************************

  /**
   * Adds query string parameter name and values to request.
   * This method is called from the MultipartRequest constructors to read
   * the query string parameters since the MultipartParser only reads
   * POST data.
   *
   * @param httpRequest the servlet request.
   */
  private void addQueryStringParameters(HttpServletRequest httpRequest) {
    // A request without a query string adds no parameters.
    if (httpRequest.getQueryString() != null) {
      // parseQueryString decodes names and values and returns a String[] per name. It throws
      // IllegalArgumentException on a malformed query string, which aborts construction.
      Hashtable queryParameters = HttpUtils.parseQueryString(httpRequest.getQueryString());
      Enumeration queryParameterNames = queryParameters.keys();
      while(queryParameterNames.hasMoreElements()) {
        Object paramName       = queryParameterNames.nextElement();
        String[] paramValues   = (String[]) queryParameters.get(paramName);
        Vector   paramValuesVec = new Vector();

        for (int i = 0; i < paramValues.length; i++) {
          paramValuesVec.add(paramValues[i]);
        }

        // put replaces any values already stored under the name. This is only correct because it
        // runs before body parts are read.
        m_hashParameters.put(paramName, paramValuesVec);
      }
    }
  }


  /**
   * Returns the names of all the parameters as an Enumeration of
   * Strings. It returns an empty Enumeration if there are no parameters.
   *
   * @return the names of all the parameters as an Enumeration of Strings.
   */
  public Enumeration getParameterNames() {
    // This covers query string and form field names, not file field names.
    return m_hashParameters.keys();
  }

  /**
   * Returns the names of all the uploaded files as an Enumeration of
   * Strings.
   *
   * @return the names of all the uploaded files as an Enumeration of Strings.
   */
  public Enumeration getFileNames() {
    // Names come from the file store, which keeps them separate from the parameters.
    return m_filestore.getFiles();
  }

  /**
   * Returns the value of the named parameter as a String, or null if the
   * parameter was not sent or was sent without a value. If the parameter
   * has multiple values, only the last one is returned.
   * <p>
   * Note: Use getParameterValues to retrieve all values for a given parameter.
   *
   * @param strName the parameter name.
   * @return the parameter value.
   */
  public String getParameter(String strName) {
    Vector values = (Vector) m_hashParameters.get(strName);
    if (values == null || values.size() == 0) {
      return null;
    } else {
      // Return the last value in the vector
      String value = (String) values.elementAt(values.size() - 1);
      return value;
    }
  }

  /**
   * Returns the values of the parameter as a String array, or
   * null if the named parameter does not exist. This is useful for
   * parameters like select multiples that send more than one value.
   *
   * @param strName the parameter name.
   * @return the parameter values.
   */
  public String[] getParameterValues(String strName) {
    Vector values = (Vector) m_hashParameters.get(strName);
    if (values == null || values.size() == 0) {
      return null;
    } else {
      // The result is a fresh array, so callers cannot change the stored values through it.
      String[] valuesArray = new String[values.size()];
      values.copyInto(valuesArray);
      return valuesArray;
    }
  }

  /**
   * Returns the filesystem name of the specified file, or null if the
   * file was not included in the upload. A filesystem name is the name
   * specified by the user.
   *
   * @param strName the file name.
   * @return the filesystem name.
   */
  public String getFilesystemName(String strName) {
    return m_filestore.getFilesystemName(strName);
  }

  /**
   * Returns the content type of the specified file (as supplied by the
   * client browser), or null if the file was not included in the upload.
   *
   * @param strName the file name.
   * @return the content type.
   */
  public String getContentType(String strName) {
    return m_filestore.getContentType(strName);
  }

  /**
   * Returns a File object for the specified file saved on the server's
   * filesystem, or null if the file was not included in the upload.
   *
   * @param strName the file name.
   * @return a File object for the named file.
   */
  public File getFile(String strName) {
    return m_filestore.getFile(strName);
  }

  /**
   * Deletes any uploaded files.  Normally called after the upload is handled.
   */
  public void cleanup() {
    // Uploaded files stay on disk until this is called.
    m_filestore.removeFiles();
  }

  /**
   * This stays null for instances made with the no-argument constructor. The file methods and
   * cleanup therefore need one of the request constructors.
   */
  private FileStore  m_filestore = null;            // a collection of the uploaded files
  private Hashtable m_hashParameters = new Hashtable();  // name - value(s) pairs


  // *****************************************
  // * WebCenter extensions *
  // ******************************************
  // default cache directory for uploaded files
  private static String s_strCacheDirectory = null;

  // operating system property name
  private static final String OS_PROPERTY_NAME = "os.name";

  // request attribute key for getting HTTP servlet reqeuest wrapped by a
  // JSR168/WSRP portlet request
  protected static final String HTTP_SERVLET_REQUEST_PARAM_KEY = "javax.servlet.request";

  static {
    // This runs once, at class load. Every instance then shares the directory chosen here unless a
    // directory is passed in.
    if (s_strCacheDirectory == null) {
      IConfigLookup cs = ConfigService.getConfigLookup();
      Context context = new Context();

      int nOsType = OperatingSystem.type(System.getProperty(OS_PROPERTY_NAME));

      // Type 1 selects the Unix location key and type 3 the Mac key. Any other value falls through
      // to the Windows key.
      if (nOsType == 1) {
        s_strCacheDirectory = cs.lookupString("application.contentxfer.server.contentlocationunix", context);
      } else if (nOsType == 3) {
        s_strCacheDirectory = cs.lookupString("application.contentxfer.server.contentlocationmac", context);
      } else { // default to windows
        s_strCacheDirectory = cs.lookupString("application.contentxfer.server.contentlocationwindows", context);
      }
    }
  }

}
