/*
 * Collects a URL type, portlet mode and parameters, and renders them in toString as a query string
 * on the action URI. setParameter and setParameters add to one HashMap of String arrays, replacing
 * values per key, while setSecure and setWindowState change nothing. With URI "/app/run", id "p1",
 * type 0, mode VIEW and a=["x y"], toString yields
 * "/app/run?portletId=p1&urlType=action&portletMode=view&a=x+y".
 */
package com.seldevia.web.env.standalone;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * DmPortletURLImpl implements a PortletURL for a standalone environment.
 *
 */
public class DmPortletURLImpl
implements PortletURL, IStandaloneConstants {
   /**
    * Initialize this URL generator. This object is created by DmRenderResponseImpl when
    * a portlet calls createActionURL or createRenderURL methods.
    */
   public DmPortletURLImpl(int nPortletURLType, String strPortletId, String strActionURI) {
      // Type 0 means action and any other value means render; the id and URI are stored as given
      // and appear unencoded in toString.
      m_nPortletURLType = nPortletURLType;
      m_strPortletId = strPortletId;
      m_strActionURI = strActionURI;
   }

   public void setParameters(Map mapParameters) 
   throws IllegalArgumentException {
       if (mapParameters == null) {
           throw new IllegalArgumentException();
       }
       // Entries are merged into the existing map rather than replacing it, and entries read
       // before a bad one stay stored when the exception is thrown.
       final Set          entrySet = mapParameters.entrySet();
       final Iterator     iter     = entrySet.iterator();
       while (iter.hasNext()) {
           final Map.Entry entry     = (Map.Entry)iter.next();
           String          strKey    = null;
           String []       strValues = null;
           try
              {
                  strKey    = (String)  entry.getKey();
                  strValues = (String []) entry.getValue();
              }
              catch (ClassCastException e)
              {
                  // A key that is not a String or a value that is not a String[] surfaces as
                  // ClassCastException and is rethrown as IllegalArgumentException.
                  throw new IllegalArgumentException("Key in parameter map must be a String, and values must be a String[]");
              }
              if ((null == strKey) || (null == strValues))
              {
                  throw new IllegalArgumentException("Key in parameter map cannot be null");
              }
              m_paramMap.put(strKey, strValues);
       }
   }

   public void setPortletMode(PortletMode mode) throws PortletModeException {
       // Stored without checks. toString writes edit or help only for those exact constants,
       // compared by reference, and view for anything else, including null.
       m_portletMode = mode;
   }

   public void setSecure(boolean isSecure) throws PortletSecurityException {
      // intentionally blank
   }

   public void setWindowState(WindowState window) throws WindowStateException {
     // intentionally blank
   }

    public void setParameter(String strKey, String strValue)  
    throws IllegalArgumentException {
        if ((null == strKey) || (null == strValue)) {
            throw new IllegalArgumentException("Both name and value cannot be null");
        }
        // The single value is wrapped in a one-element array, replacing any earlier values for the
        // key.
        m_paramMap.put(strKey, new String[] { strValue });
    }

    public void setParameter(String strKey, String[] strValues) 
    throws IllegalArgumentException {
        if ((null == strKey) || (null == strValues)) {
            throw new IllegalArgumentException("Both name and value cannot be null");
        }
        // The array is stored by reference, so changes the caller makes to it before toString show
        // in the URL.
        m_paramMap.put(strKey, strValues);
    }

    public String toString() {
        StringBuffer buffStr = new StringBuffer();
        buffStr.append(m_strActionURI);
        buffStr.append("?");
        buffStr.append("portletId").append("=").append(m_strPortletId);
        if (m_nPortletURLType == 0) {
            buffStr.append("&urlType=action");
        } else {
            buffStr.append("&urlType=render");
        }
        if (m_portletMode == PortletMode.EDIT) {
            buffStr.append("&portletMode=edit");
        } else if (m_portletMode == PortletMode.HELP) {
            buffStr.append("&portletMode=help");
        } else {
            buffStr.append("&portletMode=view");
        }
        for(Iterator iterator = m_paramMap.keySet().iterator(); iterator.hasNext(); ) {
            String strKey = (String)iterator.next();
            String strValues[] = (String[])m_paramMap.get(strKey);
            // Every value of each parameter is written, with names and values URL-encoded.
            // Parameter order follows the HashMap.
            for (int i = 0; i < strValues.length; i++) {
                buffStr.append("&").append(encode(strKey)).append("=").append(encode(strValues[i]));
            }
        }
        return buffStr.toString();
    }

    private static String encode(String str) {
        try {
            // String.valueOf turns a null value element into the text "null" before encoding, and
            // URLEncoder writes a space as '+'. UTF-8 is required on every Java platform, so the
            // catch is not reached in practice.
            return URLEncoder.encode(String.valueOf(str), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
    
    /**
     * m_nPortletURLType - Can be 0 or 1:  0 signifies action, 1 render
     */
    private int m_nPortletURLType = 1;    
    
    /**
     * m_portletMode - Holds the portlet mode to use                      
     */
    private PortletMode m_portletMode = PortletMode.VIEW;
    
    /**
     * m_paramMap - Hash map for name/values                 
     */
    private final Map m_paramMap = new HashMap();                       
    
    /**
     * m_strPortletId - Holds the portlet ID                                    
     */
    private String m_strPortletId;
    
    /**
     * m_strActionURI - Action URL                          
     */
    private String m_strActionURI;

}
