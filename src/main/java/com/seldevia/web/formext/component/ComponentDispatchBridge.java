/*
 * Before dispatch, copies a component definition's values onto the current HTTP request as
 * attributes, so the form layer can find the form class, NLS class, start page, config base,
 * context and component name.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.Context;

import javax.servlet.http.HttpServletRequest;

public class ComponentDispatchBridge extends URLDispatchBridge
    implements ComponentConstants
{

    public ComponentDispatchBridge(ComponentDef componentDef, DispatchContext dispatchContext)
    {
        super(componentDef, dispatchContext);
    }

    protected void setDispatchContext(ComponentDef componentDef, DispatchContext dispatchContext)
    {
        // The implementation class is required; a missing or empty value is reported through
        // `throwNoSuchElementError`.
        String prop1Value = componentDef.getImplClass();
        if(prop1Value == null || prop1Value.length() == 0)
            throwNoSuchElementError("Implementation Class");
        String prop2Value = componentDef.getNlsClass();
        String strStartPage = componentDef.getStartPageName();
        String strConfigBase = componentDef.getConfigBase();
        Context componentContext = componentDef.getContext();
        HttpServletRequest request = dispatchContext.getRequest();
        request.setAttribute("__dmfFormClass", prop1Value);
        // The NLS class and start page are set only when non-empty; the config base, context and
        // name are always set.
        if(prop2Value != null && prop2Value.length() > 0)
            request.setAttribute("__dmfNlsClass", prop2Value);
        if(strStartPage != null && strStartPage.length() > 0)
            request.setAttribute("__dmfStartPage", strStartPage);
        request.setAttribute("com.seldevia.web.formext.CONFIG_BASE", strConfigBase);
        request.setAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT", componentContext);
        request.setAttribute("com.seldevia.web.formext.COMPONENT_NAME", componentDef.getComponentName());
        if(Trace.COMPONENT)
            Trace.println("Component: Form Impl Class = " + prop1Value);
        if(Trace.COMPONENT)
            Trace.println("Component: Form NLS Bundle = " + prop2Value);
    }
}
