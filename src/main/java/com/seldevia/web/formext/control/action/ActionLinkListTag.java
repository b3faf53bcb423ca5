package com.seldevia.web.formext.control.action;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * <p>
 * Class representor of the <code>&lt;ActionLinkListTag&gt;</code> tag which
 * is used to iterate over collection of items on the HTML page to render or
 * nested tags and controls in it.
 *
 * @see ActionList
 * @see ActionLinkList
 */
public class ActionLinkListTag extends ActionListTag {
    /**
     * Release the taglib for garbage collection
     */
    @Override
    public void release() {
        super.release();
        m_bShowLabels = null;
        m_bShowImages = null;
    }

    /**
     * Set whether labels should be displayed, based on a tag's showlabels
     * attribute.
     * 
     * @param strShowLabels
     *            the attribute value
     */
    public void setShowlabels(String strShowLabels) {
        // Any value other than "true" (case ignored) yields false and hides labels for every child
        // action.
        m_bShowLabels = Boolean.valueOf(strShowLabels);
    }

    /**
     * Set whether images should be displayed, based on a tag's showimages
     * attribute.
     * 
     * @param strShowImages
     *            the attribute value
     */
    public void setShowimages(String strShowImages) {
        m_bShowImages = Boolean.valueOf(strShowImages);
    }

    /**
     * Returns the {@link com.seldevia.web.formext.control.action.ActionLinkList}
     * class.
     * 
     * @return the <code>ActionLinkList</code> class
     */
    @Override
    protected Class getControlClass() {
        return ActionLinkList.class;
    }

    /**
     * Returns the {@link com.seldevia.web.formext.control.action.ActionLinkTag}
     * class.
     * 
     * @return the <code>ActionLinkTag</code> class
     */
    @Override
    protected Class getActionTagClass() {
        return ActionLinkTag.class;
    }

    /**
     * Sets control properties.
     * 
     * @param control
     *            Control to set properties for.
     */
    @Override
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        ActionLinkList actionLinkList = (ActionLinkList) control;
        // Only attributes given on the tag override the list's true defaults.
        if (m_bShowImages != null) {
            actionLinkList.setShowImages(m_bShowImages.booleanValue());
        }
        if (m_bShowLabels != null) {
            actionLinkList.setShowLabels(m_bShowLabels.booleanValue());
        }
    }

    /**
     * Sets <code>ActionLinkListTag</code> properties.
     * 
     * @param tag
     *            Action list tag.
     * @param actionDecl
     *            Action declaration.
     */
    @Override
    protected void setActionTagProperties(ActionControlTag tag, IConfigElement actionDecl) {
        super.setActionTagProperties(tag, actionDecl);
        ActionLinkList actionLinkList = (ActionLinkList) getControl();
        ActionImageLinkTag actionLinkTag = (ActionImageLinkTag) tag;
        // get the attributes to apply
        String HTML = actionDecl.getAttributeValue("src");
        if (HTML != null) {
            actionLinkTag.setSrc(HTML);
        }
        HTML = actionDecl.getAttributeValue("srcdisabled");
        if (HTML != null) {
            actionLinkTag.setSrcdisabled(HTML);
        }
        HTML = actionDecl.getAttributeValue("showlabel");
        if (HTML != null) {
            actionLinkTag.setShowlabel(HTML);
        }
        // A list-level false overrides the per-action config value; a list-level true leaves the
        // config value in force.
        if (actionLinkList.getShowLabels() == false) {
            // show labels was off, we want to override what came from
            // config
            actionLinkTag.setShowlabel("false");
        }
        HTML = actionDecl.getAttributeValue("showimage");
        if (HTML != null) {
            actionLinkTag.setShowimage(HTML);
        }
        // The same rule applies to images: list-level off always wins over config.
        if (actionLinkList.getShowImages() == false) {
            // show images was off, we want to override what came from
            // config
            actionLinkTag.setShowimage("false");
        }
    }

    private Boolean m_bShowLabels = null;
    private Boolean m_bShowImages = null;
}
