/*
 * Edits the preferences one component defines for a chosen scope, as a portlet edit page. onInit
 * points the scope drop-down at the target component, taken from request parameters or else from
 * the calling form. Preference names are read lazily from the "preference" children of that
 * control's preferences element and checked for missing and repeated ids. Commit validates every
 * matching Preference control, saves each one and switches the portlet to view mode; cancel only
 * switches the mode. onClickPortalPrefs opens a nested portal preferences component for the same
 * component id and context.
 */
package com.seldevia.webcomponent.environment.preferences.portal.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceScope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletResponse;

public class ComponentPreferences extends Component implements IReturnListener {
    public static final String CONTROL_PREFERENCE = "preference";
    public static final String CONTROL_SCOPE = "ddlScope";
    public static final String ATTR_PREFNAME = "preferencename";
    public static final String PARAM_PREF_COMPONENTID = "componentid";
    public static final String PARAM_PREF_CONTEXT = "context";
    /**
     * Ids of the preference elements in configuration order; null until getPrefNames first reads
     * them, then reused.
     */
    private ArrayList m_arrPrefNames = null;
    private String m_strComponentId = null;
    private String m_strContext = null;
    private static final String ATTR_ID = "id";
    private static final String MSG_MISSING_ID = "MSG_MISSING_ID";
    private static final String MSG_NONUNIQUE_ID = "MSG_NONUNIQUE_ID";
    private static final String PREF_PREFERENCE = "preference";
    private static final String ARG_COMPONENT_ID = "componentid";
    private static final String ARG_CONTEXT = "context";
    private static final String ARG_COMPONENT = "component";
    private static final String VAL_COMPONENT = "general_preferences";

    public ComponentPreferences()
    {
    }

    @Override
	public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // Kept from the arguments so onClickPortalPrefs can pass them on unchanged to the nested
        // component.
        m_strComponentId = arglist.get("componentid");
        m_strContext = arglist.get("context");
        PreferenceScope scopeDropDown = getScopeDropDownList();
        String serializedContext = getPageContext().getRequest().getParameter("context");
        String componentId = getPageContext().getRequest().getParameter("componentid");
        // The component id must be non-empty and the context given (a context without values of its
        // own serializes empty); otherwise the scope list falls back to the caller component's
        // context and id.
        if(componentId != null && componentId.length() > 0 && serializedContext != null)
        {
            scopeDropDown.setContext(Context.deserialize(serializedContext));
            scopeDropDown.setComponentId(componentId);
        } else
        {
            Component comp = (Component)getCallerForm();
            scopeDropDown.setContext(comp.getContext());
            scopeDropDown.setComponentId(comp.getComponentId());
        }
    }

    @Override
	public boolean onCommitChanges()
    {
        // An invalid selection stops the commit before anything is written and leaves the portlet
        // mode as it is.
        if(!validatePreferences()) {
			return false;
		}
        writePreferences();
        setViewMode();
        return true;
    }

    @Override
	public boolean onCancelChanges()
    {
        setViewMode();
        return true;
    }

    private void setViewMode()
    {
        PortletResponse pr = (PortletResponse)getPageContext().getRequest().getAttribute("com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse");
        // When the request attribute is missing or is not an ActionResponse, the mode is left
        // unchanged; a PortletModeException is ignored, so commit and cancel still return true.
        if(pr != null && (pr instanceof ActionResponse))
            try
            {
                ((ActionResponse)pr).setPortletMode(PortletMode.VIEW);
            }
            catch(PortletModeException e) { }
    }

    private PreferenceScope getScopeDropDownList()
    {
        return (PreferenceScope)getControl("ddlScope", PreferenceScope.class);
    }

    public EnvironmentConfigScope getScope()
    {
        return getScopeDropDownList().getScope();
    }

    public ArrayList getPrefNames()
    {
        if(m_arrPrefNames == null) {
			readPreferences();
		}
        return m_arrPrefNames;
    }

    /**
     * Returns flag if a preference type should be hidden from this form. The default
     * implementation searches for a "display_hint" child element for the specified
     * preferences.
     * 
     * @see Preference
     */
    public boolean isHiddenType(String name)
    {
        boolean bResult = false;
        IConfigElement elem = getScopeDropDownList().getPreference(name);
        IConfigElement childElem = null;
        if(elem != null)
            childElem = elem.getChildElement("display_hint");
        String strVal = null;
        if(childElem != null)
            strVal = childElem.getValue();
        // A missing preference element, a missing display_hint child or any value other than
        // exactly "hidden" gives false.
        if(strVal != null && strVal.equals("hidden"))
            bResult = true;
        return bResult;
    }

    public void onClickPortalPrefs(Link link, ArgumentList args)
    {
        args.add("componentid", m_strComponentId);
        args.add("context", m_strContext);
        args.add("component", "general_preferences");
        // This form is the return listener, but onReturn does nothing with the result.
        setComponentNested("portal_preferences", args, getContext(), this);
    }

    @Override
	public void onReturn(Form form, Map map)
    {
    }

    protected void readPreferences()
    {
        IConfigElement prefsElement = getScopeDropDownList().getPreferencesElement();
        m_arrPrefNames = new ArrayList();
        if(prefsElement != null)
        {
            // Only children named "preference" become names, and each must carry an id; otherwise
            // a runtime error naming the component is thrown.
            for(Iterator children = prefsElement.getChildElements("preference"); children.hasNext();)
            {
                IConfigElement child = (IConfigElement)children.next();
                String id = child.getAttributeValue("id");
                if(id != null) {
					m_arrPrefNames.add(id);
				} else {
					throw new WrapperRuntimeException(getString("MSG_MISSING_ID", new String[] {
                        getScopeDropDownList().getComponentId()
                    }));
				}
            }

            // Duplicates are checked against the ids of all child elements, not only "preference"
            // ones, so an id shared with any sibling also fails.
            ArrayList arrPrefIds = getIdsOfConfigElements(prefsElement.getChildElements());
            for(Iterator it = m_arrPrefNames.iterator(); it.hasNext();)
            {
                String id = (String)it.next();
                // An id that occurs more than once has different first and last positions: for ids
                // [a, b, a], indexOf("a") is 0 and lastIndexOf("a") is 2, so the error is thrown.
                if(arrPrefIds.lastIndexOf(id) > arrPrefIds.indexOf(id))
                    throw new WrapperRuntimeException(getString("MSG_NONUNIQUE_ID", new String[] {
                        id, getScopeDropDownList().getComponentId()
                    }));
            }

        }
    }

    protected void writePreferences()
    {
        for(Iterator it = getPrefNames().iterator(); it.hasNext();)
        {
            String strName = (String)it.next();
            // The control name comes from Preference.getControlName with the "_preference" suffix,
            // the same name validatePreferences looks up.
            Preference pref = (Preference)getControl(Preference.getControlName(strName, "_preference"), Preference.class);
            pref.savePreference();
        }

    }

    private ArrayList getIdsOfConfigElements(Iterator children)
    {
        ArrayList idList = new ArrayList();
        // A child without an id attribute adds a null entry to the list.
        for(; children.hasNext(); idList.add(((IConfigElement)children.next()).getAttributeValue("id")));
        return idList;
    }

    private boolean validatePreferences()
    {
        boolean isValid = true;
        for(Iterator it = getPrefNames().iterator(); it.hasNext();)
        {
            String name = (String)it.next();
            Preference pref = (Preference)getControl(Preference.getControlName(name, "_preference"), Preference.class);
            // The loop does not stop at the first invalid preference, so isSelectionValid is
            // called on every control.
            if(!pref.isSelectionValid())
                isValid = false;
        }

        return isValid;
    }
}
