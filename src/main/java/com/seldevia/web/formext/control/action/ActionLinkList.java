package com.seldevia.web.formext.control.action;

/**
 * Implements a Action List control. It can encapsulate a series of child
 * Actions, each which can be hidden dynamically.
 */
public class ActionLinkList extends ActionList {
    /**
     * Creates a new ActionLinkList instance.
     */
    public ActionLinkList() {
        // Both default to true, so a list shows images and labels unless its tag turns one off.
        this.m_bShowLabels = true;
        this.m_bShowImages = true;
    }

    /**
     * Set whether labels should be displayed, based on a tag's showlabels
     * attribute.
     * 
     * @param bShowLabels
     *            if <code>true</code> labels should be displayed. Defaults to
     *            true.
     */
    public void setShowLabels(boolean bShowLabels) {
        m_bShowLabels = bShowLabels;
    }

    /**
     * Get the showlabels attribute of the tag.
     * 
     * @return boolean <code>true</code>if labels should be displayed.
     */
    public boolean getShowLabels() {
        return m_bShowLabels;
    }

    /**
     * Set whether images should be displayed, based on a tag's showimages
     * attribute.
     * 
     * @param bShowImages
     *            if <code>true</code> images should be displayed. Defaults to
     *            true.
     */
    public void setShowImages(boolean bShowImages) {
        m_bShowImages = bShowImages;
    }

    /**
     * Get the showimages attribute of the tag
     * 
     * @return boolean <code>true</code> if images should be displayed.
     */
    public boolean getShowImages() {
        return m_bShowImages;
    }

    /** indicates whether labels should displayed */
    private boolean m_bShowLabels;

    /** indicates whether images should be displayed */
    private boolean m_bShowImages;
}
