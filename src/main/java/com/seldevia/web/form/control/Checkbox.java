/*
 * Holds a checkbox's label, label alignment, mixed flag and focus flag, and rebuilds its checked
 * value from a posted request. A hidden companion parameter separates a box that was posted
 * unchecked from one that was not posted at all, and a second hidden parameter can clear the mixed
 * state.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Util;

import javax.servlet.ServletRequest;

public class Checkbox extends BooleanInputControl
{

    public static final String PROPERTY_HIDDEN = "hidden";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String EVENT_ONCLICK = "onclick";
    public static final String PROPERTY_IMAGE = "image";
    public static final String PROPERTY_HIDDEN_MIXED_STATE = "hidden_mixed_state";

    public Checkbox()
    {
        m_strLabel = null;
        m_strLabelAlign = "right";
        m_isMixed = false;
        m_bHasFocus = false;
    }

    public String getLabel()
    {
        return m_strLabel;
    }

    public void setLabel(String strLabel)
    {
        m_strLabel = strLabel;
    }

    public String getLabelAlign()
    {
        return m_strLabelAlign;
    }

    public void setLabelAlign(String strLabelAlign)
    {
        m_strLabelAlign = strLabelAlign;
    }

    public boolean getMixed()
    {
        return m_isMixed;
    }

    public void setMixed(boolean isMixed)
    {
        m_isMixed = isMixed;
    }

    @Override
    public boolean canAcceptFocus()
    {
        // The box takes focus only when it is enabled and visible, and either setFocus was called
        // on it or all accessibility features are turned on.
        return isEnabled() && isVisible() && (m_bHasFocus || AccessibilityService.isAllAccessibilitiesEnabled());
    }

    @Override
    public void setFocus()
    {
        m_bHasFocus = true;
        super.setFocus();
    }

    @Override
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[]{"onclick"});
    }

    @Override
    public void updateStateFromRequest()
    {
        ServletRequest request = getPageContext().getRequest();
        // the hidden field tells whether the checkbox was posted at all
        if (request.getParameter(getNonRenderElementName("hidden")) != null)
        {
            updateOldValue();
            // Browsers leave unchecked boxes out of a form post, so the box counts as checked
            // whenever this parameter is present, whatever its value.
            String strChecked = request.getParameter(getNonRenderElementName());
            // A disabled box keeps its value, though updateOldValue has still run.
            if (isEnabled())
                setValue(strChecked != null);
        }
        String strMixedState = request.getParameter(getNonRenderElementName("hidden_mixed_state"));
        // Mixed state is only ever cleared here, never set; any value other than "false" in any
        // letter case leaves it unchanged.
        if (strMixedState != null && strMixedState.equalsIgnoreCase("false"))
            setMixed(false);
    }

    private String m_strLabel;
    private String m_strLabelAlign;
    private boolean m_isMixed;
    private boolean m_bHasFocus;
}
