package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Custom JSP tag for the {@link MultiObjectsDocbaseAttributeLabel} control.
 *
 *
 */

public class MultiObjectsDocbaseAttributeLabelTag extends ControlTag {
	
	private String m_objects = null;
	private String m_attributeName  = null;

    /**
     * Indicates the default CSS class to apply for the attribute label.
     */
    private static final String DEFAULT_CLASS = "defaultDocbaseAttributeLabelStyle";


    /**
     * This protected method is called by the base class, it should return the
     * {@link MultiObjectsDocbaseAttributeLabel} control class.
     *
     * @return The {@link MultiObjectsDocbaseAttributeLabel} class object
     */
    protected Class getControlClass() {
        return MultiObjectsDocbaseAttributeLabel.class;
    }

    /**
     * Forgets changes (if any) made to the object.
     */
    public void release() {
        // Tags may be pooled and reused, so the per-use values are cleared here.
        super.release();
        m_objects = null;
        m_attributeName = null;
    }

    public void setObjects(String objects) {
        m_objects = objects;
    }

    public void setAttribute(String attr) {
        m_attributeName = attr;
    }

    protected void setControlProperties(Control ctrl) {
        super.setControlProperties(ctrl);
        MultiObjectsDocbaseAttributeLabel mObjectsLabel = (MultiObjectsDocbaseAttributeLabel) ctrl;

        // Only attributes given on the tag are copied, so values already on the control are kept.
        if (m_objects != null)
            mObjectsLabel.setObjects(m_objects);

        if (m_attributeName != null)
            mObjectsLabel.setAttribute(m_attributeName);
    }

    /**
     * This protected method is called by this base class ControlTag
     * to render the controls label.
     *
     * @param out The output stream to render to.
     *
     * @exception IOException
     * @exception JspTagException
     */
    protected void renderEnd(JspWriter out) throws IOException, JspTagException {
    	MultiObjectsDocbaseAttributeLabel control = (MultiObjectsDocbaseAttributeLabel) getControl();

        if (control.isVisible()) {
            String strCssClass = control.getCssClass();
            String strCssStyle = control.getCssStyle();
            String strFinalClass = strCssClass;

            // Only null falls back to the default class; an empty class string is passed as it is.
            if (strCssClass == null) {
                strFinalClass = DEFAULT_CLASS;
            }

            // The label is run through formatText before rendering.
            String strLabelValue = formatText(control.getAttributeLabel());

            DocbaseAttributeLabelUtility.renderLabel(out, strFinalClass, strCssStyle, strLabelValue);
        }
    }
}
