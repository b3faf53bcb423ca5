/*
 * Keeps per-session accessibility switches: alt text through ImageService, and keyboard and
 * shortcut navigation as session attributes. Each getter first runs initUserSession. On the first
 * call in a session, that seeds the switches from application configuration and leaves alone any
 * switch with no configured value. Enabling keyboard navigation also enables alt text.
 */
package com.seldevia.web.common;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

public class AccessibilityService
{
  private static final String STR_SESSIONVAR_KEYBOARD = "keyboardAccessState";
  private static final String STR_SESSIONVAR_SHORTCUT = "shortcutAccessState";
  private static final String STR_SESSIONVAR_INITIALIZED = "initializedState";
  public static final String CONFIG_ALTTEXT_ENABLED = "application.accessibility.alttextenabled";
  public static final String CONFIG_KEYBOARDNAVIGATION_ENABLED = "application.accessibility.keyboardnavigationenabled";
  public static final String CONFIG_SHORTCUTNAVIGATION_ENABLED = "application.accessibility.shortcutnavigationenabled";

  public static void setAllAccessibilitiesEnabled(boolean valid)
  {
    setAltTextEnabled(valid);
    setKeyboardNavigationEnabled(valid);
    setShortcutNavigationEnabled(valid);
  }

  public static boolean isAllAccessibilitiesEnabled()
  {
    initUserSession();
    // All three must be on: keyboard and shortcut true with alt text false gives false.
    return (isAltTextEnabled()) && (isKeyboardNavigationEnabled()) && (isShortcutNavigationEnabled());
  }

  public static void setAltTextEnabled(boolean valid)
  {
    ImageService.setAltTextEnabled(valid);
  }

  public static boolean isAltTextEnabled()
  {
    initUserSession();
    return ImageService.isAltTextEnabled();
  }

  public static void setKeyboardNavigationEnabled(boolean valid)
  {
    if (valid)
    {
      SessionState.setAttribute("keyboardAccessState", Boolean.TRUE);
      // Keyboard navigation needs alt text, so turning it on forces alt text on. Turning it off
      // leaves alt text unchanged.
      setAltTextEnabled(true);
    }
    else
    {
      SessionState.setAttribute("keyboardAccessState", Boolean.FALSE);
    }
  }

  public static boolean isKeyboardNavigationEnabled()
  {
    initUserSession();
    // Identity comparison works because only the Boolean.TRUE and Boolean.FALSE constants are
    // stored; a missing attribute reads as false.
    return SessionState.getAttribute("keyboardAccessState") == Boolean.TRUE;
  }

  public static void setShortcutNavigationEnabled(boolean valid)
  {
    if (valid)
    {
      SessionState.setAttribute("shortcutAccessState", Boolean.TRUE);
    }
    else
    {
      SessionState.setAttribute("shortcutAccessState", Boolean.FALSE);
    }
  }

  public static boolean isShortcutNavigationEnabled()
  {
    initUserSession();
    return SessionState.getAttribute("shortcutAccessState") == Boolean.TRUE;
  }

  private static void initUserSession()
  {
    // The flag is set before the lookups, so configuration is applied at most once per session,
    // and later setter calls are not overwritten by it.
    if (SessionState.getAttribute("initializedState") == Boolean.TRUE)
      return;
    SessionState.setAttribute("initializedState", Boolean.TRUE);
    IConfigLookup lookup = ConfigService.getConfigLookup();
    Context context = new Context();
    Boolean altText = lookup.lookupBoolean("application.accessibility.alttextenabled", context);
    if (altText != null)
      setAltTextEnabled(altText.booleanValue());
    Boolean keyboard = lookup.lookupBoolean("application.accessibility.keyboardnavigationenabled", context);
    // Order matters: with alt text configured false and keyboard navigation true, the keyboard
    // setter turns alt text back on.
    if (keyboard != null)
      setKeyboardNavigationEnabled(keyboard.booleanValue());
    Boolean shortcut = lookup.lookupBoolean("application.accessibility.shortcutnavigationenabled", context);
    if (shortcut != null)
      setShortcutNavigationEnabled(shortcut.booleanValue());
  }
}
