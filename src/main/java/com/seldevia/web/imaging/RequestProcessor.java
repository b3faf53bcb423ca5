package com.seldevia.web.imaging;

import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.control.imaging.IvfConfigHelper;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processes requests from the client. There is only one instance of
 * this object, retrieved via getInstance; it dispatches each request to
 * a handler chosen by the request type.
 *
 */
public class RequestProcessor implements Serializable
{
    /** Map of request handlers. */
    private Map m_handlers = new Hashtable();

    /** Instance of itself. */
    private static RequestProcessor s_Instance = null;

    /**
     * Constructor.
     */
    private RequestProcessor()
    {
    }

    /**
     * Returns the instance of the object.
     *
     * @return RequestProcessor instance
     */
    public static synchronized RequestProcessor getInstance()
    {
        // Lazy creation is guarded by the synchronized method, so only one instance is ever built.
        if (s_Instance == null)
        {
            s_Instance = new RequestProcessor();
        }
        return s_Instance;
    }

    /**
     * Processes a request.
     *
     * @param request http servlet request object
     * @param response http servlet response object
     * @throws ImagingException
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ImagingException
    {
        // A missing type parameter falls back to the document handler.
        String type = request.getParameter(RequestParamNames.PARAM_TYPE);
        // Called only for its side effect of making sure the config helper singleton exists before
        // a handler runs.
        IvfConfigHelper.getInstance();
        if (type == null)
        {
            type = RequestParamNames.TYPE_VALUE_DOC;
        }
        try
        {
            // A NullPointerException from handler lookup or from the handler itself is logged and
            // rethrown as an ImagingException, so callers only see that checked type.
            BaseHandler handler = getHandler(type);
            handler.processRequest(request, response);
        }
        catch (NullPointerException npe)
        {
            Trace.error(this, "RequestProcessor for type " + type, npe);
            throw new ImagingException(npe);
        }
    }

    /**
     * Adds a handler to the request map.
     *
     * @param requestType the request type
     * @param requestHandler the handler to be placed in the map
     */
    private void addHandler(String requestType, BaseHandler requestHandler)
    {
        m_handlers.put(requestType, requestHandler);
    }

    /**
     * Gets a request handler.  This method instantiates a request handler of
     * the passed-on type, then adds it to the handler map if it is not already
     * in there.
     *
     * @param requestType the request type
     *
     * @return the request handler
     * @throws ImagingException
     */
    private BaseHandler getHandler(String requestType) throws ImagingException
    {
        try
        {
            // The cache key is the type as given, but the class lookup uses it lowercased, so
            // "Page" and "page" get separate cached handlers of the same class.
            BaseHandler handler = (BaseHandler)m_handlers.get(requestType);
            if (handler == null)
            {
                // The handler class name comes from BaseHandler for the lowercased type and must
                // have an accessible no-argument constructor.
                handler = (BaseHandler) Class.forName(
                    BaseHandler.getHandlerClass(requestType.toLowerCase())).newInstance();
                // The handler map is a Hashtable, so each put is synchronized, but two first
                // requests of one type can each build a handler; the later put wins.
                addHandler(requestType, handler);
            }
            return handler;
        }
        catch (ClassNotFoundException cnfe)
        {
            Trace.error(this, "Class not found for Request Handler for " + requestType, cnfe);
            throw new ImagingException(cnfe);
        }
        catch (IllegalAccessException iae)
        {
            Trace.error(this, "Illegal access exception for Request Handler for " + requestType, iae);
            throw new ImagingException(iae);
        }
        catch (InstantiationException ie)
        {
            // InstantiationException is thrown for abstract classes or interfaces, not only for
            // missing classes.
            Trace.error(this, "Class not found for Request Handler for " + requestType, ie);
            throw new ImagingException(ie);
        }
    }
}
