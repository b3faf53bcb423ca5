package com.seldevia.web.test.clientevent;

/**
 * Provides the functionality to delete a cookie on the page where the javascript event is invoked.
 */
public class DeleteCookieEvent extends ClientEvent
{
    private String m_name = null;
    private String m_path = null;

    /**
     * Constructor for DeleteCookieEvent.
     */
    public DeleteCookieEvent()
    {
    }

    /**
     * Constructor for DeleteCookieEvent.
     *
     * @param cookieName  Name of cookie to delete.
     * @param cookiePath  Path of cookie to delete.
     */
    public DeleteCookieEvent(String cookieName, String cookiePath)
    {
        m_name = cookieName;
        m_path = cookiePath;
    }

    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();

        // If either the name or the path is missing, as with the no-argument constructor, every
        // cookie is erased instead.
        if ((m_name == null) || (m_path == null))
        {
            buffer.append("eraseAllCookies();");
        }
        else
        {
            // The name and path are inserted unquoted, so they must already be JavaScript
            // expressions such as quoted string literals.
            buffer.append("deleteCookie(").append(m_name).append(",").append(m_path).append(");");
        }

        return buffer.toString();
    }
}
