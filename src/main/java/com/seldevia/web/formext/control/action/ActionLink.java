package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.AccessibilityService;

/**
 * <p>
 * Actions are controls which can be used to do an action on the server
 * (non-GET-based). Typically, these are related to a data item within a
 * repeating control, such as a list, table, or combo box.
 * <p>
 * Actions typically result in some action on a designated target object by
 * raising a server-side event tied to the button control.
 * <p>
 * Actions are either buttons or link controls.
 */
public class ActionLink extends ActionImageLink {
    /**
     * Constructor for an action.
     */
    public ActionLink() {
        // Links default to text only; a tag attribute or a list override can still turn the image
        // on.
        setShowImage(false);
        setShowLabel(true);
    }

    /**
     * Returns the id of the GUI component to be rendered.
     * 
     * @return ID of the control.
     */
    @Override
    public String getId() {
        return getId(null);
    }

    /**
     * Returns the id of the GUI component to be rendered.
     * 
     * @return ID of the control.
     */
    @Override
    public String getId(String strParentId) {
        initializeId();
        return super.getId(strParentId);
    }

    /**
     * can accept focus does the control support having focus
     * 
     * @return <code>true</code> if the control can accept focus.
     */
    @Override
    public boolean canAcceptFocus() {
        // A link takes focus only when enabled and visible, and then only once setFocus was called
        // or full accessibility is on.
        return isEnabled() && isVisible() && (m_bHasFocus || AccessibilityService.isAllAccessibilitiesEnabled());
    }

    /**
     * Set the focus on this control
     */
    @Override
    public void setFocus() {
        m_bHasFocus = true;
        super.setFocus();
    }

    private boolean m_bHasFocus = false;
}
