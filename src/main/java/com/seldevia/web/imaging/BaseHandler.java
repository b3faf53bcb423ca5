package com.seldevia.web.imaging;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the handlers of the imaging requests. RequestProcessor picks the
 * handler by the request type (parameter <code>type</code>): the handler of
 * type "document" is the class DocumentHandler of this package, and so on for
 * each type (first letter in upper case, followed by "Handler").
 */
public abstract class BaseHandler
{
    /**
     * Handles one request.
     *
     * @param request http servlet request object
     * @param response http servlet response object
     * @throws ImagingException
     */
    public abstract void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ImagingException;

    /**
     * Returns the name of the handler class for a request type.
     *
     * @param requestType the type, e.g. "document"
     * @return the fully qualified class name, e.g. com.seldevia.web.imaging.DocumentHandler
     */
    public static String getHandlerClass(String requestType)
    {
        // The package prefix is taken from this class's own name, so handlers must sit in this
        // package.
        StringBuffer className = new StringBuffer(BaseHandler.class.getName());
        className.setLength(className.length() - "BaseHandler".length());
        // Only the first letter is upper-cased: "docPage" gives DocPageHandler. An empty type
        // gives "Handler" alone, and a null type throws NullPointerException.
        if (requestType.length() > 0)
        {
            className.append(Character.toUpperCase(requestType.charAt(0)));
            className.append(requestType.substring(1));
        }
        className.append("Handler");
        return className.toString();
    }
}
