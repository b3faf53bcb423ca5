package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * Control for a single dctm-attribute of a <b>DocbaseMultiObjects</b> control,
 * which encapsulates a set of dctm-individual objects. The attribute is shown
 * with its label and its value edit-box.
 *
 */
public class MultiObjectsDocbaseAttribute extends Control
{
    /**
     * The value of the <i>objects</i> property.
     */
    private String m_objects = null;

    /**
     * The value of the <i>attributeName</i> property.
     */
    private String m_attributeName = null;

    /**
     * HTML text to prepend before the label element for the attribute
     *
     */
    private String m_pre = null;

    /**
     * HTML text appended after the label element
     */
    private String m_post = null;

    /**
     * HTML text to insert between the label element and the edit-box
     * element for the attribute. Useful to support a two-column layout.
     */
    private String m_col1 = null;

    /**
     * HTML text to insert after the edit-box element.
     * Useful to support a two-column layout.
     */
    private String m_col2 = null;

    /**
     * The value of the <i>readOnly</i> property.
     */
    private Boolean m_readOnly = null;

    /**
     * The value of the <i>hidden</i> property.
     */
    private Boolean m_hidden = null;

    /**
     * The value of the <i>required</i> property.
     */
    private Boolean m_required = null;

    /**
     * The value of the <i>validate</i> property.
     */
    private boolean m_validate = true;

    /**
     * The value of the <i>lines</i> property.
     */
    private String m_lines = null;

    /**
     * Sets the id of the DocbaseMultiObjects control this attribute belongs to.
     *
     * @param objects The id of the DocbaseMultiObjects control.
     */
    public void setObjects(String objects) {
        m_objects = objects;
    }

    
    /**
     * Returns the id of the DocbaseMultiObjects control this attribute belongs to.
     *
     * @return The id of the DocbaseMultiObjects control.
     */
    public String getObjects() {
    	return m_objects;
    }

    
    /**
     * Sets the name for the dctm-attribute this control displays.
     *
     * @param attribute The name of the dctm-attribute.
     */
    public void setAttribute(String attribute) {
        m_attributeName = attribute;
    }

    
    /**
     * Returns the name of the attribute this control displays.
     *
     * @return The name of the attribute to be displayed.
     */
    public String getAttribute() {
        return m_attributeName;
    }

    
    /**
     * Sets the html-text which is displayed before the label-element.
     *
     * @param pre The html-text.
     */
    public void setPre(String pre) {
        m_pre = pre;
    }

    
    /**
     * Returns the html-text which is displayed before the label-element.
     *
     * @return The html-text.
     */
    public String getPre() {
        return m_pre;
    }

    
    /**
     * Sets the html-text, which is displayed after the label-element.
     *
     * @param post The html-text.
     */
    public void setPost(String post) {
        m_post = post;
    }

    
    /**
     * Returns the html-text which is displayed after the label-element.
     *
     * @return The html-text.
     */
    public String getPost() {
        return m_post;
    }

    
    /**
     * Sets the html-text which is displayed between the label-element
     * and the value-element.
     *
     * @param col1 The html-text.
     */
    public void setCol1(String col1) {
        m_col1 = col1;
    }

    
    /**
     * Returns the html-text which is displayed between the label-element
     * and the value-element.
     *
     * @return The html-text.
     */
    public String getCol1() {
        return m_col1;
    }

    
    /**
     * Sets the html-text which is displayed after the value-element.
     *
     * @param col2 The html-text.
     */
    public void setCol2(String col2) {
        m_col2 = col2;
    }

    
    /**
     * Returns the html-text which is displayed after the value-element.
     *
     * @return The html-text.
     */
    public String getCol2() {
        return m_col2;
    }

    
    /**
     * Sets the flag indicating whether the attribute is readonly.
     *
     * @param readOnly The flag indicating whether this attribute is readonly.
     */
    public void setReadOnly(boolean readOnly) {
    	m_readOnly = readOnly;
    }

    
    /**
     * Gets from this DocbaseMultiObjects control whether the dctm-attribute set
     * for this control is readonly or editable. An attribute set-value handler,
     * if one is registered for the attribute, decides first.
     *
     * @return <code>true</code> if attribute is readonly, <code>false</code> if not.
     */
    public boolean getReadOnly() {
        // The value is looked up and cached on first call; once set through setReadOnly it is
        // never recomputed.
        if (m_readOnly == null) {
            String strAttrNameReadOnly = getAttribute();

            // Needs the objects id to name a DocbaseMultiObjects control on the same form.
            DocbaseMultiObjects control = (DocbaseMultiObjects) getForm().getControl(getObjects(), DocbaseMultiObjects.class);
            IMultiObjectsDocbaseAttributeSetValueHandler handler = control.getAttrSetValueHandler(strAttrNameReadOnly);

            boolean isReadOnly = false;

            // A registered set-value handler overrides the control's own read-only rule for this
            // attribute.
            if (handler != null) {
                isReadOnly = handler.isAttributeReadOnly(strAttrNameReadOnly, control);
            }
            else {
                isReadOnly = control.isAttrReadonly(strAttrNameReadOnly);
            }

            this.setReadOnly(isReadOnly);
        }

        // Boxed fields hold null until looked up, which is how "not yet known" is told apart from
        // false.
        return m_readOnly.booleanValue();
    }

    
    /**
     * Sets the flag indicating whether the attribute is hidden.
     *
     * @param hidden The flag indicating whether this attribute is hidden.
     */
    public void setHidden(boolean hidden) {
        m_hidden = hidden;
    }

    
    /**
     * Gets from this DocbaseMultiObjects control if the dctm-attribute set
     * for this control is hidden or visible.
     *
     * @return <code>true</code> if attribute is hidden, <code>false</code> if not.
     */
    public boolean getHidden() {
        // Cached on first call in the same way as getReadOnly; an explicit setHidden prevents the
        // lookup.
        if (m_hidden == null) {
           DocbaseMultiObjects objects = (DocbaseMultiObjects) getForm().getControl(getObjects(), DocbaseMultiObjects.class);
            setHidden(objects.isAttrHidden(getAttribute()));
        }

        return m_hidden.booleanValue();
    }

    
    /**
     * Sets the flag indicating whether the attribute is required.
     *
     * @param required The flag indicating whether this attribute is required.
     */
    public void setRequired(boolean required) {
        m_required = required;
    }

    
    /**
     * Gets from this DocbaseMultiObjects control if the dctm-attribute is a required one.
     *
     * @return <code>true</code> if attribute is required, <code>false</code> if not.
     */
    public boolean getRequired() {
        // Cached on first call; an explicit setRequired prevents the lookup.
        if (m_required == null) {
            DocbaseMultiObjects objects = (DocbaseMultiObjects) getForm().getControl(getObjects(), DocbaseMultiObjects.class);
            setRequired(objects.isAttrRequired(getAttribute()));
        }

        return m_required.booleanValue();
    }

    
    /**
     * Sets the flag indicating whether we should do form validation.
     *
     * @param validate true to enable validation, false if not.
     */
    public void setValidate(boolean validate) {
        m_validate = validate;
    }

    
    /**
     * Returns whether this object should perform form validation.
     *
     * @return true to perform validation, false if not.
     */
    public boolean getValidate() {
        return m_validate;
    }

    
    /**
     * Sets the number of lines for wrap.
     *
     * @param lines The number of lines for wrap.
     */
    public void setLines(String lines) {
        m_lines = lines;
    }

    
    /**
     * Returns the number of lines for wrap.
     *
     * @return The the property <i>m_lines</i>.
     */
    public String getLines() {
        return m_lines;
    }
}
