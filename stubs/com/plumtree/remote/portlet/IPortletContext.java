// Stand-in for the portal server's remote portlet API: the context a portal request carries (supplied by the portal at run time).
package com.plumtree.remote.portlet;

/**
 * The portlet context of a request: access to the portal's request and response.
 */
public interface IPortletContext
{
    public IPortletRequest getRequest();

    public IPortletResponse getResponse();
}
