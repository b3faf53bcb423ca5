package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.control.StringInputControl;

/**
 * This class renders the localized attribute-label for the DocbaseMultiObjects-Control
 *
 *
 */
public class MultiObjectsDocbaseAttributeLabel extends StringInputControl
{
    /**
     * The value of the <i>objects</i> property.
     */
    private String m_objects = null;

    /**
     * The value of the <i>attribute</i> property.
     */
    private String m_attributeName = null;

    /**
     * Sets the dctm-objects this control is working on.
     *
     * @param objects The object(s) to set.
     */
    public void setObjects(String objects) {
        m_objects = objects;
    }

    /**
     * Gets the dctm-objects this control is working on.
     *
     * @return The objects to be obtained.
     */
    public String getObjects() {
    	return m_objects;
    }


    /**
     * Sets the dctm-attribute used for this control.
     *
     * @param attribute The attribute to be set.
     */
    public void setAttribute(String attribute) {
        m_attributeName = attribute;
    }

    /**
     * Gets the dctm-attribute used for this control.
     *
     * @return The attribute to be obtained.
     */
    public String getAttribute() {
        return m_attributeName;
    }

    /**
     * Called by the JSP tag and should return the label for the
     * attribute used by this control.
     *
     * @return A label for the current attribute.
     */
    public String getAttributeLabel() {
        // The objects id must name a DocbaseMultiObjects control on this form.
        DocbaseMultiObjects control = (DocbaseMultiObjects) getForm().getControl(getObjects());
        String labelValue = control.getAttrLabel(getAttribute());

        // A null or empty label falls back to the attribute name, so the label is never empty when
        // an attribute is set.
        if (labelValue == null || labelValue.length() == 0)
            labelValue = getAttribute();

        return labelValue;
    }

}
