/*
 * Renders the topic setting as a checkbox. Reading the value first applies the attribute's
 * "showtopic" configuration as the control's default, then asks the control for the live topic
 * state, so the default only matters when no topic can be read. The checkbox is disabled whenever
 * the control reports the object as read-only.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.formext.config.IConfigElement;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ShowTopicDocbaseAttributeValueTag extends DocbaseAttributeValueTag {
    /**
     * Default checkbox value, "false" unless a "showtopic" configuration element supplies another;
     * also returned by getDefaultSingleValue.
     */
    String m_defValue;

    public ShowTopicDocbaseAttributeValueTag() {
        this.m_defValue = "false";
    }

    protected Class getControlClass() {
        return ShowTopicDocbaseAttributeValue.class;
    }

    protected String getValueFromDocbaseObject() {
        String value = null;

        return getShowTopic();
    }

    protected String getShowTopic() {
        ShowTopicDocbaseAttributeValue parent = (ShowTopicDocbaseAttributeValue) getControl();

        // Must run before getShowTopicValue, since that method returns the configured default when
        // the topic is unavailable.
        SetDynamicAttributes(parent);
        String sValue = parent.getShowTopicValue();
        if (sValue == null) {
            sValue = "";
        }

        return sValue;
    }

    protected void renderSingleAttribute(String name, String value, boolean readOnly, boolean overRidden, JspWriter out) throws JspTagException {
        renderShowTopicCheckbox(value);
    }

    private void SetDynamicAttributes(ShowTopicDocbaseAttributeValue parent) {
        DocbaseAttributeValue parentSAVal = (DocbaseAttributeValue) getControl();
        DocbaseObject objParent = (DocbaseObject) getForm().getControl(parentSAVal.getObject());
        String sCommentThreadAttr = "showtopic";

        IConfigElement attr = objParent.getConfigForAttribute(parentSAVal.getAttribute(), sCommentThreadAttr);
        if (attr != null) {
            this.m_defValue = attr.getValue();
            parent.setDefaultValue(this.m_defValue);
        }
    }

    protected void renderShowTopicCheckbox(String value) {
        DocbaseAttributeValue parent = (DocbaseAttributeValue) getControl();

        CheckboxTag tag = new CheckboxTag();
        tag.setPageContext(this.pageContext);
        tag.setParent(this);

        tag.setName(parent.getElementName("value"));

        tag.setId(getId());

        tag.setTooltip(parent.getToolTip());
        tag.setValue(value);
        // Read-only here comes from the control's modifiability check, so a user lacking write
        // access sees a disabled checkbox.
        if (parent.isReadonly()) {
            tag.setEnabled("false");
        }
        try {
            tag.doStartTag();
            tag.doEndTag();
        } catch (JspTagException e) {
            // A tag failure is only printed to the error stream and the page continues without the
            // checkbox output.
            e.printStackTrace();
        }
    }

    /**
     * Reflects the "showtopic" configuration only after getShowTopic has run; before that it is
     * still "false".
     */
    protected String getDefaultSingleValue() {
        return this.m_defValue;
    }
}
