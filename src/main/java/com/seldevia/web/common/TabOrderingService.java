/*
 * Adjusts tab index values at render time so that controls inside an included component keep
 * numbering after the controls rendered before them in the same request. A lazily created instance
 * reads an enabled flag from the application configuration, re-reads it after each refresh, and
 * reports it through isTabOrderingEnabled. getResolvedTabIndexForRendering keeps its running state
 * in two request-scope page attributes: the last tab index it returned, and whether any included
 * component control has been rendered yet.
 */
package com.seldevia.web.common;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;

import javax.servlet.jsp.PageContext;

/** 
 * This service is for reading the "tab ordering" information
 * from the application.xml. 
 * 
 */
public class TabOrderingService implements IConfigRefreshListener
{
    private boolean m_bTabOrderingEnabled = true;
    private static TabOrderingService s_instance = null;
    private static final String APPLICATION_TABORDERING_ENABLED = "application.tab_ordering.enabled";
    /**
     * Request attribute holding the most recently returned positive tab index.
     */
    private static final String LAST_RENDERED_TABINDEX = "LAST_RENDERED_TABINDEX";
    /**
     * Request attribute set to TRUE once a control inside an included component is rendered; after
     * that, every positive index in the request is offset.
     */
    private static final String TABINDEX_RENDERED_IN_COMPONENT = "TABINDEX_RENDERED_IN_COMPONENT";
    
    private TabOrderingService()
    {
        initialize();
        ConfigService.addRefreshListener(this);
    }
    
    private void initialize()
    {
        IConfigLookup config = ConfigService.getConfigLookup();
        Boolean bTabOrderingEnabled = config.lookupBoolean(APPLICATION_TABORDERING_ENABLED, Context.getApplicationContext());
        // A missing setting means enabled.
        m_bTabOrderingEnabled = (bTabOrderingEnabled != null) ? bTabOrderingEnabled.booleanValue() : true;
    }

    public static synchronized TabOrderingService getInstance()
    {
        if (s_instance == null)
             s_instance = new TabOrderingService();
        return s_instance;
    }

    public boolean isTabOrderingEnabled()
    {
        return m_bTabOrderingEnabled;
    }

    /**
     * If the parent form is a component, check if any of the controls have 
     * been rendered inside a component include. If that's the case then we need
     * to keep adding up the tabindex values.
     * @param controlTag the tag of the control being rendered
     * @return the resolved tab index
     */
    public int getResolvedTabIndexForRendering(ControlTag controlTag)
    {
        int nTabIndex = controlTag.getTabIndex();

        // Zero or negative indexes are returned unchanged and leave the running total as it was.
        if (nTabIndex <= 0)
            return nTabIndex;
        
        Control control = (Control)controlTag.getControl();
        Form form = ((Form)control.getForm());
        
        if (!form.isTabIndexResolvingEnabled())
            return nTabIndex;
        
        PageContext pageContext = ((Form)control.getForm()).getPageContext();

        Integer nLastRenderedTabIndex =
            (Integer)pageContext.getAttribute(LAST_RENDERED_TABINDEX,
                                              PageContext.REQUEST_SCOPE);

        // The first positive index in a request starts from an offset of zero.
        if (nLastRenderedTabIndex == null)
             nLastRenderedTabIndex = 0;

        boolean bIsInComponentInclude = isInComponentInclude(control);

        // Traced through one request: outer controls 1 and 2 stay 1 and 2; an included control
        // with 1 becomes 1+2=3; the next included one with 2 becomes 2+3=5; a later outer control
        // with 3 becomes 3+5=8, because the flag is now set.
        if (bIsInComponentInclude)
        {
            nTabIndex += nLastRenderedTabIndex.intValue();
            pageContext.setAttribute(TABINDEX_RENDERED_IN_COMPONENT,
                                     Boolean.TRUE,
                                     PageContext.REQUEST_SCOPE);
        }
        else if (Boolean.TRUE.equals(pageContext.getAttribute(TABINDEX_RENDERED_IN_COMPONENT, 
                                                              PageContext.REQUEST_SCOPE)))
        {
            nTabIndex += nLastRenderedTabIndex.intValue();
        }

        // Every positive resolved index, offset or not, becomes the base for the next one.
        pageContext.setAttribute(LAST_RENDERED_TABINDEX,
                                 Integer.valueOf(nTabIndex),
                                 PageContext.REQUEST_SCOPE);

        return nTabIndex;
    }

    private boolean isInComponentInclude(Control control)
    {
        Form form = (Form)control.getForm();
        if (!(form instanceof Component))
            return false;
        
        // A component counts as included only when it has an enclosing form.
        return (form.getForm() != null);
    }
    
    /**
     * Re-reads the flag on the existing instance under the class lock that getInstance also holds.
     */
    public void onPostRefresh()
    {
        synchronized (TabOrderingService.class)
        {
            s_instance.initialize();
        }
    }
}
