package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * <p>
 * Abstract <code>&lt;ActionImageLinkTag&gt;</code> class tag, specifies the
 * common logic for the image and link action control tags. This class specifies
 * how the actual action link or action image and their text labels are
 * displayed.
 *
 * @see ActionControlTag
 * @see ActionImageTag
 * @see ActionLinkTag
 */
public abstract class ActionImageLinkTag extends ActionControlTag {
    /**
     * Creates a new instance of ActionImageLinkTag
     */
    public ActionImageLinkTag() {
    }

    /**
     * Release the taglib for garbage collection
     */
    @Override
    public void release() {
        // Every attribute is reset to null so a pooled tag instance reused for another element
        // does not carry values from its previous use into setControlProperties.
        super.release();
        m_strSrc = null;
        m_strSrcDisabled = null;
        m_strDatafieldDisabled = null;
        m_strAlttext = null;
        m_strLabel = null;
        m_strWidth = null;
        m_strLinkSpacer = null;
        m_strHeight = null;
        m_strBorder = null;
        m_strHspace = null;
        m_strVspace = null;
        m_bShowLabel = null;
        m_bShowImage = null;
    }

    /**
     * Sets the text label for an <code>ActionLink</code> instance, to be shown
     * on the HTML page.
     */
    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    /**
     * Sets the source URL for the image.
     */
    public void setSrc(String strSrc) {
        m_strSrc = strSrc;
    }

    /**
     * Sets the source URL of the disabled image.
     */
    public void setSrcdisabled(String strDisabled) {
        m_strSrcDisabled = strDisabled;
    }

    /**
     * Sets the datafield that is resolved to the source URL of the disabled
     * image.
     */
    public void setDatafielddisabled(String strDataFieldDisabled) {
        m_strDatafieldDisabled = strDataFieldDisabled;
    }

    /**
     * Sets the alternative text of the image.
     */
    public void setAlttext(String strAltText) {
        m_strAlttext = strAltText;
    }

    /**
     * Sets the pixel width of the image, if the default width of the framework
     * is not to be used, as necessary for image and link actions.
     * <p>
     * If you specify an image's <code>height</code> and <code>width</code>
     * attributes, the browser uses this information to allocate space for the
     * image as it first loads, and then fits the image to the dimensions. This
     * shortens the time required to transmit each page to the browser and
     * allows the browser to display on-screen text during file loading rather
     * than reserving space for images to come later. However, if the specified
     * dimensions are different than the actual size of the image, the image is
     * distorted.
     */
    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    /**
     * Sets the link spacer, in pixels.
     */
    public void setLinkspacer(String strLinkSpacer) {
        m_strLinkSpacer = strLinkSpacer;
    }

    /**
     * Sets the pixel height of the image, if the default height of the
     * framework is not to be used, as necessary for image and link actions.
     * <p>
     * If you specify an image's <code>height</code> and <code>width</code>
     * attributes, the browser uses this information to allocate space for the
     * image as it first loads, and then fits the image to the dimensions. This
     * shortens the time required to transmit each page to the browser and
     * allows the browser to display on-screen text during file loading rather
     * than reserving space for images to come later. However, if the specified
     * dimensions are different than the actual size of the image, the image is
     * distorted.
     */
    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    /**
     * Sets the button border thickness, in pixels, if the default button border
     * thickness of the framework is not to be used, as necessary for image and
     * link actions.
     */
    public void setBorder(String strBorder) {
        m_strBorder = strBorder;
    }

    /**
     * Sets the left and right space offset of the image, if the default left
     * offset of the framework is not to be used, as necessary for image and
     * link actions.
     */
    public void setHspace(String strHspace) {
        m_strHspace = strHspace;
    }

    /** Sets whether the control's label should be displayed. */
    public void setShowlabel(String strShowLabel) {
        // Boolean.valueOf yields false for null or any text other than "true" (case ignored), so a
        // misspelt value hides the label rather than failing.
        m_bShowLabel = Boolean.valueOf(strShowLabel);
    }

    /** Sets whether the control's image should be displayed. */
    public void setShowimage(String strShowImage) {
        // Any value other than "true" (case ignored) turns the image off, and because the field is
        // then non-null it overrides the automatic show-image rule below.
        m_bShowImage = Boolean.valueOf(strShowImage);
    }

    /**
     * Sets the top and bottom space offset of the image, if the default top
     * offset of the framework is not to be used, as necessary for image and
     * link actions.
     */
    public void setVspace(String strVspace) {
        m_strVspace = strVspace;
    }

    /**
     * Returns the <code>ActionImageLink</code> class.
     * 
     * @return Class the <code>ActionImageLink</code> class object.
     */
    @Override
    protected Class getControlClass() {
        return ActionImageLink.class;
    }

    /** Whether NLSID is allowed for this tag. */
    @Override
    protected boolean isNlsidHandlerClass(Class type) {
        return type.equals(ActionImageLinkTag.class);
    }

    /** Whether DataField is allowed for this tag. */
    @Override
    protected boolean isDatafieldHandlerClass(Class type) {
        return type.equals(ActionImageLinkTag.class);
    }

    /** Whether the disabled DataField is allowed for this tag. */
    protected boolean isDatafielddisabledHandlerClass(Class type) {
        return type.equals(ActionImageLinkTag.class);
    }

    /**
     * Sets properties for the control if specified in the implicit object.
     * 
     * @param control
     *            The <code>Control</code> to be bound to.
     */
    @Override
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        ActionImageLink actionLink = (ActionImageLink) control;
        // Only attributes actually given on the tag are pushed, so a null field keeps whatever
        // default the control already had.
        if (m_strLabel != null) {
            // first, we set the Label from the LABEL property.
            actionLink.setLabel(m_strLabel);
        }
        if (m_strAlttext != null) {
            // now set the alttext in the control
            actionLink.setAlttext(m_strAlttext);
        }
        if (m_strWidth != null) {
            actionLink.setWidth(m_strWidth);
        }
        if (m_strLinkSpacer != null) {
            // we set the pixel spacing in the control
            actionLink.setLinkspacer(m_strLinkSpacer);
        }
        if (m_strHeight != null) {
            actionLink.setHeight(m_strHeight);
        }
        if (m_strBorder != null) {
            // we set the border thickness in the control
            actionLink.setBorder(m_strBorder);
        }
        if (m_strHspace != null) {
            // we set the horizontal space in the control
            actionLink.setHspace(m_strHspace);
        }
        if (m_strVspace != null) {
            // we set the vertical space in the control
            actionLink.setVspace(m_strVspace);
        }
        // Repeats the label assignment above; the nlsid and datafield steps that follow can still
        // replace it.
        if (m_strLabel != null) {
            actionLink.setLabel(m_strLabel);
        }
        if (m_bShowLabel != null) {
            actionLink.setShowLabel(m_bShowLabel);
        }
        if (m_strSrc != null) {
            actionLink.setSrc(m_strSrc);
        }
        if (m_strSrcDisabled != null) {
            actionLink.setSrcDisabled(m_strSrcDisabled);
        }
        // This runs after the plain label and alttext, so an nlsid wins over both and sets them to
        // the same localized string.
        if ((getNlsid() != null) && (isNlsidHandlerClass(ActionImageLinkTag.class))) {
            // the NLS string is used as both label and alt text
            String strImageAltName = getForm().getString(getNlsid());
            actionLink.setLabel(strImageAltName);
            actionLink.setAlttext(strImageAltName);
        }
        // A datafield is applied after nlsid, so its resolved value overrides the label (link tag)
        // or source (image tag) set by earlier steps.
        if ((getDatafield() != null) && (isDatafieldHandlerClass(ActionImageLinkTag.class))) {
            String strVal = resolveDatafield(getDatafield());
            if (strVal != null) {
                setDataFieldControlProperty(actionLink, strVal);
            } else {
                // just direct the broken image to some text
                actionLink.setSrc("WARNING: Unable to bind field: " + getDatafield());
            }
        }
        // The check passes ActionImageTag.class while the handler compares to
        // ActionImageLinkTag.class, so under the shown code this branch only runs where a subclass
        // overrides isDatafielddisabledHandlerClass.
        if ((m_strDatafieldDisabled != null) && (isDatafielddisabledHandlerClass(ActionImageTag.class))) {
            String strVal = resolveDatafield(m_strDatafieldDisabled);
            if (strVal != null) {
                // the resolved value becomes the disabled image source
                actionLink.setSrcDisabled(strVal);
            }
        }
        // With no disabled source from any step, the disabled state reuses the enabled image, e.g.
        // src "a.gif" also becomes srcdisabled "a.gif".
        if (actionLink.getSrcDisabled() == null) {
            actionLink.setSrcDisabled(actionLink.getSrc());
        }
        // A source with no explicit showimage turns the image on; an explicit showimage always
        // wins, and with neither the control keeps its own default.
        if ((actionLink.getSrc() != null) && (m_bShowImage == null)) {
            actionLink.setShowImage(true);
        } else if (m_bShowImage != null) {
            actionLink.setShowImage(m_bShowImage);
        }
    }

    @Override
    protected abstract void renderEnd(JspWriter out) throws IOException;

    /**
     * Resolves the datafield value and sets to the correct place in the control
     * (e.g., to the Label for a link control, to the Image source for an image
     * control).
     * 
     * @param action
     *            The action to set properties for.
     * @param strVal
     *            The value of the data field which was resolved.
     */
    protected abstract void setDataFieldControlProperty(ActionImageLink action, String strVal);

    /**
     * Renders the image and/or label of the action.
     * 
     * @param action
     *            Action control.
     * @param htmlBuilder
     *            The actual helper object used to build the HTML code.
     * @param bActive
     *            If <code>true</code> then render the enabled action,
     *            otherwise render disabled action.
     */
    protected void renderImageAndLabel(ActionImageLink action, StringBuffer htmlBuilder, boolean bActive) {
        // A label renders only when enabled and non-empty; an empty string counts the same as
        // null.
        boolean bRenderLabel = ((action.getShowLabel()) && (action.getLabel() != null) && (action.getLabel().length() > 0));
        boolean bRenderImage = false;
        // The enabled state checks src and the disabled state checks srcdisabled, so one state can
        // show an image while the other shows only the label.
        if (bActive) {
            bRenderImage = ((action.getShowImage()) && (action.getSrc() != null) && (action.getSrc().length() > 0));
        } else {
            bRenderImage = ((action.getShowImage()) && (action.getSrcDisabled() != null) && (action.getSrcDisabled().length() > 0));
        }
        // When both parts render they are wrapped in one inline element so the image and label
        // stay on one line, separated by a single non-breaking space.
        if (bRenderImage && bRenderLabel) {
            // combination Label and image, we need a DIV wrapper to put it all on one line
            htmlBuilder.append("<div style='whitespace:nowrap;display:inline'>");
            renderImageHtml(action, htmlBuilder, bActive);
            // space between image and label
            htmlBuilder.append("&nbsp;");
            renderLabelHtml(action, htmlBuilder, bActive);
            htmlBuilder.append("</div>");
        } else if (bRenderImage) {
            // just render the image;
            renderImageHtml(action, htmlBuilder, bActive);
        } else if (bRenderLabel) {
            // just render the Label
            renderLabelHtml(action, htmlBuilder, bActive);
        }
    }

    /**
     * Renders the image of the action.
     * 
     * @param action
     *            Action control.
     * @param htmlBuilder
     *            The output buffer.
     * @param bActive
     *            If <code>true</code> then render the enabled action,
     *            otherwise render disabled action.
     */
    private void renderImageHtml(ActionImageLink action, StringBuffer htmlBuilder, boolean bActive) {
        String imgSrc = null;
        if (bActive) {
            imgSrc = action.getSrc();
        } else {
            imgSrc = action.getSrcDisabled();
        }
        // The path is resolved through the current theme before any existence check, so the check
        // and the emitted src both use the themed path.
        String imageSrc = BrandingService.getThemeResolver().getResourcePath(imgSrc, getForm().getPageContext(), true);
        // Absolute http(s) sources skip the file check; a local source that does not exist renders
        // nothing at all, not even the anchor.
        if (imageSrc.startsWith("http") || FileChecker.isExist(imageSrc, pageContext)) {
            Dimension dim = ImageService.getDimensions(imageSrc, getForm().getPageContext());
            // Tooltip fallback order is explicit tooltip, then label, then alttext, then an alt
            // text looked up from the image itself.
            String tooltip = action.getToolTip();
            if (tooltip == null) {
                tooltip = action.getLabel();
                if (tooltip == null) {
                    tooltip = action.getAlttext();
                    if (tooltip == null) {
                        tooltip = ImageService.getAltText(imageSrc, getForm().getPageContext(), getForm().getNlsClass());
                    }
                }
            }
            // write href if it's enabled state
            if (bActive) {
                htmlBuilder.append("<a");
                renderEventHREF(action, htmlBuilder);
                if (action.getId() != null) {
                    htmlBuilder.append(" id='");
                    htmlBuilder.append(action.getId());
                    htmlBuilder.append("'");
                }
                if (tooltip != null && tooltip.length() > 0) {
                    htmlBuilder.append(" title='").append(SafeHTMLString.escapeAttribute(tooltip)).append("' ");
                }
                // With full accessibility on, the image link leaves the tab order whenever a label
                // link follows, so keyboard users stop once per action.
                if (AccessibilityService.isAllAccessibilitiesEnabled()) {
                    // the label link takes the tab stop, so the image link is skipped
                    boolean bRenderLabel = ((action.getShowLabel()) && (action.getLabel() != null) && (action.getLabel().length() > 0));
                    if (bRenderLabel) {
                        htmlBuilder.append(" tabindex=-1");
                    }
                } else {
                    renderTabIndex(htmlBuilder);
                }
                htmlBuilder.append(">");
            }
            // render tooltip for both HREF and IMG
            if (tooltip != null && tooltip.length() > 0) {
                htmlBuilder.append("<span title='").append(SafeHTMLString.escapeAttribute(tooltip)).append("'>");
            }
            htmlBuilder.append("<img class='actionimage' ");
            htmlBuilder.append(renderNameAndId());
            htmlBuilder.append(" src='");
            htmlBuilder.append(SafeHTMLString.escapeAttribute(imageSrc));
            htmlBuilder.append('\'');
            // An explicit width or height attribute wins; otherwise the measured image size is
            // used, and with neither the attribute is left out.
            if (action.getWidth() != null) {
                htmlBuilder.append(" width=");
                htmlBuilder.append(action.getWidth());
            } else if (dim != null) {
                htmlBuilder.append(" width=");
                htmlBuilder.append(Integer.toString(dim.width));
            }
            if (action.getHeight() != null) {
                htmlBuilder.append(" height=");
                htmlBuilder.append(action.getHeight());
            } else if (dim != null) {
                htmlBuilder.append(" height=");
                htmlBuilder.append(Integer.toString(dim.height));
            }
            String cssClass = action.getCssClass();
            if (cssClass != null) {
                htmlBuilder.append(" class='");
                htmlBuilder.append(cssClass);
                htmlBuilder.append('\'');
            }
            String strStyle = action.getCssStyle();
            if (strStyle != null) {
                htmlBuilder.append(" style='");
                htmlBuilder.append(strStyle);
                htmlBuilder.append('\'');
            }
            // The border is always written, with no null check, unlike hspace and vspace.
            htmlBuilder.append(" border=");
            htmlBuilder.append(action.getBorder());
            if (action.getHspace() != null) {
                htmlBuilder.append(" hspace=");
                htmlBuilder.append(action.getHspace());
            }
            if (action.getVspace() != null) {
                htmlBuilder.append(" vspace=");
                htmlBuilder.append(action.getVspace());
            }
            // Adds the altText attribute on this image.
            if (tooltip != null && tooltip.length() > 0) {
                htmlBuilder.append(" alt='");
                htmlBuilder.append(SafeHTMLString.escapeAttribute(tooltip));
                htmlBuilder.append('\'');
            }
            htmlBuilder.append("/>");
            if (tooltip != null && tooltip.length() > 0) {
                htmlBuilder.append("</span>");
            }
            if (bActive) {
                htmlBuilder.append("</a>");
            }
        }
    }

    /**
     * Renders the label of the action.
     * 
     * @param action
     *            Action control.
     * @param htmlBuilder
     *            The output buffer.
     * @param bActive
     *            If <code>true</code> then render the enabled action,
     *            otherwise render disabled action.
     */
    private void renderLabelHtml(ActionImageLink action, StringBuffer htmlBuilder, boolean bActive) {
        if (bActive) {
            htmlBuilder.append("<a");
            this.renderEventHREF(action, htmlBuilder);
            htmlBuilder.append(this.renderNameAndId(action));
            this.renderTabIndex(htmlBuilder);
        } else {
            htmlBuilder.append("<span");
        }
        String cssClass = action.getCssClass();
        String strStyle = action.getCssStyle();
        if (cssClass != null) {
            htmlBuilder.append(" class='").append(cssClass).append('\'');
        } else {
            htmlBuilder.append(" class=").append(DEFAULT_CLASS);
        }
        if (strStyle != null) {
            htmlBuilder.append(" style='").append(strStyle).append('\'');
        }
        // Falls back to the label for the title; an escaped empty result adds no title attribute.
        String tooltip = SafeHTMLString.escapeAttribute((action.getToolTip() != null ? action.getToolTip() : action.getLabel()));
        if (tooltip.length() > 0) {
            htmlBuilder.append(" title='").append(tooltip).append('\'');
        }
        htmlBuilder.append('>');
        // write the link label
        htmlBuilder.append("<nobr>");
        htmlBuilder.append(formatText(action.getLabel()));
        htmlBuilder.append("</nobr>");
        if (bActive) {
            htmlBuilder.append("</a>");
        } else {
            htmlBuilder.append("</span>");
        }
    }

    /**
     * Renders the href and javascript event handlers of the action.
     * 
     * @param action
     *            Action control.
     * @param htmlBuilder
     *            The output buffer.
     */
    private void renderEventHREF(ActionImageLink action, StringBuffer htmlBuilder) {
        if (action.isDynamic()) {
            // While test recording is on, the click also records a client event keyed by the test
            // id before firing the dynamic action.
            if (TestStepRecorder.isRecording()) {
                htmlBuilder.append(" href='#' onclick=\"recordClientEvent('").append(action.getTestId()).append(
                        "', 'onaction', null); fireDynamicActionEvent('");
            } else {
                htmlBuilder.append(" href='#' onclick=\"fireDynamicActionEvent('");
            }
            this.renderDynamicElementName(htmlBuilder, action);
            htmlBuilder.append("');return setKeys(event);\"");
            if (AccessibilityService.isAllAccessibilitiesEnabled()) {
                // keypress event
                htmlBuilder.append(" onkeypress=\"fireDynamicActionEvent('");
                this.renderDynamicElementName(htmlBuilder, action);
                htmlBuilder.append("');return setKeys(event);\"");
            }
        } else {
            // Static actions pass the action name as the "action" event argument and post the
            // server-side onaction event.
            this.addEventArg("action", action.getAction());
            this.renderEventHREF(htmlBuilder, "onaction");
        }
    }

    /**
     * Method to make sure the string is quoted for javascript purpose
     * 
     * @param baseString
     *            original string
     * @return String processed string which is safe to pass to javascript
     */
    public String makeSafeQuoteString(String baseString) {
        // Null and empty input are returned unchanged; only single quotes are backslash-escaped,
        // and double quotes are appended as they are.
        String safeString = baseString;
        if (baseString != null && baseString.length() != 0) {
            // Eight extra chars of capacity allow a few escapes before the buffer grows.
            StringBuffer buffer = new StringBuffer(baseString.length() + 8);
            int nLen = baseString.length();
            for (int i = 0; i < nLen; i++) {
                char ch = baseString.charAt(i);
                switch (ch) {
                    case '\'':
                        buffer.append("\\'");
                        break;
                    case '\"':
                        buffer.append("\"");
                        break;
                    default:
                        buffer.append(ch);
                }
            }
            safeString = buffer.toString();
        }
        return safeString;
    }

    private String m_strSrc = null;
    private String m_strSrcDisabled = null;
    private String m_strDatafieldDisabled = null;
    private String m_strAlttext = null;
    private String m_strLabel = null;
    private String m_strWidth = null;
    private String m_strLinkSpacer = null;
    private String m_strHeight = null;
    private String m_strBorder = null;
    private String m_strHspace = null;
    private String m_strVspace = null;
    private Boolean m_bShowLabel = null;
    private Boolean m_bShowImage = null;

    private static final String DEFAULT_CLASS = "defaultActionLinkStyle";
}
