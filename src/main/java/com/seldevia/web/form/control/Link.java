/*
 * Holds a link control's label and a focus flag, and adds onclick to the inherited event names.
 * Once setFocus has been called the link can accept focus, and with all accessibility features
 * enabled it can accept focus anyway, provided it is enabled and visible.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class Link extends Control
{
    public static final String EVENT_ONCLICK = "onclick";
    private static final String s_strEventNames[] = {
        "onclick"
    };
    private String m_strLabel = null;
    private boolean m_bHasFocus = false;

    public Link()
    {
    }

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public String getLabel()
    {
        return m_strLabel;
    }

    public void setLabel(String label)
    {
        m_strLabel = label;
    }

    public boolean canAcceptFocus()
    {
        // Accessibility mode makes every enabled, visible link focusable, even when setFocus has
        // not been called.
        return isEnabled() && isVisible() && (m_bHasFocus || AccessibilityService.isAllAccessibilitiesEnabled());    
   }

    public void setFocus()
    {
        m_bHasFocus = true;
        super.setFocus();
    }
/**
 * Ensures the id is initialized before it is returned.
 */
    public String getId() {
        return getId(null);
    }

    public String getId(String id) {
      initializeId();
	  return super.getId(id);
    }
}
