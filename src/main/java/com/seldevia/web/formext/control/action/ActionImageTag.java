package com.seldevia.web.formext.control.action;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * <p>
 * Tag class to generate the HTML for an <code>ActionImage</code> component
 * displayed on the form.
 */
public class ActionImageTag extends ActionImageLinkTag {
    /**
     * Constructor
     */
    public ActionImageTag() {
    }

    /**
     * {@inheritDoc}
     * 
     * @return Class the <code>ActionImage</code> class
     */
    @Override
    protected Class getControlClass() {
        return ActionImage.class;
    }

    /**
     * Resolves the datafield value and sets it as the image source.
     * 
     * @param action
     *            The action to set properties for.
     * @param strVal
     *            The value of the datafield which was resolved.
     */
    @Override
    protected void setDataFieldControlProperty(ActionImageLink action, String strVal) {
        action.setSrc(strVal);
    }

    /**
     * Renders <code>img</code> to the <code>JspWriter</code>
     * 
     * @param out
     *            The <code>JspWriter</code> output writer.
     * @exception IOException
     */
    @Override
    protected void renderEnd(JspWriter out) throws IOException {
        // Static actions refresh enabled and visible state from the event arguments before the
        // visibility check; dynamic ones get that state on the client instead.
        ActionImage action = (ActionImage) getControl();
        if (!action.isDynamic()) {
            action.updateState(getEventArgs());
        }
        if (action.isVisible()) {
            StringBuffer htmlBuilder = new StringBuffer(256);
            // Dynamic images render both enabled (_1) and disabled (_2) variants hidden, and the
            // registered client script chooses which to show.
            if (action.isDynamic()) {
                ActionMultiselect.registerActionControl(action);
                htmlBuilder.append("<div class='actionimage' id='");
                renderDynamicElementName(htmlBuilder, action);
                htmlBuilder.append("'>");
                htmlBuilder.append("<div id='");
                renderDynamicElementName(htmlBuilder, action);
                htmlBuilder.append("_1' style='display:none'>");
                renderImage(action, htmlBuilder, true);
                htmlBuilder.append("</div>");
                htmlBuilder.append("<div id='");
                renderDynamicElementName(htmlBuilder, action);
                htmlBuilder.append("_2' style='display:none'>");
                renderImage(action, htmlBuilder, false);
                htmlBuilder.append("</div></div>");
                htmlBuilder.append("<script>registerActionControl('");
                renderDynamicElementName(htmlBuilder, action);
                // The argument order of this registerActionControl call must match the client
                // function's signature and is the same as in ActionLinkTag.
                htmlBuilder.append("','").append(action.getAction()).append("',").append("this").append(",").append(
                        action.showIfDisabled()).append(",").append(action.showIfInvalid()).append(",").append(action.getDynamic()).append(",").append(
                        "false").append(",'").append(
                        (action.getOnCompleteClient() != null) ? makeSafeQuoteString(action.getOnCompleteClient()) : "").append("');</script>");
            } else {
                // Static images render only the variant for the current enabled state.
                renderImage(action, htmlBuilder, action.isEnabled());
            }
            // A hot key handler is only emitted for enabled actions.
            if (action.isEnabled()) {
                renderHotKeyHandler(htmlBuilder, getClientEventFunctionCall(), getDynamicElementName(action));
            }
            out.print(htmlBuilder.toString());
        }
    }

    /**
     * Renders the image into the buffer passed in - We simply call
     * renderImageAndLabel
     * 
     * @param action
     *            Action image.
     * @param htmlBuilder
     *            The output buffer.
     * @param bActive
     *            If <code>true</code> then render the enabled action,
     *            otherwise render disabled action.
     * 
     * @see #renderImageAndLabel
     */
    protected void renderImage(ActionImage action, StringBuffer htmlBuilder, boolean bActive) {
        renderImageAndLabel(action, htmlBuilder, bActive);
    }
}
