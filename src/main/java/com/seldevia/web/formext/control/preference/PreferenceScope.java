/*
 * A drop-down control whose options are preference scopes, with each option's value being the
 * scope's description, and which also loads and caches the configuration elements that hold
 * preference definitions for the selected scope. getScope maps the current selection back to a
 * scope object through getScopeByDescription, which searches the environment's preference
 * contract. The first call to any preference accessor runs readPreferencesTag once. The component
 * id and context must therefore be set before that call. The scope selected at that moment decides
 * whether the component's own config or the user-level preferences component is read.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class PreferenceScope extends DropDownList
{
    public String[] getEventNames()
    {
        // Adds onSelect to the events the drop-down already declares, so a page can bind a handler
        // that runs when the scope changes.
        return Util.concatarray(super.getEventNames(), new String[] {
                                    "onSelect"
                                });
    }

    public PreferenceScope()
    {
        m_strComponentId = null;
        m_context = null;
        m_defaultScope = null;
        m_hasReadPreferencesTag = false;
        m_elemPreferences = null;
        m_elemComponent = null;
        m_strPrimaryElementScope = null;
        // Same value as DEFAULT_USER_LEVEL_PREFS_COMPONENT; every scope other than portlet reads
        // its preferences from the component with this id.
        m_strUserLevelPrefsComponent = "general_preferences";
    }

    public void setComponentId(String strId)
    {
        m_strComponentId = strId;
    }

    public String getComponentId()
    {
        return m_strComponentId;
    }

    public void setContext(Context cxt)
    {
        m_context = cxt;
    }

    public Context getContext()
    {
        return m_context;
    }

    public void setDefaultScope(EnvironmentConfigScope scope)
    {
        m_defaultScope = scope;
    }

    public EnvironmentConfigScope getDefaultScope()
    {
        return m_defaultScope;
    }

    public void setUserLevelPrefsComponent(String strUserPrefs)
    {
        m_strUserLevelPrefsComponent = strUserPrefs;
    }

    public String getUserLevelPrefsComponent()
    {
        return m_strUserLevelPrefsComponent;
    }

    public EnvironmentConfigScope getScope()
    {
        // Maps the selected option value, which is a scope description, to its scope object; gives
        // null when nothing is selected or no scope matches.
        return getScopeByDescription(getValue());
    }

    public Iterator getDefaultScopes()
    {
        Iterator iter = EnvironmentService.getEnvironment().getPreferenceContract().getPreferenceScopes().iterator();
        return iter;
    }

    /**
     * Runs the one-time config read first, then returns the first preference child whose id
     * attribute equals id, or null when no preferences element was found or no child matches.
     */
    public IConfigElement getPreference(String id)
    {
        IConfigElement pref = null;
        readPreferencesTag();
        if(m_elemPreferences != null)
        {
            Iterator iterPrefs = m_elemPreferences.getChildElements("preference");
            do
            {
                if(!iterPrefs.hasNext())
                    break;
                IConfigElement prefTemp = (IConfigElement)iterPrefs.next();
                if(prefTemp.getAttributeValue("id").equals(id))
                {
                    pref = prefTemp;
                    break;
                }
            } while(true);
        }
        return pref;
    }

    public IConfigElement getPreferencesElement()
    {
        readPreferencesTag();
        return m_elemPreferences;
    }

    public IConfigElement getComponentElement()
    {
        readPreferencesTag();
        return m_elemComponent;
    }

    public String getPrimaryElementScope()
    {
        readPreferencesTag();
        return m_strPrimaryElementScope;
    }

    /**
     * Linear search over the environment's scopes in iteration order; the first scope with a
     * non-null description equal to the argument wins, and a null argument matches nothing, so the
     * result is null.
     */
    public EnvironmentConfigScope getScopeByDescription(String strScopeValue)
    {
        EnvironmentConfigScope scope = null;
        Iterator iter = getDefaultScopes();
        do
        {
            if(!iter.hasNext())
                break;
            EnvironmentConfigScope scopeTemp = (EnvironmentConfigScope)iter.next();
            if(scopeTemp.getDescription() != null && scopeTemp.getDescription().equals(strScopeValue))
            {
                scope = scopeTemp;
                break;
            }
        } while(true);
        return scope;
    }

    /**
     * The flag is set before anything else, so the lookups run at most once per instance, and
     * later changes to the selection, component id or context are not picked up.
     */
    private void readPreferencesTag()
    {
        if(m_hasReadPreferencesTag)
            return;
        m_hasReadPreferencesTag = true;
        // A missing or empty component id, or a missing context, raises a localized error from
        // m_resourceBundle.
        if(getComponentId() == null || getComponentId().length() < 1)
            throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_COMPONENTID_ERROR", LocaleService.getLocale()));
        if(m_context == null)
            throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_CONTEXT_ERROR", LocaleService.getLocale()));
        // Portlet scope reads the component's own config, e.g. component[id=c1] and
        // component[id=c1].preferences for id c1; the primary element scope is derived only when
        // the preferences element exists.
        if(getScope() == EnvironmentConfigScope.PORTLET)
        {
            m_elemComponent = ConfigService.getConfigLookup().lookupElement("component[id=" + getComponentId() + "]", m_context);
            m_elemPreferences = ConfigService.getConfigLookup().lookupElement("component[id=" + getComponentId() + "].preferences", m_context);
            if(m_elemPreferences != null)
            {
                IConfigElement elemComponent = ConfigService.getConfigLookup().lookupElement("component[id=" + getComponentId() + "]", m_context);
                m_strPrimaryElementScope = ConfigService.getPrimaryElementScopeEx(elemComponent);
            }
        } else
        {
            // Any other scope, including a null selection, reads the user-level preferences
            // component instead and leaves the primary element scope null.
            m_elemComponent = ConfigService.getConfigLookup().lookupElement("component[id=" + getUserLevelPrefsComponent() + "]", m_context);
            m_elemPreferences = ConfigService.getConfigLookup().lookupElement("component[id=" + getUserLevelPrefsComponent() + "].preferences", m_context);
        }
    }

    private String m_strComponentId;
    private Context m_context;
    private EnvironmentConfigScope m_defaultScope;
    /**
     * Becomes true once readPreferencesTag has started; it guards the three cached values below.
     */
    private boolean m_hasReadPreferencesTag;
    private IConfigElement m_elemPreferences;
    private IConfigElement m_elemComponent;
    /**
     * Stays null unless the scope is portlet and a preferences element was found.
     */
    private String m_strPrimaryElementScope;
    private String m_strUserLevelPrefsComponent;
    public static final String EVENT_ONSELECT = "onSelect";
    public static final String PROPERTY_PREFERENCE = "prf";
    public static final String DDL_SCOPE = "ddlScopeDropDownList";
    public static final String DEFAULT_USER_LEVEL_PREFS_COMPONENT = "general_preferences";
    /**
     * Shared bundle for the localized error messages raised here and in PreferenceScopeTag.
     */
    public static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.preference.PreferenceScopeNlsProp");
    public static final String MSG_PREFS_ERROR = "MSG_PREFS_ERROR";
    public static final String MSG_COMPONENTID_ERROR = "MSG_COMPONENTID_ERROR";
    public static final String MSG_CONTEXT_ERROR = "MSG_CONTEXT_ERROR";
    public static final String MSG_SCOPE_ALREADY_EXISTS = "MSG_SCOPE_ALREADY_EXISTS";
    public static final String MSG_SCOPE_ERROR = "MSG_SCOPE_ERROR";
    public static final String PREF_NLS = "nlsbundle";
    public static final String PREF_PREFERENCE = "preference";
    public static final String USER_LEVEL = "_user_level_";

}
