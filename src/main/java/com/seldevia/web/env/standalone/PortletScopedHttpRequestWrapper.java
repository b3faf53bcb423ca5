package com.seldevia.web.env.standalone;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.jsp.JspPage;
import javax.servlet.jsp.PageContext;

/**
 * PortletScopedHttpRequestWrapper wraps a servlet container HttpServletRequest
 * so that request attributes accessed by WDK code are kept in a separate map
 * owned by this wrapper instead of the underlying HttpServletRequest.
 *
 */

class PortletScopedHttpRequestWrapper
extends HttpServletRequestWrapper {
    /**
     * <code>PortletScopedHttpRequestWrapper</code> constructor.
     * @param request -- the HttpServletRequest to wrap.
     */
    PortletScopedHttpRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * Overrides HttpServletRequestWrapper.getAttribute().  When wrapped and accessed by WDK code,
     * non-java/javax attributes are read from the wrapper's own map -- all other attributes
     * are retrieved from the superclass.
     *
     * @param name -- the attribute name.
     *
     * @return the attribute value.
     */
    public Object getAttribute(String name) {
        Object attr = null;
        // The wrapper's own map is used only while it is wrapped, for names outside the java. and
        // javax. prefixes, and only when WDK code or a JSP is the caller. Everything else goes to
        // the wrapped request.
        if( (!m_fAttributesWrapped) ||
            name.startsWith("java.") ||
            name.startsWith("javax.") ||
            (!isWDKAccessingRequestAttribute())) {
            // attributes aren't wrapped or some other code other than
            // Documentum WDK kernel code is accessing the
            // attribute so just pass it through.
            attr = super.getAttribute(name);
        } else {
            // WDK is getting attribute, so satisfy the access
            // from the wrapper's own map.
            attr = m_hashRequestAttributes.get(name);
        }
        return(attr);
    }

    /**
     * Overrides HttpServletRequestWrapper.getAttributeNames(). Returns the names from the superclass
     * plus, when wrapped, the names held in the wrapper's own map.
     *
     * @return Attribute names for the HttpServletRequest.
     */
    public Enumeration getAttributeNames() {
        // The result is the wrapped request's names plus the wrapper's own map, so one name can
        // show up twice.
        Vector attrNames = new Vector(13 + m_hashRequestAttributes.size());
        for(Enumeration names = super.getAttributeNames(); names.hasMoreElements();) {
           attrNames.add(names.nextElement());
        }
        
        if(m_fAttributesWrapped) {
            attrNames.addAll(m_hashRequestAttributes.keySet());
        }
        
        return(attrNames.elements());
    }
    
     /**
      * Overrides HttpServletRequestWrapper.setAttribute(). When wrapped and accessed by WDK code,
      * non-java/javax attributes are stored in the wrapper's own map -- all other attributes
      * are set on the superclass. A null value removes the attribute.
      *
      * @param name -- the attribute name.
      * @param value -- the attribute value.
      */
    public void setAttribute(String name, Object value) {
        // A null value goes through removeAttribute, which makes the same caller check.
        if (value == null) {
            // convenience of not having to call remove when given
            // a null object.
            removeAttribute(name);
        } else if( (!m_fAttributesWrapped) ||
                    name.startsWith("java.") ||
                    name.startsWith("javax.") ||
                    (!isWDKAccessingRequestAttribute())) {
            // maybe not initialized yet or other
            // attributes are being set so pass through.
            super.setAttribute(name, value);
        } else {
            // WDK is setting the attribute, so track
            // it separately
            m_hashRequestAttributes.put(name, value);
        }
    }
    
    /**
     * Overrides HttpServletRequestWrapper.removeAttribute(). When wrapped and accessed by WDK code,
     * non-java/javax attributes are removed from the wrapper's own map -- all other attributes
     * are removed from the superclass.
     *
     * @param name -- the attribute name.
     */
    public void removeAttribute(String name) {
        if( (!m_fAttributesWrapped) ||
            name.startsWith("java.") ||
            name.startsWith("javax.") ||
            (!isWDKAccessingRequestAttribute())) {
            // attributes aren't wrapped or attribute being removed
            // isn't a WDK attribute so pass through
            super.removeAttribute(name);
        } else {
            // WDK is removing the attribute, so do
            // it from the WDK wrapped list instead
            // of the servlet container.
            m_hashRequestAttributes.remove(name);
        }
    }    
    
    /**
     * unwrap - indicates that the attributes will revert back to the
     * ones set in the super's HttpServletRequest object.
     */
    protected void unwrap() {
        // After unwrapping, every access goes to the wrapped request, and anything stored in the
        // wrapper's own map is dropped.
        m_fAttributesWrapped = false;
        m_hashRequestAttributes.clear();
    }

    /**
     * Determines if WDK kernel code or a JSP page is the caller of the
     * attribute method found in the stack trace.
     * @return <code>boolean</code> --indicating if WDK code or a JSP page is accessing the attribute.
     */
    private boolean isWDKAccessingRequestAttribute() {
        boolean isWDKAccessing = false;

        // The caller is found by scanning a fresh stack trace, which costs time on every attribute
        // access.
        StackTraceElement trace[] = new Throwable().getStackTrace();
        StackTraceElement traceElement = null;
        // start near the end of the list, never reaching the first entry
        // which is this method.
        for(int ii=trace.length-2; ii>0; ii--) {
            StackTraceElement traceEntry = trace[ii];
            if(s_listAttributeMethods.contains(traceEntry.getMethodName())) {
                String className = traceEntry.getClassName();
                try {
                    Class clazz = Class.forName(className);
                    if(ServletRequest.class.isAssignableFrom(clazz) ||
                       PageContext.class.isAssignableFrom(clazz) ||
                       PortletRequest.class.isAssignableFrom(clazz)) {
                        traceElement = trace[ii+1]; // grab the calling element
                        break;
                    }
                } catch (Exception ex) {
                    // ignore classes that cannot be loaded
                }
            }
        }

        if(traceElement != null) {

            // Any class under com.seldevia. counts as WDK code, and this wrapper's own package
            // falls under that.
            if(traceElement.getClassName().startsWith("com.seldevia.")) {
                isWDKAccessing = true;
            } else {
                Class clazz = null;
                try {
                    clazz = Class.forName(traceElement.getClassName());
                } catch (Exception ex) {
                    // ignore classes that cannot be loaded
                }

                if(clazz!=null) {
                    if(JspPage.class.isAssignableFrom(clazz)) {
                        isWDKAccessing = true;
                    }
                } else  if(traceElement.getMethodName().equals("_jspService")) {
                    // not able to load the class but executing a JSP.
                    isWDKAccessing = true;
                }
            }
        }

        return(isWDKAccessing);
    }

    ////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////

    /**
     * m_hashRequestAttributes - attribute collection.
     */
    private HashMap m_hashRequestAttributes = new HashMap();
    private boolean m_fAttributesWrapped = true;

    /**
     * attribute methods of HttpServletRequest and PortletRequest
     */
    private static final String s_strAttributeMethods[] = {
        "getAttribute",
        "getAttributeNames",
        "setAttribute",
        "removeAttribute"
    };
    private static final List s_listAttributeMethods =
        Arrays.asList(s_strAttributeMethods);
}
