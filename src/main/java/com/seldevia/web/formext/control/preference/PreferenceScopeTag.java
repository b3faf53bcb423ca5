/*
 * JSP tag that creates and configures a PreferenceScope control and renders it as a drop-down of
 * preference scopes. Tag attributes are held in fields until setControlProperties copies them onto
 * the control. At render end the tag either checks options written in the page against the
 * environment's known scopes, or fills the list from those scopes and selects the default.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.config.Context;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class PreferenceScopeTag extends DropDownListTag
{

    public PreferenceScopeTag()
    {
        m_strComponentId = null;
        m_strContext = null;
        m_strValue = null;
        m_strUserLevelPrefsComponent = null;
        // Portlet is the default scope unless the defaultscope attribute names another; release()
        // leaves this field as it is.
        m_strDefaultScope = EnvironmentConfigScope.PORTLET.getDescription();
    }

    public void release()
    {
        super.release();
        m_strComponentId = null;
        m_strContext = null;
        m_strValue = null;
        m_strUserLevelPrefsComponent = null;
    }

    public void setComponentid(String string)
    {
        m_strComponentId = string;
    }

    public void setDefaultscope(String string)
    {
        m_strDefaultScope = string;
    }

    public void setContext(String string)
    {
        m_strContext = string;
    }

    public void setValue(String string)
    {
        m_strValue = string;
    }

    public void setUserlevelprefscomponent(String string)
    {
        m_strUserLevelPrefsComponent = string;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.preference.PreferenceScope.class;
    }

    protected boolean isNlsidHandlerClass(Class classHandler)
    {
        return classHandler.equals(com.seldevia.web.formext.control.preference.PreferenceScopeTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class classHandler)
    {
        return classHandler.equals(com.seldevia.web.formext.control.preference.PreferenceScopeTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        PreferenceScope scope = (PreferenceScope)control;
        if(m_strContext != null)
            scope.setContext(Context.deserialize(m_strContext));
        if(m_strUserLevelPrefsComponent != null)
            scope.setUserLevelPrefsComponent(m_strUserLevelPrefsComponent);
        // The value attribute takes precedence over componentid as the control's component id.
        if(m_strValue != null)
            scope.setComponentId(m_strValue);
        else
        if(m_strComponentId != null)
            scope.setComponentId(m_strComponentId);
        // The description is resolved against the environment's scopes; a description that matches
        // none stores a null default scope.
        if(m_strDefaultScope != null)
        {
            EnvironmentConfigScope defaultScope = scope.getScopeByDescription(m_strDefaultScope);
            scope.setDefaultScope(defaultScope);
        }
    }

    protected void renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
        PreferenceScope scope = (PreferenceScope)getControl();
        // Options declared in the page are kept, but each value must be a known scope description;
        // otherwise rendering stops with MSG_SCOPE_ERROR, naming the value and this control.
        if(scope.getOptions().size() > 0)
        {
            for(Iterator iterator = scope.getOptions().iterator(); iterator.hasNext();)
            {
                Option option = (Option)iterator.next();
                EnvironmentConfigScope scopeTemp = scope.getScopeByDescription(option.getValue());
                if(scopeTemp == null)
                    throw new WrapperRuntimeException(PreferenceScope.m_resourceBundle.getString("MSG_SCOPE_ERROR", new String[] {
                        option.getValue(), getName()
                    }, LocaleService.getLocale()));
            }

        } else
        {
            // With no declared options, one option is added per environment scope. Its label is
            // the display name, or the description if that is null, and its value is the
            // description, so getScope can map the selection back.
            for(Iterator iter = scope.getDefaultScopes(); iter.hasNext();)
            {
                EnvironmentConfigScope scopeTemp = (EnvironmentConfigScope)iter.next();
                Option option = new Option();
                if(scopeTemp.getDisplayName() != null)
                    option.setLabel(scopeTemp.getDisplayName());
                else
                    option.setLabel(scopeTemp.getDescription());
                option.setValue(scopeTemp.getDescription());
                scope.addOption(option);
            }

            // Preselects the default scope; this runs before super.renderEnd so the generated
            // options and the selection appear in the output.
            scope.setValue(scope.getDefaultScope().getDescription());
        }
        super.renderEnd(writer);
    }

    private String m_strComponentId;
    private String m_strContext;
    private String m_strValue;
    private String m_strUserLevelPrefsComponent;
    private String m_strDefaultScope;
}
