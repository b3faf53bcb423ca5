package com.seldevia.web.formext.control.action;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * <p>
 * Class representor of the <code>&lt;ActionLink&gt;</code> tag which is used
 * to render an action link.
 *
 * @see ActionControlTag
 * @see ActionImageLinkTag
 * @see ActionLink
 * @see ActionImageLink
 */
public class ActionLinkTag extends ActionImageLinkTag {
    /**
     * <code>ActionLinkTag</code> constructor.
     *
     */
    public ActionLinkTag() {
    }

    /**
     * Returns control class.
     *
     * @return the <code>ActionLink</code> class
     */
    @Override
    protected Class getControlClass() {
        return ActionLink.class;
    }

    /**
     * Resolves the datafield value and sets it as the label.
     * 
     * @param action
     *            The action to set properties for.
     * @param strVal
     *            The value of the datafield which was resolved.
     */
    @Override
    protected void setDataFieldControlProperty(ActionImageLink action, String strVal) {
        // Links bind a datafield to the visible label, unlike images, which bind it to the source.
        action.setLabel(strVal);
    }

    /**
     * Renders the action link to the <code>JspWriter</code>
     *
     * @param out
     *            The <code>JspWriter</code> output writer object.
     * @exception IOException
     */
    @Override
    protected void renderEnd(JspWriter out) throws IOException {
        ActionLink actionLink = (ActionLink) getControl();
        if (!actionLink.isDynamic()) {
            actionLink.updateState(getEventArgs());
        }
        // Renders nothing for an invisible action, including no hot key handler.
        if (actionLink.isVisible()) {
            StringBuffer htmlBuilder = new StringBuffer(256);
            if (actionLink.isDynamic()) {
                renderDynamic(htmlBuilder, actionLink);
            } else {
                renderStandard(htmlBuilder, actionLink);
            }
            if (actionLink.isEnabled()) {
                renderHotKeyHandler(htmlBuilder, getClientEventFunctionCall(), getDynamicElementName(actionLink));
            }
            out.print(htmlBuilder.toString());
        }
    }

    /**
     * Load the dynamic html
     *
     * @param htmlBuilder
     *            The output string buffer.
     * @param actionLink
     *            The action link.
     */
    public void renderDynamic(StringBuffer htmlBuilder, ActionLink actionLink) {
        ActionMultiselect.registerActionControl(actionLink);
        htmlBuilder.append("<div style='display:inline' id='");
        renderDynamicElementName(htmlBuilder, actionLink);
        htmlBuilder.append("'>");
        htmlBuilder.append("<div id='");
        renderDynamicElementName(htmlBuilder, actionLink);
        // The linkspacer value is written as pixel right padding; a null value would appear as the
        // text "null" followed by px.
        htmlBuilder.append("_1' style='display:none;padding-right:").append(actionLink.getLinkspacer()).append("px'>");
        renderImageAndLabel(actionLink, htmlBuilder, true);
        htmlBuilder.append("</div>");
        htmlBuilder.append("<div id='");
        renderDynamicElementName(htmlBuilder, actionLink);
        htmlBuilder.append("_2' style='display:none;padding-right:").append(actionLink.getLinkspacer()).append("px'>");
        // The disabled variant is also rendered so the client can switch states without a server
        // round trip.
        renderImageAndLabel(actionLink, htmlBuilder, false);
        htmlBuilder.append("</div></div>");
        htmlBuilder.append("<script>registerActionControl('");
        renderDynamicElementName(htmlBuilder, actionLink);
        // This argument order must match the client-side registerActionControl function.
        htmlBuilder.append("','").append(actionLink.getAction()).append("',").append("this").append(",").append(actionLink.showIfDisabled()).append(",").append(
                actionLink.showIfInvalid()).append(",").append(actionLink.getDynamic()).append(",").append("false").append(",'").append(
                (actionLink.getOnCompleteClient() != null) ? makeSafeQuoteString(actionLink.getOnCompleteClient()) : "").append("');</script>");
    }

    /**
     * Load the standard html
     *
     * @param htmlBuilder
     *            The output string buffer.
     * @param actionLink
     *            The action link.
     */
    public void renderStandard(StringBuffer htmlBuilder, ActionLink actionLink) {
        // Static links get a fixed 6px right margin, not the linkspacer value.
        htmlBuilder.append("<span style='display:inline;margin-right:6px'>");
        renderImageAndLabel(actionLink, htmlBuilder, actionLink.isEnabled());
        htmlBuilder.append("</span>");
    }
}
