package com.seldevia.web.form;

import javax.servlet.jsp.PageContext;

/***
 * No-op implementation of IRequestListener.
 */
public class HttpSessionStateRequestListener implements IRequestListener
{
    /***
     * @see IRequestListener#notifyStart(PageContext)
     */
    public void notifyStart(PageContext pageContext)
    {
    }

    /***
     * @see IRequestListener#notifyFinish(PageContext)
     */
    public void notifyFinish(PageContext pageContext)
    {
    }
}
