/*
 * Collects one format preference in a dialog: object type, primary format, optional preferred
 * rendition format, and the view and edit applications. In editing mode, onInit pre-fills the
 * controls from the caller's original values through initControlsForEditing; otherwise it defers
 * to the superclass's initialisation. onCommitChanges reads the dropdowns and the inline-viewer
 * radio and turns them into named return values. A header-label choice becomes the system default
 * application. In editing mode it also returns the key of the original entry so the receiver can
 * replace that entry.
 */
package com.seldevia.webcomponent.environment.preferences.format;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;

import java.util.HashMap;

public class FormatPrefAttributesSelector extends FormatPreferences
{
    //static strings
    public static final String FORMAT_PREF_KEY_TO_EDIT_RET_VALUE_ARG_NAME = "formatPrefKeyToEditArgName";
    public static final String TYPE_RET_VALUE_ARG_NAME = "typeArgName";
    public static final String PRIMARY_FORMAT_RET_VALUE_ARG_NAME = "primaryFormatArgName";
    public static final String PREFERRED_RENDITION_FORMAT_RET_VALUE_ARG_NAME = "prefRenditionArgName";
    public static final String VIEW_APP_RET_VALUE_ARG_NAME = "viewAppArgName";
    public static final String EDIT_APP_RET_VALUE_ARG_NAME = "editAppArgName";
    public static final String EDITING_PARAM_NAME = "isEditing";

    // members
    private boolean m_bIsEditing = false;
    /**
     * Original values passed in by the caller; in editing mode they are shown in the controls, and
     * the original type and primary format later rebuild the key of the entry being edited.
     */
    private String  m_origType = null;
    private String  m_origPrimaryFormat = null;
    private String  m_origPreferredRenditionFormat = null;
    private String  m_origViewApp = null;
    private String  m_origEditApp = null;

    //methods
    public void onInit(ArgumentList arguments)
    {
        // Argument names match the CTRL_ARG_NAME_* constants of FormatPreferencesSummary; any
        // missing argument leaves its field null.
        m_origType = arguments.get("type");
        m_origPrimaryFormat = arguments.get("primaryFormat");
        m_origPreferredRenditionFormat = arguments.get("preferredRenditionFormat");
        m_origViewApp = arguments.get("viewApp");
        m_origEditApp = arguments.get("editApp");
        String strIsEditing = arguments.get(EDITING_PARAM_NAME);
        // Editing mode starts only when the argument equals "true", ignoring case; a missing
        // argument or any other value keeps the add mode.
        if ((strIsEditing != null) && (strIsEditing.equalsIgnoreCase("true")))
            m_bIsEditing = true;
        
        // In editing mode the superclass onInit is not called; initControlsForEditing does the
        // control set-up instead.
        if (m_bIsEditing)
            initControlsForEditing();
        else
            super.onInit(arguments);
    }

    public boolean onCommitChanges() 
    {
        DropDownList ddl = (DropDownList)getControl("ddlObjectTypes", DropDownList.class);
        DropDownList ddlRend = (DropDownList)getControl("ddlFormatRendition", DropDownList.class);
        DropDownList ddlPrimary = (DropDownList)getControl("ddlFormatPrimary", DropDownList.class);
        DropDownList ddlViewApp = (DropDownList)getControl("ddlAppsView", DropDownList.class);
        DropDownList ddlEditApp = (DropDownList)getControl("ddlAppsEdit", DropDownList.class);
        Radio radioYes = (Radio)getControl("radioYes", Radio.class);

        String type          = ddl.getValue();
        String primaryFormat = ddlPrimary.getValue();
        String renditionFormat = ddlRend.getValue();
        String viewApp = ddlViewApp.getValue();
        String editApp = ddlEditApp.getValue();
        
        setReturnValue(TYPE_RET_VALUE_ARG_NAME, type);
        setReturnValue(PRIMARY_FORMAT_RET_VALUE_ARG_NAME, primaryFormat);
        // When the rendition dropdown still shows the format header label, no preferred-rendition
        // return value is set, so the receiver reads null for it.
        if (!renditionFormat.equals(getFormatHeaderLabel()))
            setReturnValue(PREFERRED_RENDITION_FORMAT_RET_VALUE_ARG_NAME, ddlRend.getValue());
            
        // The inline-viewer radio takes priority over whatever the view application dropdown
        // shows.
        if (radioYes.getValue())
        { // choose the inline viewer
            setReturnValue(VIEW_APP_RET_VALUE_ARG_NAME, AuthoringApplication.SYSTEM_INLINE_APPLICATION.toString());
        }
        else if (viewApp.equals(getApplicationHeaderLabel()))
        { // choose the system default application
            setReturnValue(VIEW_APP_RET_VALUE_ARG_NAME, AuthoringApplication.SYSTEM_DEFAULT_APPLICATION.toString());
        }
        else
        {
            setReturnValue(VIEW_APP_RET_VALUE_ARG_NAME, viewApp);
        }
        if (editApp.equals(getApplicationHeaderLabel()))
        { // choose the system default application
            setReturnValue(EDIT_APP_RET_VALUE_ARG_NAME, AuthoringApplication.SYSTEM_DEFAULT_APPLICATION.toString());
        }
        else
        {
            setReturnValue(EDIT_APP_RET_VALUE_ARG_NAME, editApp);
        }
        // The key is built from the original type and primary format, not the new ones, so the
        // receiver can remove the old entry even when the user changed either value.
        if (m_bIsEditing)
        {
            String origKey = FormatPreferencesSummary.getKey(m_origType, m_origPrimaryFormat);
            setReturnValue(FORMAT_PREF_KEY_TO_EDIT_RET_VALUE_ARG_NAME, origKey);
        }
        
        return true;
    }
    
    /**
     * Empty handlers: picking an application in either dropdown triggers no extra work in this
     * dialog.
     */
    public void onSelectEditApplication(DropDownList ddl, ArgumentList arguments) {}
    public void onSelectViewApplication(DropDownList ddl, ArgumentList arguments) {}

    /**
     * Returns an empty map, so this dialog supplies no existing preferred renditions.
     */
    protected HashMap getPreferredRenditions()
    {
        return new HashMap();
    }
    
    /**
     * Does nothing with the setting; this dialog reports its choices only through the return
     * values set in onCommitChanges.
     */
    protected void setPreferredRendition(PreferredRenditionsService.RenditionSetting setting)
    {
        
    }
            
    /**
     * Fills the type and format dropdowns first, then selects the original values in them, and
     * only then sets up the application dropdowns and the radios.
     */
    private void initControlsForEditing()
    {
        DropDownList ddl = (DropDownList)getControl("ddlObjectTypes", DropDownList.class);
        DropDownList ddlRend = (DropDownList)getControl("ddlFormatRendition", DropDownList.class);
        DropDownList ddlPrimary = (DropDownList)getControl("ddlFormatPrimary", DropDownList.class);
        DropDownList ddlViewApp = (DropDownList)getControl("ddlAppsView", DropDownList.class);
        DropDownList ddlEditApp = (DropDownList)getControl("ddlAppsEdit", DropDownList.class);

        //Initialise object types dropdown.
        initObjectTypeDropDown();
        //now populate format dropdowns.
        populateFormatDropDowns();
        
        //Now we set values as if we have made a choice in the dropdowns.    
        ddl.setValue(m_origType);
        
        ddlPrimary.setValue(m_origPrimaryFormat);

        ddlRend.setValue(m_origPreferredRenditionFormat);
        
        initApplicationDropDowns();
            
        //Now handle review and authoring applications.
        String viewApp = null;
        // The view application is decoded from its string form; a null type leaves viewApp null,
        // and a user-defined application is shown by name while system-defined ones use their
        // string form.
        AuthoringApplication app = AuthoringApplication.decode(m_origViewApp);
        AuthoringApplication.Type type = app.getType();
        if (type != null)
        {
            if (type == AuthoringApplication.USER_DEFINED)
                viewApp = app.getName();
            else if ((type == AuthoringApplication.SYSTEM_DEFINED_ACTION) ||
                     (type == AuthoringApplication.SYSTEM_DEFINED))
                viewApp = app.toString();
        }
        
        // An inline original selects radioYes and disables the view dropdown, mirroring how
        // onCommitChanges treats radioYes.
        if (type == AuthoringApplication.SYSTEM_INLINE)
        { // radioYes (use inline viewer)
            ((Radio) getControl("radioNo", Radio.class)).setValue(false);
            ((Radio) getControl("radioYes", Radio.class)).setValue(true);
            this.enableViewApplicationDropdown(false);
        }
        else
        {
            ((Radio) getControl("radioNo", Radio.class)).setValue(true);
            this.enableViewApplicationDropdown(true);
            // Anything not user-defined drops the user-application entry from the dropdown before
            // selecting the value, which may be null.
            if (type == AuthoringApplication.USER_DEFINED)
                setUserViewApplication(viewApp);
            else
            {
                removeUserApp(ddlViewApp);
                ddlViewApp.setValue(viewApp);
            }
        }

        String editApp = null;
        // The edit application is decoded the same way as the view one, but it has no inline case
        // and no radio.
        app = AuthoringApplication.decode(m_origEditApp);
        type = app.getType();
        if (type != null)
        {
            if (type == AuthoringApplication.USER_DEFINED)
                editApp = app.getName();
            else if ((type == AuthoringApplication.SYSTEM_DEFINED_ACTION) ||
                     (type == AuthoringApplication.SYSTEM_DEFINED))
                editApp = app.toString();
        }
        if (type == AuthoringApplication.USER_DEFINED)
            setUserEditApplication(editApp);
        else
        {
            removeUserApp(ddlEditApp);
            ddlEditApp.setValue(editApp);
        }
    }
}
