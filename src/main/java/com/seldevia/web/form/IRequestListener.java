/*
 * Two callbacks, each given the JSP page context of a request.
 */
package com.seldevia.web.form;

import javax.servlet.jsp.PageContext;

public interface IRequestListener {
    void notifyStart(PageContext pageContext);
    void notifyFinish (PageContext pageContext);
}
