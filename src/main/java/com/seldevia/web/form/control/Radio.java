/*
 * A radio-button control whose boolean value says whether it is the selected member of its group;
 * RadioTag renders it and updateStateFromRequest reads the group's request parameter back into
 * that value.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Util;

public class Radio extends BooleanInputControl {

    public static final String EVENT_ONCLICK = "onclick";

    public static final String ALIGN_LEFT = "left";

    public static final String ALIGN_RIGHT = "right";

    public Radio() {
        super();
        // Starts unchecked, so a radio whose group is never posted stays false.
        setValue(false);
    }

    public String[] getEventNames() {
        return Util.concatarray(super.getEventNames(),
                new String[]{EVENT_ONCLICK});
    }

    public void updateStateFromRequest() {
        updateOldValue();
        String groupString = Util.getRequestParameter(getPageContext()
                .getRequest(), getGroup());

        // A missing parameter for the group keeps the current value; otherwise only the radio
        // whose non-render element name equals the posted value becomes true.
        if (groupString != null) {
            setValue(groupString.equals(getNonRenderElementName()));
        }
    }

    public String getLabel() {
        return m_strLabel;
    }

    public void setLabel(String labelText) {
        m_strLabel = labelText;
    }

    public String getLabelAlign() {
        return m_strLabelAlign;
    }

    public void setLabelAlign(String labelAlign) {
        m_strLabelAlign = labelAlign;
    }

    public String getGroup() {
        return m_strGroup;
    }

    public void setGroup(String group) {
        m_strGroup = group;
    }

    public String getId(){
        initializeId();
        return super.getId();
    }

    public String getId(String suffix) {
        initializeId();
        return super.getId(suffix);
    }
    
    /**
     * Focusable only once setFocus has run or when all accessibility features are on, and never
     * while disabled or hidden.
     */
    public boolean canAcceptFocus(){
        return isEnabled() && isVisible() && 
        (m_bHasFocus || AccessibilityService.isAllAccessibilitiesEnabled());
    }
    
  public void setFocus(){
      m_bHasFocus = true;
      super.setFocus();
  }
    
    private String m_strLabel = null;

    private String m_strLabelAlign = ALIGN_RIGHT;

    private String m_strGroup = null;
    
    private boolean m_bHasFocus =false;
}
