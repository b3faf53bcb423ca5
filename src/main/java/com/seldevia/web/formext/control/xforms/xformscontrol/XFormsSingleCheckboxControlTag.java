package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tag for single checkbox custom XForms select control.
 *
 */
public class XFormsSingleCheckboxControlTag extends XFormsControlTag
{
    /**
     * Returns the class of the control.
     */
    protected Class getControlClass()
    {
        return XFormsSingleCheckboxControl.class;
    }


    /**
     * Renders the control by generating HTML for a single checkbox element.
     * The checkbox element as part of the HTML form.
     *
     * @param aWriter jsp output stream.
     */
    protected void renderEnd(final JspWriter aWriter) throws IOException, JspTagException
    {
        super.renderEnd(aWriter);

        // Base rendering has already run; nothing of the checkbox is written for an invisible
        // control.
        if (!getControl().isVisible()) // no need to continue
            return;

        StringBuffer StrBuff = new StringBuffer(512);
        XFormsSingleCheckboxControl scbc = (XFormsSingleCheckboxControl) getControl();

        if (scbc != null)
        {
            NodeList children = ((AbstractFormControl)m_xformsElement).getElement().getChildNodes();
            String strCheckValue = null;
            String strUncheckValue = null;
            boolean bSelectedItem = false;

            for (int i = 0; i < children.getLength(); i++)
            {
                final Node n = children.item(i);

                // Node type 1 is ELEMENT_NODE; other child nodes are skipped.
                if (n.getNodeType() != 1)
                    continue;

                Element e = (Element)n;

                if (e.getLocalName().equals("item"))
                {
                    // get the value of the item
                    String value = "";
                    Element valElem = getElementNode(e, "value");
                    if (valElem != null)
                    {
                        Node txtChild = valElem.getFirstChild();
                        // Assumes the value element's first child is its text; an empty value
                        // element leaves the value empty.
                        if (txtChild != null)
                            value = txtChild.getNodeValue();
                    }

                    // check_status is read first without a namespace, then in the Documentum
                    // schema namespace if the plain attribute is empty.
                    String itemCheckStatus = e.getAttribute("check_status");
                    if (itemCheckStatus.length() == 0)
                        itemCheckStatus = e.getAttributeNS("http://www.seldevia.com/schemas/xforms", "check_status");

                    // The item marked "true" supplies the checked value and the item marked
                    // "false" the unchecked value; a later item of the same kind overwrites an
                    // earlier one.
                    if (itemCheckStatus.equals("true"))
                    {
                        strCheckValue = value;
                        // If any of the itmes has a selected attribute true,
                        // set bSelectedItem true. The assumption made is that even if
                        // more than 2 values appear under item for contentbase XML,
                        // only one of them can have its selected attribute set to true.
                        String itemSelect = e.getAttributeNS("http://www.w3.org/2002/xforms", "selected");
                        // Only the checked-value item's xforms:selected decides whether the box
                        // starts checked.
                        if (itemSelect.equals("true"))
                            bSelectedItem = true;
                    }
                    else if (itemCheckStatus.equals("false"))
                    {
                        strUncheckValue = value;
                    }
                }
            }

            StrBuff.append("<input class=\"checkbox-widget\" type=\"checkbox\" ");
            StrBuff.append(renderNameAndId(getControl()));
            renderTabIndex(StrBuff);
            StrBuff.append(" title=\"");
            StrBuff.append(scbc.getToolTip());
            StrBuff.append("\"");
            if (!scbc.isEnabled())
                StrBuff.append(" disabled ");
            if (bSelectedItem)
                StrBuff.append(" checked ");

            StrBuff.append(" value=\"");
            // If no item was marked "true" this writes the text "null".
            StrBuff.append(strCheckValue);
            StrBuff.append("\"");

            renderEventArg(StrBuff, "onclick", XFormsSingleCheckboxControl.EVENT_ONVALUECHANGE);

            StrBuff.append(">");

            // hidden field carrying the unchecked value
            StrBuff.append("<input class=\"checkbox-widget\" type=\"hidden\" ");
            StrBuff.append(renderNameAndId(getControl()));
            // A disabled hidden field is not submitted, matching the disabled checkbox.
            if (!scbc.isEnabled())
                StrBuff.append(" disabled ");
            StrBuff.append(" value=\"");
            // If no item was marked "false" this writes the text "null".
            StrBuff.append(strUncheckValue);
            StrBuff.append("\"");
            StrBuff.append(" >");
        }
        aWriter.print(StrBuff.toString());
    }

    private Element getElementNode(Element e, String tagName)
    {
        NodeList children = e.getChildNodes();
        Element result = null;

        for (int i = 0; i < children.getLength(); i++)
        {
            final Node n = children.item(i);

            if (n.getNodeType() != 1)
                continue;

            Element childElement = (Element)n;

            // Depth-first: a direct child is matched by local name before its own descendants are
            // searched.
            if (childElement.getLocalName().equals(tagName))
                return childElement;

            result = getElementNode(childElement, tagName);
            if (result != null)
                return result;
        }

        return result;
    }


    /**
     * Function that extracts info from the encapsulated Chiba Control object
     * The results are stored in both Accelerator UI Control and Tag.
     *
     * @param ctag the ControlTag
     */
    protected void setControlTagProperties(ControlTag ctag)
    {
        super.setControlTagProperties(ctag);
        XFormsSingleCheckboxControl scbc = (XFormsSingleCheckboxControl) getControl();
        XForms xForms = (XForms)getForm().getControl(getXFormsId());

        // Register server event handler from xforms action.
        if (scbc != null && xForms!=null)
        {
            AbstractFormControl abstractChibaControl = xForms.getXFormsElementById(getXFormsElementId());

            if (abstractChibaControl!=null)
            {
                String xformAction = abstractChibaControl.getAction();

                if (xformAction!=null && xformAction.equals("xforms-value-changed"))
                {
                    // The second setEventHandler for the same event follows; which handler remains
                    // depends on the Control implementation.
                    scbc.setEventHandler("onvaluechange", "onInputChange", getControl());
                    scbc.setRunAtClient(true);
                    // register server event handler.
                    scbc.setEventHandler("onvaluechange",
                            "xformsPostInlineServerEvent", getControl());

                    ctag.addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
                    ctag.addEventArg("strSrcCtrl", scbc.getElementName());
                    ctag.addEventArg("strHandlerCtrl", getControl().getElementName());
                    ctag.addEventArg("strHandlerMethod", "onInputChange");
                }
            }
        }
    }

    protected void renderEventArg(StringBuffer stringBuffer, String attrName, String eventName)
    {
        // Recording is added inline only when no server handler method is registered for the
        // event.
        boolean runLocal = getControl().getEventHandlerMethod(eventName) == null;

        if (TestStepRecorder.isRecording() && runLocal)
        {
            stringBuffer.append(" ");
            stringBuffer.append(attrName);
            stringBuffer.append("='");

            stringBuffer.append("setKeys(event);");

            // The two-argument variant is empty in XFormsControlTag subclasses that override it,
            // so this may add nothing.
            this.renderClientEventTestRecordingCall(stringBuffer, attrName);
            stringBuffer.append("' ");
        }

        super.renderEventArg(stringBuffer, attrName, eventName);
    }

    //identifier to control layout
    private final static String RIGHT_LAYOUT_STYLE = "single-right";

    /**
     * Override the method to control the the layout of the control.
     *
     * @param ioWriter The JspWriter
     */
    protected void renderNonLayoutStartTag(JspWriter ioWriter)
        throws IOException, JspTagException, XFormsException
    {
        // for APPEARANCE_SINGLE_RIGHT - single checkbox to float right
        if (RIGHT_LAYOUT_STYLE.equals(m_appearance))
        {
            // In a minimal parent the label cell is not rendered at the start; the control cell
            // opens directly.
            if ("minimal".equals(m_parentAppearance))
            {
                // render control wrapped by one level of table
                ioWriter.print(
                    renderHtmlElementStartTag(
                        "table",
                        getControl().getName(),
                        getWidgetCssStyle(),
                        getWidgetCssClass(),
                        getHtmlTableDefaultProperties()));

                ioWriter.print("<tr>");
                ioWriter.print(
                    renderHtmlElementStartTag(
                        "td",
                        null,
                        getControlCssStyle(),
                        getControlCssClass(),
                        "nowrap"));
                return; // no label
            }
            else if (!"compact".equals(m_parentAppearance))
            {
                // render control wrapped by one level of table
                ioWriter.print(
                    renderHtmlElementStartTag(
                        "table",
                        getControl().getName(),
                        getWidgetCssStyle(),
                        getWidgetCssClass(),
                        getHtmlTableDefaultProperties()));

                ioWriter.print("<tr>");

                String walker = renderTextCell(
                    null, getLabelCssStyle(), getLabelCssClass(),
                    null, getLabelCssStyle(), getLabelCssClass(), false); //false to show asterisk on the right hand
                ioWriter.print(walker);
                ioWriter.print(
                    renderHtmlElementStartTag(
                        "td",
                        null,
                        getControlCssStyle(),
                        getControlCssClass(),
                        "nowrap"));
                return; // label moved
            }
        }
        super.renderNonLayoutStartTag(ioWriter);
    }


    /**
     * Override the method to control the the closing part layout of the control.
     *
     * @param ioWriter The JspWriter
     */
    protected void renderNonLayoutCloseTag(JspWriter ioWriter)
        throws IOException, JspTagException
    {
        if (!getControl().isVisible())
            return;

        StringBuilder walker = new StringBuilder();

        if (RIGHT_LAYOUT_STYLE.equals(m_appearance))
        {
            // for APPEARANCE_SINGLE_RIGHT - single checkbox to float right
            if ("compact".equals(m_parentAppearance))
            {
                super.renderNonLayoutCloseTag(ioWriter);
                return;
            }

            //End of the rendering of HTML form for right-hand label
            walker.append("</td>");

            // The label is rendered after the control cell, which puts it to the right of the
            // checkbox.
            String str = renderTextCell(
                getXFormsLabel(), getLabelCssStyle(), "fieldlabel",
                null, getLabelCssStyle(), "fieldlabel", m_showAsteriskInLabel);
            walker.append(str);

            walker.append("</tr>");
            walker.append("</table>");
            ioWriter.print(walker);
            return;
        }
        super.renderNonLayoutCloseTag(ioWriter);
    }


    /**
     * No border and 0 cellspacing for the html table elements of this control.
     */
    protected String getHtmlTableDefaultProperties()
    {
        return "border=\"0\" cellspacing=\"0\"";
    }


    /*
    * Uses a dedicated control css class for the single-right layout inside a minimal group.
    */
    protected void initDefaultCssProperties()
    {
        super.initDefaultCssProperties();
        if (
            "minimal".equals(m_parentAppearance) &&
            RIGHT_LAYOUT_STYLE.equals(m_appearance))
        {
            // Minimal groups with the single-right layout use a dedicated control CSS class.
            m_controlCssClass = "minimal-group-ctrl-single-right";
        }

        m_htmlTableDefaultProperties = "border=\"0\" cellspacing=\"0\"";
    }


    /**
     * Returns whether this control can issue re-render client events.
     *
     * @return True
     */
    public boolean canReRenderAsEventSource()
    {
        return true;
    }
}
