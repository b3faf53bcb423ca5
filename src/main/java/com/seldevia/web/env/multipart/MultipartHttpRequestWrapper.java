package com.seldevia.web.env.multipart;

import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

/**
 * HttpServletRequestWrapper which wraps a multipart/form-data HTTP POST.
 * Uploaded files are stored temporarily on the filesystem and made available
 * as a map of parameter name to arrays of Files through the UPLOADED_FILES
 * attribute; the file parameters themselves carry the original file names.
 */
public class MultipartHttpRequestWrapper
  extends HttpServletRequestWrapper
{
	public MultipartHttpRequestWrapper(HttpServletRequest request) throws IOException, ServletException
	{
    super(request);
    
    // Initialize everything in a local variable; if anything
    // bad happens, nothing will leak.
    Map requestParams;
    Map uploadedFiles;
    
    {
      requestParams = new HashMap();
      uploadedFiles = new HashMap();
    
      try
      {
        // Parse the given request using the commons fileupload code.
        File tempLocation = ContentTransferConfig.getConfig().getServerContentLocation();
        // Items up to 10240 bytes are kept in memory. Larger ones are spooled to the content
        // transfer location.
        FileUpload upload = new FileUpload(new DefaultFileItemFactory(10240, tempLocation));
        List requestItems = upload.parseRequest(request);
        
        // Prefix of temporary file names. This is computed once
        // and is used for each file.
        String tempFilePrefix = Integer.toHexString(System.identityHashCode(this));
      
        // Extract all parameters into the map.
        Iterator iter = requestItems.iterator();
        while (iter.hasNext())
        {
          FileItem item = (FileItem)iter.next();
          String key = item.getFieldName();

          // Form fields are decoded with the ISO-8859-1 character set
          if (item.isFormField())
          {
          	String value = item.getString("ISO-8859-1");
            putStringMapEntry(requestParams, key, value);
          }
          else
          {
            File temp = File.createTempFile(tempFilePrefix, ".tmp", tempLocation);
            // Only the unique name is wanted. The empty file is removed so that item.write can
            // create or rename into that path.
            temp.delete();
            item.write(temp);
            putFileMapEntry(uploadedFiles, key, temp);
            // The parameter value of a file field is the client-supplied file name, and the
            // content is reached through UPLOADED_FILES.
            putStringMapEntry(requestParams, key, item.getName());
          }
        }
      }
      catch (FileUploadException e)
      {
      	e.printStackTrace();
      	throw new ServletException(e);
      }
      catch (Exception e)
      {
      	e.printStackTrace();
      	throw new ServletException(e);
      }
    }
    
    // Now set our permanent instance variables.
    m_requestParams = requestParams;
    // Both maps are set only after parsing succeeds. Any failure becomes a ServletException, and
    // no wrapper is built.
    m_unmodifiableRequestParams = Collections.unmodifiableMap(requestParams);
    m_uploadedFiles = Collections.unmodifiableMap(uploadedFiles);
  }
  
  /**
   * Repeated names accumulate in arrival order. Each add copies the array, e.g. ["a"] plus "b"
   * gives ["a","b"].
   */
  private void putStringMapEntry(Map map, String name, String value)
  {
    String[] newValues = null;
    String[] oldValues = (String[])map.get(name);
    if(oldValues == null)
    {
      newValues = new String[1];
      newValues[0] = value;
    }
    else
    {
      newValues = new String[oldValues.length + 1];
      System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
      newValues[oldValues.length] = value;
    }
    map.put(name, newValues);
  }
  
  private void putFileMapEntry(Map map, String name, File value)
  {
    File[] newValues = null;
    File[] oldValues = (File[])map.get(name);
    if(oldValues == null)
    {
      newValues = new File[1];
      newValues[0] = value;
    }
    else
    {
      newValues = new File[oldValues.length + 1];
      System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
      newValues[oldValues.length] = value;
    }
    map.put(name, newValues);
  }
  
  /**
   * Returns the parameter from the wrapped request, or else the first value
   * of the parameter parsed from the multipart body.
   */ 
  public String getParameter(String name)
  {
    // Values from the wrapped request win, and the parsed multipart value is used only when the
    // wrapped request has none.
    String value = super.getParameter(name);
    if (value == null)
    {
      String [] values = (String []) m_requestParams.get(name);
      if ( values != null)
      {
        value = values[0];
      }
    }
    return value;
  }
  
  public Object getAttribute(String name)
  {
    if(name != null && name.equals(UPLOADED_FILES))
    {
      return m_uploadedFiles;
    }
    else
    {
      return super.getAttribute(name);
    }
  }
  
  public Enumeration getParameterNames()
  {
    Map superParams = super.getParameterMap();
    Map allParams;
    if ((superParams != null) && !superParams.isEmpty() )
    {
      allParams = new HashMap(superParams.size() + m_requestParams.size());
      allParams.putAll(m_requestParams);
      // Put last, so wrapped-request keys override; only the key set is used.
      allParams.putAll(superParams);
    }
    else
    {
      allParams = m_requestParams;
    }
    return Collections.enumeration(allParams.keySet());
  }

  public String[] getParameterValues(String name)
  {
    String [] superValues = super.getParameterValues(name); 
    String [] thisValues = (String []) m_requestParams.get(name);
    String [] sumValues;
    if (superValues != null && thisValues != null)
    {
      // Wrapped-request values come first, then the multipart ones.
      sumValues = Util.concatarray(superValues, thisValues);
    }
    else
    {
      sumValues = superValues != null ? superValues : thisValues;
    }
    return sumValues;
  }
  
  public Map getParameterMap()
  {
    Map superParams = super.getParameterMap();
    if ((superParams != null) && !superParams.isEmpty() )
    {
      HashMap allParams = new HashMap(superParams.size() + m_requestParams.size());
      allParams.putAll(m_requestParams);
      String [] thisValues;
      for (Iterator i = superParams.entrySet().iterator(); i.hasNext(); )
      {
      	Map.Entry e = (Map.Entry)i.next();
        // put returns the multipart values it replaced. When there are any, the entry is rebuilt
        // with the wrapped values first.
        thisValues = (String []) allParams.put(e.getKey(), e.getValue());
        
        // Replace the existing table entry with an array which concatenates
        // both arrays together.
        if (thisValues != null)
        {
          String [] superValues = (String[])e.getValue();
          String [] sumValues = Util.concatarray(superValues, thisValues);
          allParams.put(e.getKey(), sumValues);
        }
      }
      return Collections.unmodifiableMap(allParams);
    }
    
    // If there wasn't already a parameter map, return a cached unmodifiable
    // map.
    return m_unmodifiableRequestParams;
  }
 
  // Parameter map representing this post, relative to ISO-8859-1
  private final Map m_requestParams;
  /**
   * Cached view, returned when the wrapped request has no parameters.
   */
  private final Map m_unmodifiableRequestParams;
  
  // Map of files uploaded, local and temporary, in the HttpServletRequest.
  private final Map m_uploadedFiles;
  
  // The attribute which can be used to retrieve the files map
  public static String UPLOADED_FILES = MultipartHttpRequestWrapper.class.getName() + ".UPLOADED_FILES";
}
