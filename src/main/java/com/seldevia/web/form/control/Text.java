package com.seldevia.web.form.control;

import com.seldevia.web.form.Util;

/**
 * Single line text input whose value is plain string state. It adds onvaluechange and can be the
 * form's default enter target.
 */
public class Text extends StringInputControl implements IAutoCompleteEnabledControl {
    private String m_strSize = null;
    private String m_strMaxLength = null;
    private boolean m_bDefaultOnEnter = false;
    private boolean m_bDisableEnter = false;

    public static final String EVENT_ONVALUECHANGE = "onvaluechange";

    public Text() {
    }

    /**
     * Text control method.
     * Returns the string value of the control.
     *
     * @return A string value for this text control
     */
    public String getInputValue() {
        return getValue();
    }

    public String[] getEventNames() {
        // Adds onvaluechange to the inherited events. A new array is built on each call.
        return (String[]) Util.concatarray(super.getEventNames(), new String[] { EVENT_ONVALUECHANGE });
    }

    /**
     * Registers this control as the default onEnter handler.
     *
     * @param bDefaultOnEnter True to make this control the default onEnter handler.
     */
    public void setDefaultOnEnter(boolean bDefaultOnEnter) {
        m_bDefaultOnEnter = bDefaultOnEnter;
    }

    /**
     * Returns true if this control is registered as the default onEnter handler.
     *
     * @return A boolean specifying whether this control
     *         is the default onEnter handler.
     */
    public boolean isDefaultOnEnter() {
        return m_bDefaultOnEnter;
    }

    /**
     * Specifies the size of this control, in chars.
     *
     * @param strSize Control size, in chars
     */
    public void setSize(String strSize) {
        m_strSize = strSize;
    }

    /**
     * Returns the size of this control, in chars.
     *
     * @return size as a numeric string, in chars
     */
    public String getSize() {
        return m_strSize;
    }

    /**
     * Specifies the maximum number of chars that can be entered; null for no limit.
     *
     * @param strMaxLength Maximum length, in chars
     */
    public void setMaxLength(String strMaxLength) {
        m_strMaxLength = strMaxLength;
    }

    /**
     * Returns the maximum number of chars that can be entered, or null for no limit.
     */
    public String getMaxLength() {
        return m_strMaxLength;
    }

    public boolean canAcceptFocus() {
        // Hidden or disabled fields cannot take focus.
        return isEnabled() && isVisible();
    }

    /**
     * If true, this text control will not allow an enter to invoke its
     * form submission mechanism.
     *
     * @param bDisableEnter If true, disables submission from the enter key.
     */
    public void setDisableEnter(boolean bDisableEnter) {
        m_bDisableEnter = bDisableEnter;
    }

    /**
     * Returns true if this text field is preventing submission
     * when an enter is pressed while this control is in focus.
     *
     * @return boolean specifying whether enter-based submission is
     *         turned off for this text control.
     */
    public boolean isDisableEnter() {
        return m_bDisableEnter;
    }

    public String getId() {
        // Delegates with no form name.
        return getId(null);
    }

    public String getId(String strForm) {
        // Initializes the id before the superclass builds it from the form name.
        initializeId();
        return super.getId(strForm);
    }
}
