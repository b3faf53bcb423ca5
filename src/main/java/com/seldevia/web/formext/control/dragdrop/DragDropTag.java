package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class DragDropTag extends ControlTag {
    private static final String PREF_DRAG_DROP_PLUGIN = "application.plugin.dragdrop";
    private static final String DRAGDROP_CONFIG_PATH = "application.dragdrop";
    private static final String PLUGINS_CONFIG_PATH = "application.plugins.enhanced_plugin";
    private static final String ENABLED_ELEM = "enabled";
    private static final String PLUGIN_CLASSID = "classid";
    private static final String PLUGIN_MIN_VERSION = "min_version";
    private static final String INITIAL_USER_STATE_ELEM = "initial_user_state";
    private static final String DND_IS_PLUGIN_SUPPORTED = "DnDIsPluginSupported";
    private static final String DND_DEFAULT_USER_STATE = "DnDDefaultUserState";
    private static final String DND_IS_ENABLED = "DnDIsEnabled";
    private static final String DND_MIN_VERSION = "DndMinVersion";
    private static final String DND_CLASSID = "DndClassid";
    private String m_classid;
    private String m_minVersion;

    /**
     * Override as a class cast check.
     */
    protected Class getControlClass() {
        return DragDrop.class;
    }

    protected void renderStart(JspWriter out) throws IOException {
        // Nothing is written, and the matching end tag is skipped too, unless drag and drop is
        // enabled for this client.
        if (!isDragEnabled())
            return;

        // Add a header for emitting scripts used by DndTarget/DndSource
        StringBuffer m_results = new StringBuffer(512);
        m_results.append("<script type='text/javascript'>");
        m_results.append("var SESSION_ID_HASH_CODE=");
        // Only the hash code of the session id is put into the page, not the id itself.
        m_results.append(((HttpServletRequest) pageContext.getRequest()).getSession().getId().hashCode());
        m_results.append(";\n");
        m_results.append("var g_dndCancelLabel = \"").append(getForm().getString("MSG_CANCEL")).append("\";");
        m_results.append("</script>\n");
        m_results.append("<script type='text/javascript' src='");
        m_results.append(com.seldevia.web.form.Form.makeUrl(pageContext.getRequest(), "/wdk/include/dragdrop.js"));
        m_results.append("'></script>\n");
        m_results.append("<script type='text/javascript' src='");
        m_results.append(com.seldevia.web.form.Form.makeUrl(pageContext.getRequest(), "/wdk/include/popupMenu.js"));
        m_results.append("'></script>\n");
        out.print(m_results);

        // emit the plugin object only when the UCF plugin is supported
        if (isPluginSupported()) {
            NlsResourceBundle bundle = ((DragDrop) getControl()).getNlsResourceBundle();
            Locale locale = LocaleService.getLocale();
            HttpServletRequest request = (HttpServletRequest) getControl().getPageContext().getRequest();
            String contextPath = request.getContextPath();

            // Generate object/param tags for the plugin
            out.print("<object name=\"DmDragDrop\" style=\"height:0 ;width:0\" classid=\"CLSID:" + m_classid + "\""
                    + " codebase=\"");
            out.print(contextPath);
            // Points the browser at the plugin package with the minimum version taken from config,
            // so an older installed control can be upgraded.
            out.print("/wdk/native/WdkPluginCab.CAB" + "#Version=" + m_minVersion + "\"" + " class=\"rightAlignment\">\n");
            out.print("  <param name=\"ProgBarTitle\" value=\"");
            out.print(SafeHTMLString.escapeAttribute(bundle.getString("MSG_DOWNLOAD_TITLE", locale)));
            out.print("\">\n");
            out.print("  <param name=\"ProgBarPrompt\" value=\"");
            out.print(SafeHTMLString.escapeAttribute(bundle.getString("MSG_DOWNLOAD_PROMPT", locale)));
            out.print("\">\n");
            out.print("  <param name=\"ErrorMsgTitle\" value=\"");
            out.print(SafeHTMLString.escapeAttribute(bundle.getString("MSG_ERROR_TITLE", locale)));
            out.print("\">\n");
            out.print("  <param name=\"DefaultErrorMsg\" value=\"");
            out.print(SafeHTMLString.escapeAttribute(bundle.getString("MSG_ERROR_DEFAULT", locale)));
            out.print("\">\n");
        }
    }

    protected void renderEnd(JspWriter out) throws IOException {
        if (!isDragEnabled())
            return;

        if (isPluginSupported()) {
            out.print("</object>");
        }
    }

    private boolean isDragEnabled() {
        // Set by autoboxing; the value is cached in the session as a Boolean.
        Boolean isDragEnabledBoolean = false;
        ClientInfo info = ClientInfoService.getInfo();

        // DnD is enabled only when dragging is enabled and platform is win 
        // and browser is MSIE
        if (AccessibilityService.isAllAccessibilitiesEnabled() || (info.isPlatform(ClientInfo.WIN) == false)
                || (info.isBrowser(ClientInfo.MSIE) == false))
            return false;

        // Computed once per session. A later change to the config is not picked up until a new
        // session starts.
        isDragEnabledBoolean = (Boolean) SessionState.getAttribute(DND_IS_ENABLED);
        if (isDragEnabledBoolean == null) {
            isDragEnabledBoolean = false;

            // Use the config service to lookup a config element in the application context.
            IConfigLookup cs = ConfigService.getConfigLookup();

            // Look up the drag and drop config element by its dot-delimited path.
            IConfigElement dndElement = cs.lookupElement(DRAGDROP_CONFIG_PATH, Context.getApplicationContext());
            if (dndElement != null) {
                // If there is a config element, look for the enabled element. If the value is
                // 'true', then the drag drop
                // feature of this control can be enabled.
                String enabled = dndElement.getChildValue(ENABLED_ELEM);
                // Only the exact lowercase text "true" enables it; "True" or " true" does not.
                if (enabled != null && enabled.equals("true")) {
                    isDragEnabledBoolean = true;
                }
            }

            //store Drag Drop Enabled in session state to avoid multiple lookups
            SessionState.setAttribute(DND_IS_ENABLED, isDragEnabledBoolean);
        }

        return isDragEnabledBoolean.booleanValue();
    }

    private boolean isPluginSupported() {

        // Verify the default content transfer mechanism. If the plugin's been disabled
        // as a content transfer
        // mechanism, then it's certainly disabled as a host for the drag and drop plugin
        // also.
        if (!ContentTransferConfig.getConfig().getContentTransferMechanism().equals("ucf"))
            return false;

        Boolean isPluginSupportedBoolean = (Boolean) SessionState.getAttribute(DND_IS_PLUGIN_SUPPORTED);
        // The class id and version are restored from the session on every call, because
        // renderStart relies on these fields once this returns true.
        m_classid = (String) SessionState.getAttribute(DND_CLASSID);
        m_minVersion = (String) SessionState.getAttribute(DND_MIN_VERSION);

        if (isPluginSupportedBoolean == null) {
            isPluginSupportedBoolean = false;

            // is plugin supported?
            // Use the config service to lookup a config element in the application context.
            IConfigLookup cs = ConfigService.getConfigLookup();

            // Look up the plugin config element by its dot-delimited path.
            IConfigElement pluginsElement = cs.lookupElement(PLUGINS_CONFIG_PATH, Context.getApplicationContext());
            if (pluginsElement != null) {
                // If there is a config element, look for the enabled element. If the value is
                // 'true', then the plugin
                // for this control can be enabled.
                String enabled = pluginsElement.getChildValue(ENABLED_ELEM);
                if (enabled != null && enabled.equals("true")) {
                    // Either value can be null if its element is missing, and the null is then
                    // cached and written into the tag as-is.
                    m_classid = pluginsElement.getChildValue(PLUGIN_CLASSID);
                    m_minVersion = pluginsElement.getChildValue(PLUGIN_MIN_VERSION);
                    isPluginSupportedBoolean = true;
                }
            }

            // Store Plugin Support Boolean,
            // Class ID and Minimum Version in the session state to avoid multiple lookups
            SessionState.setAttribute(DND_IS_PLUGIN_SUPPORTED, isPluginSupportedBoolean);
            SessionState.setAttribute(DND_MIN_VERSION, m_minVersion);
            SessionState.setAttribute(DND_CLASSID, m_classid);
        }
        if (!isPluginSupportedBoolean.booleanValue()) {
            return false;
        }

        // Get the user preference to use / not to use plugin for drag and drop.
        Boolean isPluginToBeUsedBoolean = PreferenceService.getPreferenceStore().readBoolean(PREF_DRAG_DROP_PLUGIN);
        if (isPluginToBeUsedBoolean == null) {
            // retrieve the value from the session state
            isPluginToBeUsedBoolean = (Boolean) SessionState.getAttribute(DND_DEFAULT_USER_STATE);
            if (isPluginToBeUsedBoolean == null) {
                // read config information is not stored in the session state
                isPluginToBeUsedBoolean = false;
                IConfigLookup cs = ConfigService.getConfigLookup();
                IConfigElement pluginsElement = cs.lookupElement(PLUGINS_CONFIG_PATH, Context.getApplicationContext());
                if (pluginsElement != null) {
                    String state = pluginsElement.getChildValue(INITIAL_USER_STATE_ELEM);
                    // Used only when the user has no preference; only the exact text "true" turns
                    // it on.
                    if (state != null && state.equals("true")) {
                        isPluginToBeUsedBoolean = true;
                    }
                }

                //store the user preference value to the session state to avoid multiple lookups
                SessionState.setAttribute(DND_DEFAULT_USER_STATE, isPluginToBeUsedBoolean);
            }

        }

        return isPluginToBeUsedBoolean.booleanValue();
    }

}
