package com.seldevia.webcomponent.library.search;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.IComponentNavigationHook;
import com.seldevia.web.formext.config.Context;

/**
 * This wrapper ensures the search context will be reseted based on the component navigation while the query context variable (eg. queryId) will be kept as the same.
 *
 */
class SearchNavigationHookWrapper implements IComponentNavigationHook
{
    /**
     * May be null. In that case every callback returns false after doing any wrapper-specific
     * work.
     */
    private IComponentNavigationHook m_componentNavigationHook;

    public SearchNavigationHookWrapper(IComponentNavigationHook componentNavigationHook)
    {
        m_componentNavigationHook = componentNavigationHook;
    }

    /*
     * @see com.seldevia.web.formext.component.IComponentNavigationHook#onSetComponentJump(com.seldevia.web.formext.component.Component, java.lang.String, java.lang.String, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context)
     */
    public boolean onSetComponentJump(Component base, String page, String label, ArgumentList args, Context context)
    {
        // If the component jump would cause an exit to the search results, fire an event
        // that the search component will handle to reset the search context variable.
        // The switch is determined by checking to see if the target component is the search component or not.
        if (!page.equals(base.getId()))
            base.setClientEvent("onSearchContextExit", new ArgumentList());

        // The exit event fires before delegating, so it is raised even without a wrapped hook. It
        // fires only when the target page differs from the current component id.
        if (m_componentNavigationHook == null)
            return false;

        return m_componentNavigationHook.onSetComponentJump(base, page, label, args, context);
    }
    
    /**
     * Nested, page, return and return-jump navigation fire no exit event; they only delegate.
     */
    public boolean onSetComponentNested(
        Component base,
        String page,
        String label,
        ArgumentList args,
        Context context,
        IReturnListener listener)
    {
        if (m_componentNavigationHook == null)
            return false;

        
        return m_componentNavigationHook.onSetComponentNested(base, page, label, args, context, listener);
    }
    
    public boolean onSetComponentPage(Component base, String page)
    {
        if (m_componentNavigationHook == null)
            return false;

        return m_componentNavigationHook.onSetComponentPage(base, page);
    }
    
    public boolean onSetComponentReturn(Component base)
    {
        if (m_componentNavigationHook == null)
            return false;


        return m_componentNavigationHook.onSetComponentReturn(base);
    }

    public boolean onSetComponentReturnJump(Component base, String page, String label, ArgumentList args, Context context)
    {
        if (m_componentNavigationHook == null)
            return false;

        return m_componentNavigationHook.onSetComponentReturnJump(base, page, label, args, context);
    }
}
