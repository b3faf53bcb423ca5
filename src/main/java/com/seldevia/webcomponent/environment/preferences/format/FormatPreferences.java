/*
 * Lets a user choose, for each object type and primary content format, which rendition format is
 * viewed, whether it is shown inline, and which applications view and edit it. The user works from
 * the top down: picking an object type fills the format lists, and picking a primary format loads
 * the stored settings into the rendition list, the yes/no radios and the two application lists.
 * Each later change writes a setting into a map that is loaded once from
 * PreferredRenditionsService and only written back when changes are committed. The application
 * lists merge applications reported by the connected client over a UCF session, configured
 * settings and a service fallback. A link opens a chooser dialog whose result comes back through
 * onReturn.
 */
package com.seldevia.webcomponent.environment.preferences.format;

import com.seldevia.fc.common.DfException;
import com.seldevia.ucf.common.transport.IParameter;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.Trace;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Preference component that also acts as the return listener for the nested application chooser it
 * opens from the view and edit links.
 */
public class FormatPreferences extends Component
implements IReturnListener
{

    /**
     * All three fields start null. A null m_cachedPrefs is what makes getPreferredRenditions load
     * the stored settings on first use.
     */
    public FormatPreferences()
    {
        m_strSelectAppMode = null;
        m_cachedPrefs = null;
        m_strBaseType = null;
    }

    /**
     * The order matters. The object type list is built first because initFormatDropDowns reads its
     * value, which is the header here, so no formats are added yet. The application lists come
     * last because getApplications reads the object type and primary format, and it returns an
     * empty list while either still shows its header. Every control except the object type list
     * starts disabled.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        initObjectTypeDropDown();
        initFormatDropDowns();
        enablePrimaryFormatDropdown(false);
        enableRenditionFormatDropdown(false);
        initRadioButtons();
        enableRadioButtons(false);
        initApplicationDropDowns();
        enableViewApplicationDropdown(false);
        enableEditApplicationDropdown(false);
    }

    /**
     * Visible only when the configured content transfer mechanism is "ucf", which is the transport
     * getApplications uses to ask the client for applications. Otherwise it returns false without
     * consulting the superclass.
     */
    public boolean isVisible()
    {
        boolean fVisible = false;
        if(ContentTransferConfig.getConfig().getContentTransferMechanism().equals("ucf"))
        {
            fVisible = super.isVisible();
        }
        return fVisible;
    }

    /**
     * Rebuilds every dependent list for the newly chosen object type. This also resets the primary
     * format to its header.
     */
    public void onSelectObjectType(DropDownList control, ArgumentList arglist)
    {
        initFormatDropDowns();
        initRadioButtons();
        initApplicationDropDowns();
        // Choosing the header entry gives false and disables the primary format list. Choosing
        // "all_types" or a real type enables it.
        boolean fEnablePrimaryFormatDropdown = !control.getValue().equals(getObjectTypeHeaderLabel());
        enablePrimaryFormatDropdown(fEnablePrimaryFormatDropdown);
        enableRadioButtons(fEnablePrimaryFormatDropdown);
        // The primary list was just reset to its header, so this call sees no format selected. It
        // disables the rendition list, both application lists and the radios, which overrides the
        // radio enabling on the line above. The radios only become usable once a format is picked.
        onSelectPrimaryFormat((DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class), null);
    }

    /**
     * Loads the stored view and edit settings for the chosen object type and format into the
     * rendition list, the radios and the application lists. If the header is chosen instead, it
     * only rebuilds and disables those controls.
     */
    public void onSelectPrimaryFormat(DropDownList control, ArgumentList arglist)
    {
        String strFormat = control.getValue();
        boolean fFormatSelected = !strFormat.equals(getFormatHeaderLabel());
        // The application lists are rebuilt before any stored selection is applied, so that
        // options from a previously chosen format do not remain.
        initApplicationDropDowns();
        enableRenditionFormatDropdown(fFormatSelected);
        enableRadioButtons(fFormatSelected);
        enableViewApplicationDropdown(fFormatSelected);
        enableEditApplicationDropdown(fFormatSelected);
        DropDownList ddlRendition = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        if(fFormatSelected)
        {
            // View settings are looked up in three steps, stopping at the first hit. The first key
            // is the exact object type, the second is the "all_types" entry for the same format,
            // and the last is a view setting that the service supplies for the format.
            HashMap prefs = getPreferredRenditions();
            String strObjectType = ((DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class)).getValue();
            PreferredRenditionsService.ViewRenditionSetting vrs = (PreferredRenditionsService.ViewRenditionSetting)prefs.get(PreferredRenditionsService.getKey(PreferredRenditionsService.ViewRenditionSetting.class, strObjectType, strFormat));
            if(vrs == null)
            {
                vrs = (PreferredRenditionsService.ViewRenditionSetting)prefs.get(PreferredRenditionsService.getKey(PreferredRenditionsService.ViewRenditionSetting.class, "all_types", strFormat));
                if(vrs == null)
                    vrs = PreferredRenditionsService.getInstance().getAdobeViewRendition(strFormat);
            }
            // The rendition defaults to the primary format itself. It is overridden only when a
            // setting was found.
            ddlRendition.setValue(strFormat);
            if(vrs != null)
                ddlRendition.setValue(vrs.getRenditionFormat());
            // Each option value in the application lists is an application key. User-defined
            // applications are keyed by their name, and system-defined ones by the encoded form
            // from toString, which matches the values built in getApplications. With no setting,
            // or any other type, the header label stays selected.
            String strAppIdToSelect = getApplicationHeaderLabel();
            AuthoringApplication.Type viewAppSettingType = null;
            if(vrs != null)
                viewAppSettingType = vrs.getAuthoringApplication().getType();
            if(viewAppSettingType != null)
                if(viewAppSettingType == AuthoringApplication.USER_DEFINED)
                    strAppIdToSelect = vrs.getAuthoringApplication().getName();
                else
                if(viewAppSettingType == AuthoringApplication.SYSTEM_DEFINED_ACTION || viewAppSettingType == AuthoringApplication.SYSTEM_DEFINED)
                    strAppIdToSelect = vrs.getAuthoringApplication().toString();
            // An inline setting is shown as "yes". Disabling the view list also resets it to the
            // header, so no application appears selected.
            if(viewAppSettingType == AuthoringApplication.SYSTEM_INLINE)
            {
                ((Radio)getControl("radioNo", com.seldevia.web.form.control.Radio.class)).setValue(false);
                ((Radio)getControl("radioYes", com.seldevia.web.form.control.Radio.class)).setValue(true);
                enableViewApplicationDropdown(false);
            } else
            {
                ((Radio)getControl("radioNo", com.seldevia.web.form.control.Radio.class)).setValue(true);
                enableViewApplicationDropdown(true);
                // A user-defined application is added as the single user entry. Any other case
                // first drops a leftover user entry from an earlier format and then selects the
                // system key or the header.
                if(viewAppSettingType == AuthoringApplication.USER_DEFINED)
                {
                    setUserViewApplication(strAppIdToSelect);
                } else
                {
                    DropDownList ddlAppsView = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
                    removeUserApp(ddlAppsView);
                    ddlAppsView.setValue(strAppIdToSelect);
                }
            }
            // The edit side mirrors the view side, with two differences: it has no service
            // fallback after the "all_types" lookup, and it has no inline option.
            strAppIdToSelect = getApplicationHeaderLabel();
            PreferredRenditionsService.EditRenditionSetting ers = (PreferredRenditionsService.EditRenditionSetting)prefs.get(PreferredRenditionsService.getKey(PreferredRenditionsService.EditRenditionSetting.class, strObjectType, strFormat));
            if(ers == null)
                ers = (PreferredRenditionsService.EditRenditionSetting)prefs.get(PreferredRenditionsService.getKey(PreferredRenditionsService.EditRenditionSetting.class, "all_types", strFormat));
            AuthoringApplication.Type editAppSettingType = null;
            if(ers != null)
                editAppSettingType = ers.getAuthoringApplication().getType();
            if(editAppSettingType != null)
                if(editAppSettingType == AuthoringApplication.USER_DEFINED)
                    strAppIdToSelect = ers.getAuthoringApplication().getName();
                else
                if(editAppSettingType == AuthoringApplication.SYSTEM_DEFINED_ACTION || editAppSettingType == AuthoringApplication.SYSTEM_DEFINED)
                    strAppIdToSelect = ers.getAuthoringApplication().toString();
            if(editAppSettingType == AuthoringApplication.USER_DEFINED)
            {
                setUserEditApplication(strAppIdToSelect);
            } else
            {
                DropDownList ddlAppsEdit = (DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class);
                removeUserApp(ddlAppsEdit);
                ddlAppsEdit.setValue(strAppIdToSelect);
            }
        }
    }

    /**
     * A change of rendition format is saved by replaying whichever radio is currently on. The new
     * format is therefore stored together with the current inline or application choice.
     */
    public void onSelectRenditionFormat(DropDownList control, ArgumentList arglist)
    {
        Radio radioNo = (Radio)getControl("radioNo", com.seldevia.web.form.control.Radio.class);
        Radio radioYes = (Radio)getControl("radioYes", com.seldevia.web.form.control.Radio.class);
        if(radioNo.getValue())
            onSelectYesNoRadio(radioNo, arglist);
        else
            onSelectYesNoRadio(radioYes, arglist);
    }

    /**
     * Builds and caches a view setting from the current type, primary format, rendition format and
     * radio choice. Choosing "no" enables the view list but keeps its selection. Choosing "yes"
     * disables the list, which resets it to the header.
     */
    public void onSelectYesNoRadio(Radio control, ArgumentList arglist)
    {
        boolean fEnableViewAppDropdown = control.getName().equals("radioNo");
        enableViewApplicationDropdown(fEnableViewAppDropdown);
        DropDownList objectTypes = (DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddtPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddtRendition = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        AuthoringApplication appToSave = null;
        PreferredRenditionsService.ViewRenditionSetting vrs = null;
        if(control.getName().equals("radioYes"))
        {
            appToSave = AuthoringApplication.SYSTEM_INLINE_APPLICATION;
            vrs = new PreferredRenditionsService.ViewRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), ddtRendition.getValue(), appToSave);
        } else
        {
            DropDownList ddlAppsView = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
            String strAppId = ddlAppsView.getValue();
            // A null selection leaves vrs null, and setPreferredRendition then ignores it, so
            // nothing is saved.
            if(strAppId != null)
            {
                // The header label stands for the system default application. Any other value is
                // an encoded application key that decode turns back into an AuthoringApplication.
                if(strAppId.equals(getApplicationHeaderLabel()))
                {
                    appToSave = AuthoringApplication.SYSTEM_DEFAULT_APPLICATION;
                    vrs = new PreferredRenditionsService.ViewRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), ddtRendition.getValue(), appToSave);
                } else
                {
                    appToSave = AuthoringApplication.decode(strAppId);
                    vrs = new PreferredRenditionsService.ViewRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), ddtRendition.getValue(), appToSave);
                }
            }
        }
        setPreferredRendition(vrs);
    }

    /**
     * Saves a view setting for the selected application. The header maps to the system default
     * application, and any other value is decoded as an application key. A null selection saves
     * nothing.
     */
    public void onSelectViewApplication(DropDownList control, ArgumentList arglist)
    {
        DropDownList objectTypes = (DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddtPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddtRendition = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        String strAppId = control.getValue();
        if(strAppId != null)
        {
            AuthoringApplication appToSave = null;
            if(strAppId.equals(getApplicationHeaderLabel()))
            {
                appToSave = AuthoringApplication.SYSTEM_DEFAULT_APPLICATION;
                PreferredRenditionsService.ViewRenditionSetting vrs = new PreferredRenditionsService.ViewRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), ddtRendition.getValue(), appToSave);
                setPreferredRendition(vrs);
            } else
            {
                appToSave = AuthoringApplication.decode(strAppId);
                PreferredRenditionsService.ViewRenditionSetting vrs = new PreferredRenditionsService.ViewRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), ddtRendition.getValue(), appToSave);
                setPreferredRendition(vrs);
            }
        }
    }

    /**
     * Marks the pending chooser result as belonging to the view list before opening the chooser.
     * The mark is the class name of the view setting, which onReturn compares against.
     */
    public void onClickViewAppLink(Link control, ArgumentList arglist)
    {
        m_strSelectAppMode = PreferredRenditionsService.ViewRenditionSetting.class.getName();
        arglist.add("component", "select_application");
        DropDownList ddlAppsView = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
        // Only the first user-defined entry is passed as "path" so that the chooser can start from
        // it. removeUserApp and setUserViewApplication keep at most one such entry in the list.
        for(Iterator it = ddlAppsView.getOptions().iterator(); it.hasNext();)
        {
            Option opt = (Option)it.next();
            AuthoringApplication app = AuthoringApplication.decode(opt.getValue());
            if(app.getType() == AuthoringApplication.USER_DEFINED)
            {
                arglist.add("path", app.getName());
                break;
            }
        }

        // The chooser runs nested inside the dialog container, with this component as the return
        // listener. Its result therefore arrives in onReturn.
        setComponentNested("dialogcontainer", arglist, getContext(), this);
    }

    /**
     * Saves an edit setting for the selected application. Unlike the view side, choosing the
     * header stores a setting with no application at all, rather than the system default
     * application.
     */
    public void onSelectEditApplication(DropDownList control, ArgumentList arglist)
    {
        DropDownList objectTypes = (DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddtPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        String strAppId = control.getValue();
        if(strAppId != null)
        {
            AuthoringApplication appToSave = null;
            if(strAppId.equals(getApplicationHeaderLabel()))
            {
                PreferredRenditionsService.EditRenditionSetting ers = new PreferredRenditionsService.EditRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue());
                setPreferredRendition(ers);
            } else
            {
                appToSave = AuthoringApplication.decode(strAppId);
                PreferredRenditionsService.EditRenditionSetting ers = new PreferredRenditionsService.EditRenditionSetting(objectTypes.getValue(), ddtPrimary.getValue(), appToSave);
                setPreferredRendition(ers);
            }
        }
    }

    /**
     * Same flow as the view link, but the pending result is marked for the edit list.
     */
    public void onClickEditAppLink(Link control, ArgumentList arglist)
    {
        m_strSelectAppMode = PreferredRenditionsService.EditRenditionSetting.class.getName();
        arglist.add("component", "select_application");
        DropDownList ddlAppsEdit = (DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class);
        for(Iterator it = ddlAppsEdit.getOptions().iterator(); it.hasNext();)
        {
            Option opt = (Option)it.next();
            AuthoringApplication app = AuthoringApplication.decode(opt.getValue());
            if(app.getType() == AuthoringApplication.USER_DEFINED)
            {
                arglist.add("path", app.getName());
                break;
            }
        }

        setComponentNested("dialogcontainer", arglist, getContext(), this);
    }

    /**
     * Applies a non-empty "path" returned by the chooser to the list named by m_strSelectAppMode.
     * It adds that path as the user-selected entry, then saves it through the matching selection
     * handler. All other returned keys are ignored. With no mode set, a path is also ignored.
     */
    public void onReturn(Form from, Map returnArgs)
    {
        for(Iterator it = returnArgs.entrySet().iterator(); it.hasNext();)
        {
            java.util.Map.Entry me = (java.util.Map.Entry)it.next();
            String strKey = (String)me.getKey();
            String strValue = (String)me.getValue();
            if(strKey.equals("path"))
                if(strValue != null && strValue.length() > 0)
                {
                    if(m_strSelectAppMode != null && m_strSelectAppMode.equals(PreferredRenditionsService.ViewRenditionSetting.class.getName()))
                    {
                        setUserViewApplication(strValue);
                        onSelectViewApplication((DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class), null);
                    } else
                    if(m_strSelectAppMode != null && m_strSelectAppMode.equals(PreferredRenditionsService.EditRenditionSetting.class.getName()))
                    {
                        setUserEditApplication(strValue);
                        onSelectEditApplication((DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class), null);
                    }
                }
        }

        // Cleared after every return, so a later dialog result cannot be applied to a list chosen
        // earlier.
        m_strSelectAppMode = null;
    }

    /**
     * Writes every cached setting back in one call, including settings loaded and never changed.
     * If nothing was loaded yet, getPreferredRenditions loads the stored settings first, and those
     * same settings are written back.
     */
    public boolean onCommitChanges()
    {
        PreferredRenditionsService.getInstance().setPreferredRenditionSetting(getPreferredRenditions().values().iterator());
        return true;
    }

    /**
     * Returns true and leaves the cached map as it is.
     */
    public boolean onCancelChanges()
    {
        return true;
    }

    private String getObjectTypeHeaderLabel()
    {
        return getString("MSG_OBJECT_TYPES");
    }

    protected String getFormatHeaderLabel()
    {
        return getString("MSG_SELECT_FORMAT");
    }

    protected String getApplicationHeaderLabel()
    {
        return getString("MSG_DEFAULT_APPLICATION");
    }

    /**
     * Wraps the name in brackets after the localized prefix. For example, with prefix text P and
     * name "/opt/viewer", the result is "[P: /opt/viewer]".
     */
    private String getUserSelectedAppLabel(String appName)
    {
        return "[" + getString("MSG_USER_SELECTED_APP") + ": " + appName + "]";
    }

    private void enablePrimaryFormatDropdown(boolean fEnabled)
    {
        DropDownList ddl = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        ddl.setEnabled(fEnabled);
    }

    private void enableRenditionFormatDropdown(boolean fEnabled)
    {
        DropDownList ddl = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        ddl.setEnabled(fEnabled);
    }

    private void enableRadioButtons(boolean fEnabled)
    {
        Radio radioNo = (Radio)getControl("radioNo", com.seldevia.web.form.control.Radio.class);
        Radio radioYes = (Radio)getControl("radioYes", com.seldevia.web.form.control.Radio.class);
        radioNo.setEnabled(fEnabled);
        radioYes.setEnabled(fEnabled);
    }

    /**
     * Enables or disables the view list together with its chooser link. Disabling also resets the
     * selection to the header, while enabling keeps whatever is selected.
     */
    protected void enableViewApplicationDropdown(boolean fEnable)
    {
        DropDownList ddl = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
        ddl.setEnabled(fEnable);
        Link mapLink = (Link)getControl("lnkAppsView", com.seldevia.web.form.control.Link.class);
        mapLink.setEnabled(fEnable);
        if(!fEnable)
            ddl.setValue(getApplicationHeaderLabel());
    }

    /**
     * Edit counterpart of enableViewApplicationDropdown, with the same reset to the header on
     * disable.
     */
    private void enableEditApplicationDropdown(boolean fEnable)
    {
        DropDownList ddl = (DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class);
        ddl.setEnabled(fEnable);
        Link mapLink = (Link)getControl("lnkAppsEdit", com.seldevia.web.form.control.Link.class);
        mapLink.setEnabled(fEnable);
        if(!fEnable)
            ddl.setValue(getApplicationHeaderLabel());
    }

    /**
     * Rebuilds the object type list. It holds the header (selected), then "all_types", then every
     * subtype of the configured base type except dm_folder, dm_cabinet and subtypes of dm_folder.
     * Each type is labelled "Label (name)". The list's earlier mutability is restored at the end.
     */
    protected void initObjectTypeDropDown()
    {
        DropDownList ddlObjectTypes = (DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class);
        boolean fDdlWasMutable = ddlObjectTypes.isMutable();
        ddlObjectTypes.setMutable(true);
        ddlObjectTypes.clearOptions();
        Option opt = new Option();
        String strObjectTypesHeader = getObjectTypeHeaderLabel();
        opt.setLabel(strObjectTypesHeader);
        opt.setValue(strObjectTypesHeader);
        ddlObjectTypes.addOption(opt);
        ddlObjectTypes.setValue(strObjectTypesHeader);
        opt = new Option();
        opt.setLabel(getString("MSG_ALL_TYPES") + " (" + "all_types" + ")");
        opt.setValue("all_types");
        ddlObjectTypes.addOption(opt);
        List docbaseTypes = getObjectTypes(null);
        for(Iterator it = docbaseTypes.iterator(); it.hasNext();)
        {
            DocbaseUtils.DocbaseType docbaseType = (DocbaseUtils.DocbaseType)it.next();
            String strCurrentType = docbaseType.getTypeName();
            // folders and cabinets are not offered
            if(!strCurrentType.equals("dm_folder") && !strCurrentType.equals("dm_cabinet") && !TypeUtil.isSubtypeOf(strCurrentType, "dm_folder"))
            {
                opt = new Option();
                opt.setValue(strCurrentType);
                opt.setLabel(docbaseType.getLabelText() + " (" + docbaseType.getTypeName() + ")");
                ddlObjectTypes.addOption(opt);
            }
        }

        ddlObjectTypes.setMutable(fDdlWasMutable);
    }

    /**
     * Clears and refills both format lists, with the primary list reset to its header. Real
     * formats are added only once an object type other than the header is chosen.
     */
    private void initFormatDropDowns()
    {
        DropDownList ddlPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddlRendition = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        String strObjectTypeSelected = ((DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class)).getValue();
        boolean fDdlPrimaryWasMutable = ddlPrimary.isMutable();
        ddlPrimary.setMutable(true);
        ddlPrimary.clearOptions();
        boolean fDdlRenditionWasMutable = ddlRendition.isMutable();
        ddlRendition.setMutable(true);
        ddlRendition.clearOptions();
        Option opt = new Option();
        opt.setLabel(getFormatHeaderLabel());
        opt.setValue(getFormatHeaderLabel());
        ddlPrimary.addOption(opt);
        if(!strObjectTypeSelected.equals(getObjectTypeHeaderLabel()))
            populateFormatDropDowns();
        ddlPrimary.setValue(getFormatHeaderLabel());
        // The rendition list receives the header option only when it is still empty, which happens
        // when no object type is chosen. Otherwise it holds formats only, and
        // onSelectPrimaryFormat sets it to a real format.
        if(ddlRendition.getOptions().size() == 0)
        {
            ddlRendition.addOption(opt);
            ddlRendition.setValue(getFormatHeaderLabel());
        }
        ddlPrimary.setMutable(fDdlPrimaryWasMutable);
        ddlRendition.setMutable(fDdlRenditionWasMutable);
    }

    /**
     * Only "no" is set, which makes the view list the default way of choosing how a format is
     * viewed.
     */
    private void initRadioButtons()
    {
        ((Radio)getControl("radioNo", com.seldevia.web.form.control.Radio.class)).setValue(true);
    }

    /**
     * Rebuilds both application lists for the current object type and format. Each list gets the
     * header option followed by the applications from getApplications. The argument 0 means view
     * and 1 means edit, matching INT_VIEW and INT_EDIT.
     */
    protected void initApplicationDropDowns()
    {
        DropDownList ddlAppsView = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddlAppsEdit = (DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class);
        boolean fDdlViewWasMutable = ddlAppsView.isMutable();
        ddlAppsView.setMutable(true);
        ddlAppsView.clearOptions();
        boolean fDdlEditWasMutable = ddlAppsEdit.isMutable();
        ddlAppsEdit.setMutable(true);
        ddlAppsEdit.clearOptions();
        Option opt = new Option();
        opt.setLabel(getApplicationHeaderLabel());
        opt.setValue(getApplicationHeaderLabel());
        ddlAppsView.addOption(opt);
        ddlAppsEdit.addOption(opt);
        List lstViewApps = getApplications(0);
        for(Iterator it = lstViewApps.iterator(); it.hasNext();)
        {
            Application app = (Application)it.next();
            opt = new Option();
            opt.setValue(app.getName());
            opt.setLabel(app.getDescription());
            ddlAppsView.addOption(opt);
        }

        List lstEditApps = getApplications(1);
        for(Iterator it = lstEditApps.iterator(); it.hasNext();)
        {
            Application app = (Application)it.next();
            opt = new Option();
            opt.setValue(app.getName());
            opt.setLabel(app.getDescription());
            ddlAppsEdit.addOption(opt);
        }

        ddlAppsView.setMutable(fDdlViewWasMutable);
        ddlAppsEdit.setMutable(fDdlEditWasMutable);
        // After clearing, a list may have no value. Such a list is pointed at the header so that
        // later equality checks against the header label work.
        if(ddlAppsView.getValue() == null || ddlAppsView.getValue().length() == 0)
            ddlAppsView.setValue(getApplicationHeaderLabel());
        if(ddlAppsEdit.getValue() == null || ddlAppsEdit.getValue().length() == 0)
            ddlAppsEdit.setValue(getApplicationHeaderLabel());
    }

    /**
     * A null or empty baseType falls back to the configured base type. The lookup passes true to
     * getDocbaseSubtypes together with that base type.
     */
    private List getObjectTypes(String baseType)
    {
        if(baseType == null || baseType.length() == 0)
            baseType = getBaseTypeFromXml();
        return DocbaseUtils.getDocbaseSubtypes(baseType, true);
    }

    /**
     * Collects the applications for the current object type and primary format, without duplicate
     * keys and sorted by description. They come from three sources in turn: the client's
     * registered applications, the configured rendition settings, and, for view only, the service
     * fallback. Each entry's name is an encoded application key.
     */
    private List getApplications(int nEditOrView)
    {
        List apps = new ArrayList();
        DropDownList ddlObjectTypes = (DropDownList)getControl("ddlObjectTypes", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddlPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        String strObjectType = ddlObjectTypes.getValue();
        String strPrimaryFormat = ddlPrimary.getValue();
        // Without both an object type and a format chosen, the list stays empty, and callers then
        // show only the header.
        if(strObjectType == null || strObjectType.equals(getObjectTypeHeaderLabel()) || strPrimaryFormat == null || strPrimaryFormat.equals(getFormatHeaderLabel()))
            return apps;
        ClientInfo clientInfo = ClientInfoService.getInfo();
        // The client is only queried when its platform is Windows or Linux. Other clients get
        // configured applications only.
        if(clientInfo.isPlatform(com.seldevia.web.common.ClientInfo.WIN) || clientInfo.isPlatform(com.seldevia.web.common.ClientInfo.LINUX))
        {
            UcfSessionManager sessionManager = UcfTransportManager.getManager().getSessionManager();
            IServerSession session = sessionManager.getSession();
            try
            {
                // A missing session means no client is connected, so the query is skipped,
                // although the configured applications are still added.
                IRequestFactory rqstFactory = session != null ? session.getRequestFactory() : null;
                String strExt = null;
                String aryExts[] = FormatService.getInstance().getFileExtensionsByFormat(strPrimaryFormat);
                // Only the first registered extension of the format is sent to the client. A
                // format with no extension, or an empty first one, skips the client query
                // entirely, as does a session with no client connected.
                if(aryExts != null && aryExts.length > 0 && aryExts[0].length() > 0)
                    strExt = "." + aryExts[0];
                if(rqstFactory != null && strExt != null && strExt.length() > 0)
                {
                    session.addRequest(rqstFactory.newApplicationListRequest(strExt));
                    // The request is sent and only the first result's response is read.
                    IServerResponse serverResponse = session.execute().next().getResponse();
                    if(serverResponse.getErrorCount() == 0)
                    {
                        int nParams = serverResponse.getParameterCount();
                        if(nParams > 0)
                        {
                            // parameters come in pairs: application id, then its command line
                            IParameter params[] = serverResponse.getParameters();
                            int i = 0;
                            while(i < nParams) 
                            {
                                String strAppId = (String)params[i++].getValue();
                                String strDescription = (String)params[i++].getValue();
                                strDescription = getApplicationName(strDescription);
                                // Client applications are keyed as system-defined. The key is
                                // built from the first token of the command line and the client's
                                // id, and the option label shows the client's id.
                                AuthoringApplication app = new AuthoringApplication(AuthoringApplication.SYSTEM_DEFINED, strDescription, strAppId);
                                String strKey = app.toString();
                                if(!appListContainsApp(apps, strKey))
                                    apps.add(new Application(strKey, strAppId));
                            }
                        }
                    }
                }
            }
            catch(DfException dfe)
            {
                Trace.error("An error occurred while retrieing application names", dfe);
            }
            catch(TransportException te)
            {
                Trace.error("An error occurred while retrieing application names", te);
            }
            finally
            {
                // The session is returned to the manager whether the query succeeded, failed or
                // was skipped.
                if(session != null)
                    sessionManager.release(session);
            }
        }
        // Configured settings apply when they are for the same object type or for all types, for
        // the same primary format, and of the requested kind. A setting whose key is already
        // listed is skipped. An entry with no label falls back to showing its key.
        PreferredRenditionsService prs = PreferredRenditionsService.getInstance();
        for(Iterator it = prs.getRenditionSettingsFromXml(); it.hasNext();)
        {
            PreferredRenditionsService.RenditionSetting setting = (PreferredRenditionsService.RenditionSetting)it.next();
            String strKey = null;
            String strDescription = null;
            if((setting.getObjectType().equals(strObjectType) || setting.isForAllTypes()) && setting.getPrimaryFormat().equals(strPrimaryFormat))
            {
                if(setting instanceof PreferredRenditionsService.ViewRenditionSetting && nEditOrView == 0 || setting instanceof PreferredRenditionsService.EditRenditionSetting && nEditOrView == 1)
                {
                    strKey = setting.getAuthoringApplication().toString();
                    strDescription = setting.getAuthoringApplication().getLabel();
                }
                if(strKey != null)
                {
                    if(strDescription == null)
                        strDescription = strKey;
                    if(!appListContainsApp(apps, strKey))
                        apps.add(new Application(strKey, strDescription));
                }
            }
        }

        // Only view lists get the service's fallback view application, matching the fallback used
        // in onSelectPrimaryFormat.
        if(nEditOrView == 0)
        {
            PreferredRenditionsService.ViewRenditionSetting vrs = prs.getAdobeViewRendition(strPrimaryFormat);
            if(vrs != null)
            {
                String strKey = vrs.getAuthoringApplication().toString();
                String strDescription = vrs.getAuthoringApplication().getLabel();
                if(!appListContainsApp(apps, strKey))
                    apps.add(new Application(strKey, strDescription));
            }
        }
        // Sorting by the localized description puts the options in alphabetical order for the
        // user's locale.
        Collections.sort(apps, new ApplicationComparator());
        return apps;
    }

    // returns the first token of a command line, or the quoted part when it starts with a quote
    private static final String getApplicationName(String strAppName)
    {
        // The name ends at the first space, or at the closing quote when the string starts with a
        // quote. For example, "viewer -f %1" gives "viewer" and "\"/opt/my app/run\" %1" gives
        // "/opt/my app/run". A string with no delimiter after position 0 is returned whole.
        String strDelim = " ";
        int nStart = 0;
        if(strAppName.startsWith("\""))
        {
            strDelim = "\"";
            nStart = 1;
        }
        int nEnd = strAppName.indexOf(strDelim, 1);
        if(nEnd == -1)
            nEnd = strAppName.length();
        return strAppName.substring(nStart, nEnd);
    }

    /**
     * Compares keys by exact string equality. This is what keeps getApplications from listing the
     * same key twice when several sources report it.
     */
    private boolean appListContainsApp(List lstApps, String strAppId)
    {
        boolean fContainsApp = false;
        try
        {
            Application curApp;
            for(Iterator it = lstApps.iterator(); it.hasNext();)
            {
                curApp = (Application)it.next();
                if(curApp.getName().equals(strAppId))
                {
                    fContainsApp = true;
                    break;
                }
            }

        }
        catch(ClassCastException classcastexception) { }
        return fContainsApp;
    }

    /**
     * Uses "dm_sysobject" unless the field already holds a value or the component's configuration
     * has a non-empty base_type element.
     */
    private String getBaseTypeFromXml()
    {
        String strBaseType = m_strBaseType;
        if(strBaseType == null)
        {
            strBaseType = "dm_sysobject";
            IConfigElement element = ConfigService.getConfigLookup().lookupElement("component[id=" + getComponentId() + "]." + "base_type", getContext());
            if(element != null && element.getValue() != null && element.getValue().length() > 0)
                strBaseType = element.getValue();
        }
        return strBaseType;
    }

    /**
     * Replaces any existing user-defined entry with one for the given name, then selects it. The
     * value is the user-defined key and the label is the bracketed user label. The list's earlier
     * mutability is restored afterwards.
     */
    protected void setUserViewApplication(String strAppName)
    {
        DropDownList ddlAppsView = (DropDownList)getControl("ddlAppsView", com.seldevia.web.form.control.DropDownList.class);
        boolean fDdlViewWasMutable = ddlAppsView.isMutable();
        ddlAppsView.setMutable(true);
        removeUserApp(ddlAppsView);
        Option opt = new Option();
        String strKey = (new AuthoringApplication(AuthoringApplication.USER_DEFINED, strAppName, strAppName)).toString();
        opt.setValue(strKey);
        opt.setLabel(getUserSelectedAppLabel(strAppName));
        ddlAppsView.addOption(opt);
        ddlAppsView.setValue(opt.getValue());
        ddlAppsView.setMutable(fDdlViewWasMutable);
    }

    /**
     * Edit counterpart of setUserViewApplication. There is likewise never more than one user entry
     * afterwards.
     */
    protected void setUserEditApplication(String strAppName)
    {
        DropDownList ddlAppsEdit = (DropDownList)getControl("ddlAppsEdit", com.seldevia.web.form.control.DropDownList.class);
        boolean fDdlEditWasMutable = ddlAppsEdit.isMutable();
        ddlAppsEdit.setMutable(true);
        removeUserApp(ddlAppsEdit);
        Option opt = new Option();
        String strKey = (new AuthoringApplication(AuthoringApplication.USER_DEFINED, strAppName, strAppName)).toString();
        opt.setValue(strKey);
        opt.setLabel(getUserSelectedAppLabel(strAppName));
        ddlAppsEdit.addOption(opt);
        ddlAppsEdit.setValue(opt.getValue());
        ddlAppsEdit.setMutable(fDdlEditWasMutable);
    }

    /**
     * Keeps the header option and every option whose decoded type is not user-defined, then
     * replaces the list's options with what was kept. The header is tested first, so its label is
     * never passed to decode.
     */
    protected void removeUserApp(DropDownList ddl)
    {
        List newOptions = new ArrayList();
        for(Iterator it = ddl.getOptions().iterator(); it.hasNext();)
        {
            Option opt = (Option)it.next();
            String strValue = opt.getValue();
            if(strValue.equals(getApplicationHeaderLabel()))
            {
                newOptions.add(opt);
                continue;
            }
            if(AuthoringApplication.decode(strValue).getType() != AuthoringApplication.USER_DEFINED)
                newOptions.add(opt);
        }

        ddl.setOptions(newOptions);
    }

    /**
     * Loads the stored settings once, keyed by getKey, and returns the same map on every later
     * call. All edits on this page go into this map, and onCommitChanges writes its values back.
     */
    protected HashMap getPreferredRenditions()
    {
        PreferredRenditionsService prs = PreferredRenditionsService.getInstance();
        if(m_cachedPrefs == null)
        {
            m_cachedPrefs = new HashMap();
            PreferredRenditionsService.RenditionSetting rendSetting;
            // The put runs as the loop update, after each next(), so every setting is stored under
            // its own key.
            for(Iterator iterator = prs.getPreferredRenditionSettings(); iterator.hasNext(); m_cachedPrefs.put(PreferredRenditionsService.getKey(rendSetting), rendSetting))
                rendSetting = (PreferredRenditionsService.RenditionSetting)iterator.next();

        }
        return m_cachedPrefs;
    }

    /**
     * A null setting is ignored. Otherwise it replaces any cached setting with the same key, so
     * the last choice for a type, format and kind wins.
     */
    protected void setPreferredRendition(PreferredRenditionsService.RenditionSetting rs)
    {
        if(rs != null)
        {
            HashMap prefs = getPreferredRenditions();
            prefs.put(PreferredRenditionsService.getKey(rs), rs);
            m_cachedPrefs = prefs;
        }
    }

    /**
     * Appends every repository format to both lists as "Description (name)". It does not clear
     * them, so callers clear the lists first, as initFormatDropDowns does.
     */
    protected void populateFormatDropDowns()
    {
        DropDownList ddlRendition = (DropDownList)getControl("ddlFormatRendition", com.seldevia.web.form.control.DropDownList.class);
        DropDownList ddlPrimary = (DropDownList)getControl("ddlFormatPrimary", com.seldevia.web.form.control.DropDownList.class);
        for(Iterator it = DocbaseUtils.getFormats().iterator(); it.hasNext();)
        {
            DocbaseUtils.DocbaseFormat format = (DocbaseUtils.DocbaseFormat)it.next();
            Option opt = new Option();
            opt.setValue(format.getName());
            opt.setLabel(format.getDescription() + " (" + format.getName() + ")");
            ddlPrimary.addOption(opt);
            ddlRendition.addOption(opt);
        }

    }

    /**
     * Class name of the view or edit setting, telling onReturn which list the chooser result
     * belongs to. It is null when no chooser is pending.
     */
    private String m_strSelectAppMode;
    /**
     * Loaded lazily by getPreferredRenditions. It holds both the stored settings and unsaved edits
     * until commit.
     */
    private HashMap m_cachedPrefs;
    private String m_strBaseType;
    /**
     * Control and message names. The methods above repeat these literals inline rather than using
     * the constants, so a rename has to change both places.
     */
    public static final String CTRL_DDL_OBJECT_TYPES = "ddlObjectTypes";
    public static final String CTRL_DDL_FORMAT_PRIMARY = "ddlFormatPrimary";
    public static final String CTRL_DDL_FORMAT_RENDITION = "ddlFormatRendition";
    public static final String CTRL_DDL_APPS_VIEW = "ddlAppsView";
    public static final String CTRL_DDL_APPS_EDIT = "ddlAppsEdit";
    public static final String CTRL_LNK_APPS_VIEW = "lnkAppsView";
    public static final String CTRL_LNK_APPS_EDIT = "lnkAppsEdit";
    public static final String CTRL_RADIO_YES = "radioYes";
    public static final String CTRL_RADIO_NO = "radioNo";
    public static final String GROUP_YESN0RADIOS = "grpYesNo";
    public static final String MSG_OBJECT_TYPES = "MSG_OBJECT_TYPES";
    public static final String MSG_SELECT_FORMAT = "MSG_SELECT_FORMAT";
    public static final String MSG_DEFAULT_APPLICATION = "MSG_DEFAULT_APPLICATION";
    public static final String MSG_USER_SELECTED_APP = "MSG_USER_SELECTED_APP";
    public static final String MSG_ALL_TYPES = "MSG_ALL_TYPES";
    private static final String XML_BASE_TYPE = "base_type";
    /**
     * View and edit selectors for getApplications. The callers pass the literals 0 and 1.
     */
    private static final int INT_VIEW = 0;
    private static final int INT_EDIT = 1;
    public static final String DEFAULT_BASE_TYPE = "dm_sysobject";

    /**
     * Orders applications by description using a collator for the current locale, so that accents
     * and case sort the way users expect.
     */
    private class ApplicationComparator
        implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            String description1 = ((Application)o1).getDescription();
            String description2 = ((Application)o2).getDescription();
            return Collator.getInstance(LocaleService.getLocale()).compare(description1, description2);
        }
    }

    /**
     * One list entry. The name is the encoded application key used as the option value, and the
     * description is the label shown to the user.
     */
    private class Application
    {

        public String getName()
        {
            return m_strName;
        }

        public String getDescription()
        {
            return m_strDescription;
        }

        private String m_strName;
        private String m_strDescription;

        public Application(String strName, String strDescription)
        {
            m_strName = null;
            m_strDescription = null;
            m_strName = strName;
            m_strDescription = strDescription;
        }
    }

}
