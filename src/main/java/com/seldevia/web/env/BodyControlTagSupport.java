/*
 * Body tag base class that, in a portal environment, wraps the page context in PageContextWrapper
 * before passing it to the standard tag support.
 */
package com.seldevia.web.env;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BodyControlTagSupport extends BodyTagSupport
{  
    public void setPageContext(PageContext pgContext) 
    {
        if( EnvironmentService.getEnvironment().isPortalEnvironment() )
            pgContext = new PageContextWrapper( pgContext );
            
        super.setPageContext(pgContext);
    }    
    
};
