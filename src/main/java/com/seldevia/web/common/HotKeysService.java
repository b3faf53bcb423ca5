/*
 * Binds keyboard shortcut text and a display label onto a control being rendered. It looks up the
 * hotkey entry in the configuration for the control's component context and reads the strings from
 * a resource bundle named in the application configuration. One lazily created instance reads the
 * enabled flag and bundle name at construction, registers itself for configuration refreshes, and
 * re-reads both after each refresh. setHotKeyInfo resolves the entry, then uses getHotKeyNlsValue
 * for the key and label strings, which prefers a Mac-specific string id when the client reports
 * that platform.
 */
package com.seldevia.web.common;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;

import java.util.Locale;

/** 
 * This service is for reading the "hot keys" information
 * from the application.xml. It lets us 
 * bind the values to the control object during rendering by calling
 * "HotKeysService.getInstance().setHotKeyInfo(hotkeyId, this);".
 * 
 */
public class HotKeysService implements IConfigRefreshListener
{
    /**
     * Defaults to true and keeps its value when the configuration has no setting; setHotKeyInfo
     * does not read it, so callers check isHotKeysEnabled themselves.
     */
    private boolean m_bHotkeysEnabled = true;
    /**
     * Stays null until initialize finds a non-empty bundle name; while null, every string lookup
     * yields null and no hotkey is set on any control.
     */
    private NlsResourceBundle m_hotkeysNlsBundle = null;
    private static HotKeysService s_instance = null;
    private static final String APPLICATION_HOTKEYS_ENABLED = "application.hotkeys.enabled";
    private static final String APPLICATION_HOTKEYS_NLSBUNDLE = "application.hotkeys.nlsbundle";

    private HotKeysService()
    {
        initialize();
        ConfigService.addRefreshListener(this);
    }

    /**
     * Static synchronized, so creation here and the reinitialization in onPostRefresh both lock
     * HotKeysService.class.
     */
    public static synchronized HotKeysService getInstance()
    {
        if (s_instance == null)
             s_instance = new HotKeysService();
        return s_instance;
    }

    public boolean isHotKeysEnabled()
    {
        return m_bHotkeysEnabled;
    }

    /**
     * Sets hotkey information onto the specified control
     * @param hotkeyId a unique id used to lookup hot key info from the app config
     * @param control the control to set hot key info onto
     */
    public void setHotKeyInfo (String hotkeyId, Control control)
    {
        if (control == null)
            return;

        // Only forms that are components supply the context used for the lookup; any other form
        // leaves the control untouched.
        Form form = (Form)control.getForm();
        if (form == null || !(form instanceof Component))
            return;

        IConfigLookup lookup = ConfigService.getConfigLookup();
        // Selects the hotkey child whose id matches; for example, hotkeyId "save" gives the path
        // hotkeys[id=hotkeys].hotkey[id=save], resolved against the component's context.
        IConfigElement hkElement = lookup.lookupElement("hotkeys[id=hotkeys].hotkey" +
                                                        "[id=" + hotkeyId + "]",
                        ((Component)form).getContext());

        if (hkElement == null)
        {
            if (Trace.HOTKEYSSERVICE)
            {
                // The exception object only hands a throwable with the message to the trace; it is
                // never thrown, and with tracing off a missing entry is skipped silently.
                Throwable e = new Exception("No hotkey entry found for the hotkeyId \"" +
                                            hotkeyId +
                                            "\" in the configuration file.");
                Trace.error(e.getMessage(), e);
            }
            return;
        }

        String hotkeynlsid = hkElement.getChildValue("keynlsid");

        if (hotkeynlsid == null || hotkeynlsid.length() == 0)
        {
            if (Trace.HOTKEYSSERVICE)
            {
                Throwable e = new Exception("No hotkey specified for the hotkeyId \"" +
                                            hotkeyId +
                                            "\" in the configuration file.");
                Trace.error(e.getMessage(), e);
            }
            return;
        }

        // The key string is required: if it resolves to null or empty, neither hot key nor label
        // is set.
        String hotkeyValue = getHotKeyNlsValue(hotkeynlsid);

        if (hotkeyValue != null && hotkeyValue.length() > 0)
        {
            control.setHotKey(hotkeyValue);

            String hotkeyLabel = null;
            String labelnlsid = hkElement.getChildValue("labelnlsid");
            
            if (labelnlsid != null && labelnlsid.length() > 0)
                hotkeyLabel = getHotKeyNlsValue(labelnlsid);
            
            // With no label id, or a label id that resolves to nothing, the label falls back to
            // the key text; for example, key "Ctrl+S" also becomes label "Ctrl+S".
            if (hotkeyLabel == null || hotkeyLabel.length() == 0)
                hotkeyLabel = hotkeyValue;
                
            control.setHotKeyLabel(hotkeyLabel);
        }
    }

    /**
     * Re-reads the enabled flag and bundle name into the existing instance, holding the same class
     * lock that getInstance uses.
     */
    public void onPostRefresh()
    {
        //Initialize the singleton object instance
        synchronized (HotKeysService.class)
        {
            s_instance.initialize();
        }
    }

    //Looks up the nls value, preferring the ".MAC" variant when running on Mac OS
    private String getHotKeyNlsValue(String defaultNlsid) 
    {
        String nlsid = defaultNlsid;

        ClientInfo clientInfo = ClientInfoService.getInfo();
        boolean bIsMACOS = clientInfo.isPlatform(ClientInfo.MACOS);
        // On a Mac client the id gets the ".MAC" suffix, so "MSG_SAVE" becomes "MSG_SAVE.MAC";
        // other platforms use the id unchanged.
        if (bIsMACOS)
            nlsid = defaultNlsid + ".MAC";

        // Null if no bundle name is configured, in which case no value is found.
        NlsResourceBundle hotkeysNlsBundle = getHotKeysNlsBundle();
        if (hotkeysNlsBundle == null)
            return null;

        Locale locale = LocaleService.getLocale();
        // Lookup order is the platform-specific id first, then, on Mac only, the plain id; if
        // neither exists for the current locale, null is returned after an optional trace.
        if (hotkeysNlsBundle.stringExists(nlsid,locale))
        {
            return hotkeysNlsBundle.getString(nlsid, locale);
        }
        else if (bIsMACOS && hotkeysNlsBundle.stringExists(defaultNlsid,locale))
            return hotkeysNlsBundle.getString(defaultNlsid, locale);

        if (Trace.HOTKEYSSERVICE)
        {
            Throwable e = new Exception("No keyboard shortcut defined for hot key nlsid: " +
                            defaultNlsid);
            Trace.error(e.getMessage(), e);
        }

        return null;
    }


    private NlsResourceBundle getHotKeysNlsBundle()
    {
        return m_hotkeysNlsBundle;
    }

    private void initialize()
    {
        IConfigLookup config = ConfigService.getConfigLookup();
        Boolean bHotKeysEnabled =
                config.lookupBoolean(APPLICATION_HOTKEYS_ENABLED, Context.getApplicationContext());

        // A missing setting leaves the current flag unchanged, so the default true applies until
        // configured.
        if (bHotKeysEnabled != null)
             m_bHotkeysEnabled = bHotKeysEnabled.booleanValue();

        String hKsNlsBundleName =
               config.lookupString(APPLICATION_HOTKEYS_NLSBUNDLE, Context.getApplicationContext());

        // An empty or missing name leaves any previously created bundle in place.
        if (hKsNlsBundleName != null && hKsNlsBundleName.length() > 0)
            m_hotkeysNlsBundle = new NlsResourceBundle(hKsNlsBundleName);
    }
}
