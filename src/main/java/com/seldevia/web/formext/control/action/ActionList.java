package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Util;

/**
 * <p>
 * This class implements a list of action controls.
 * <p>
 * This is intended to be extended by different flavors of list controls (like
 * menu, etc).
 */
public abstract class ActionList extends ActionControl {
    /**
     * Event name used when list is expanded.
     */
    public static final String EVENT_ONEXPAND = "onexpand";

    /**
     * Event name for accessibility actions.
     */
    public static final String EVENT_ONACCESSIBILITYACTION = "onaccessibilityaction";

    /**
     * List of event names for this control.
     */
    protected static final String[] s_strEventNames = { EVENT_ONEXPAND, EVENT_ONACCESSIBILITYACTION };

    /**
     * Creates a new ActionList instance.
     */
    public ActionList() {
        // Lists cannot be removed, and only onexpand gets a server handler here, although
        // onaccessibilityaction is also listed as an event name.
        setIsRemovable(false);
        //Initializes events
        setEventHandler(EVENT_ONEXPAND, "onExpand", this);
    }

    /**
     * Returns list of event names for this control.
     * 
     * @return List of event names.
     */
    @Override
    public String[] getEventNames() {
        // Adds the list's own events to those of the parent class so both sets are recognised.
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    /**
     * Gets called on expand.
     * 
     * @param actionlist
     *            Action list to expand.
     * @param args
     *            Arguments of event.
     */
    public void onExpand(ActionList actionlist, ArgumentList args) {
        // Expanding is one-way here; collapsing needs an explicit setExpanded(false).
        setExpanded(true);
    }

    /**
     * Returns the ID of the list associated with this ActionList.
     * 
     * @return listId of the ActionList.
     */
    public String getListId() {
        // Defaults to "default" when no list id was set.
        return m_strListId;
    }

    /**
     * Sets the ID of the List that this action is associated with. this id is
     * important if List Selection is used to retrive seleceted items for the
     * action.
     * 
     * @param strListId
     *            the listId of the associated List Control.
     */
    public void setListId(String strListId) {
        m_strListId = strListId;
    }

    /**
     * Returns the HTML used to separate actions.
     * 
     * @return line separator.
     */
    public String getSeparatorHTML() {
        // Defaults to a single space.
        return m_strSeparator;
    }

    /**
     * Sets the HTML separator for the actions in the list.
     * 
     * @param strSeparator
     *            line separator.
     */
    public void setSeparatorHTML(String strSeparator) {
        m_strSeparator = strSeparator;
    }

    /**
     * Returns the minimum number of columns the table should contain, or 0 if
     * directionality is vertical.
     * 
     * @return number of columns in the list.
     */
    public int getColumns() {
        // 0 means vertical layout.
        return m_nColumns;
    }

    /**
     * Sets the minimum number of columns the table should contain, or 0 if
     * directionality is vertical.
     * 
     * @param nColumns
     *            number of columns in the list.
     */
    public void setColumns(int nColumns) {
        m_nColumns = nColumns;
    }

    /**
     * Server side widget to update when done taking some action on this list
     * client-side. Note this is separate property from CommitParameter for the
     * action.
     * 
     * @return the Id of the control to update
     */
    @Override
    public String getOnComplete() {
        return m_strOnComplete;
    }

    /**
     * Server side widget to update when done taking some action on this list
     * client-side. Note this is separate property from CommitParameter for the
     * action.
     * 
     * @param m_strOnComplete
     *            the id of the control to dynamically update after taking some
     *            action on this list, eg. a click
     */
    @Override
    public void setOnComplete(String m_strOnComplete) {
        this.m_strOnComplete = m_strOnComplete;
    }

    /**
     * Sets whether the list is expanded.
     * 
     * @param bExpanded
     *            true if the list should be expanded.
     */
    public void setExpanded(boolean bExpanded) {
        m_bIsExpanded = bExpanded;
    }

    /**
     * Returns whether the list is expanded.
     * 
     * @return true if this list should be expanded.
     */
    public boolean isExpanded() {
        return m_bIsExpanded;
    }

    /**
     * Returns ID of the ActionList.
     * 
     * @return ID of the list.
     */
    @Override
    public String getId() {
        // The id is initialized on demand, so reading it before rendering still gives a stable
        // value.
        initializeId();
        return super.getId();
    }

    /**
     * Returns ID of the ActionList.
     * 
     * @param strParentId
     *            Parent ID of this list.
     * @return ID of this list.
     */
    @Override
    public String getId(String strParentId) {
        initializeId();
        return super.getId(strParentId);
    }

    /**
     * Returns a new child item which represents a more actions link for the
     * list associated with this actions link.
     * 
     * @return MoreActionMenuItem a more action child link associated with this
     *         actions menu
     */
    MoreActionMenuItem getMoreActionMenuItemControl() {
        // Each call returns a new instance, so callers must keep the one they use.
        return new MoreActionMenuItem();
    }

    private String m_strSeparator = " ";
    private String m_strListId = "default";
    private int m_nColumns = 0;
    private String m_strOnComplete = null; // dynamic element to update on complete
    private boolean m_bIsExpanded = false;
}
