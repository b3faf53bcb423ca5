package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Button is main render object for a Buttons in web.
 *
 */
public class ButtonTag extends ControlTag
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void release()
    {
        // Tag handlers may be reused by the container, so every attribute is reset here; otherwise
        // a value set on one use would carry into the next tag instance.
        super.release();

        m_strOnclick = null;

        m_strLabel = null;
        m_bDefault = null;

        m_strWidth = null;
        m_strHeight = null;

        m_strImageFolder = null;
        m_strAlign = null;

        m_strDisabledclass = null;
        m_strDisabledstyle = null;

        m_strSrc = null;
        m_strSrcDisabled = null;
    }

    /**
     * onclick handler
     * @param onclick string
     */
    public void setOnclick(String onclick)
    {
        m_strOnclick = onclick;
    }

    /**
     * Sets the rendered label.
     * Mutually exclusive with <code>datafield</code> and an imagebutton.
     * @param label string
     */
    public void setLabel(String label)
    {
        m_strLabel = label;
    }

    /**
     * The button will be rendered as a default button, which is
     * pressed when the Enter key is hit.
     *
     * @param isDefault string
     */
    public void setDefault(String isDefault)
    {
        // Only "true" in any letter case gives true; any other text, including null, gives false.
        // Once set, the field is non-null, so setControlProperties always passes it on.
        m_bDefault = Boolean.valueOf(isDefault);
    }

    /**
     * Width of the button. Relevant only if
     * rendered as NOT a plain button (plain button is default)
     * @param width string
     */
    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    /**
     * Height of the button. Relevant only if
     * rendered as NOT a plain button (plain button is default)
     * @param height string
     */
    public void setHeight(String height)
    {
        m_strHeight = height;
    }

    /**
     * The image folder for rendering NOT a plain button
     * (plain button is default).
     * @param imageFolder string
     */
    public void setImagefolder(String imageFolder)
    {
        m_strImageFolder = imageFolder;
    }

    /**
     * Alignment of the label in a graphic button.
     * @param align string
     */
    public void setAlign(String align)
    {
        m_strAlign = align;
    }

    /**
     * css class of disabled version of button, in
     * effect when getEnabled() != true
     * @param disabledClass string
     */
    public void setDisabledclass(String disabledClass)
    {
        m_strDisabledclass = disabledClass;
    }

    /**
     * stylestring of disabled version of button, in
     * effect when getEnabled() != true
     * @param disabledStyle string
     */
    public void setDisabledstyle(String disabledStyle)
    {
        m_strDisabledstyle = disabledStyle;
    }

    /**
     * The src attribute on an image button.
     * @param src string
     */
    public void setSrc(String src)
    {
        m_strSrc = src;
    }

    /**
     * src path of a disabled (but visible) image button.
     * In effect when getEnabled() != true
     *
     * @param srcDisabled string
     */
    public void setSrcdisabled(String srcDisabled)
    {
        m_strSrcDisabled = srcDisabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class getControlClass()
    {
        return Button.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isNlsidHandlerClass(Class clz)
    {
        // setControlProperties always passes ButtonTag.class, so this is true here unless a
        // subclass overrides it to turn off nlsid handling.
        return clz.equals(ButtonTag.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDatafieldHandlerClass(Class clz)
    {
        // Same rule as isNlsidHandlerClass, used for the datafield branch of the label.
        return clz.equals(ButtonTag.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setControlProperties(Control control)
    {
        // Each attribute is copied only when the tag set it, so unset attributes leave the
        // control's own values untouched.
        super.setControlProperties(control);
        Button button = (Button)control;

        if (m_strOnclick != null)
            button.setEventHandler("onclick", m_strOnclick, null);

        if (m_bDefault != null)
            button.setDefault(m_bDefault.booleanValue());

        if (m_strWidth != null)
            button.setWidth(m_strWidth);

        if (m_strHeight != null)
            button.setHeight(m_strHeight);

        if (m_strImageFolder != null)
            button.setImagefolder(m_strImageFolder);

        if (m_strAlign != null)
            button.setAlign(m_strAlign);

        if (m_strDisabledclass != null)
            button.setDisabledclass(m_strDisabledclass);

        if (m_strDisabledstyle != null)
            button.setDisabledstyle(m_strDisabledstyle);

        // label attribute is lower in hierarchy than datafield and nlsid.
        // that is if label, datafield, or nlsid attr are set, the first is winning.
        // so when label is here, then get the attr, unless datafield or nlsid
        // are defined, then we lose label.
        if (getDatafield() != null && isDatafieldHandlerClass(ButtonTag.class))
        {
            // A datafield that cannot be resolved still produces a visible label naming the field,
            // rather than leaving the label empty.
            String stringValue = resolveDatafield(getDatafield());
            if (stringValue != null)
                button.setLabel(stringValue);
            else
                button.setLabel("WARNING: Unable to bind field: " + getDatafield());
        }
        else if (getNlsid() != null && isNlsidHandlerClass(ButtonTag.class))
            button.setLabel(getForm().getString(getNlsid()));
        else if (m_strLabel != null)
            button.setLabel(m_strLabel);

        if (m_strSrc != null)
            button.setSrc(m_strSrc);

        if (m_strSrcDisabled != null)
            button.setSrcDisabled(m_strSrcDisabled);

        // Set test identity of button to be NlsId, if available, otherwise label.
        if (getNlsid() != null)
            button.setTestIdentity(getNlsid());
        else
            button.setTestIdentity(button.getLabel());
    }

    // render an htmlbutton tag
    /**
     * Overrides <code>ControlTag</code> implementation
     */
    @Override
    protected void renderStart(JspWriter out)
            throws IOException, JspTagException
    {
        // Only an image button or a button without graphic images opens a <button> here; a graphic
        // button is written as a table in renderEnd. isHtmlButton must give the same answer in
        // renderEnd so that </button> is closed only when it was opened.
        Button button = (Button)getControl();

        // if it is not visible at all then we don't render anything here.
        if (!button.isVisible() || !isHtmlButton(button))
            return;

        StringBuffer sb = new StringBuffer();

        // simple button
        sb.append("<button type=\"button\" ");

        // name-id
        sb.append(renderNameAndId());

        // tooltip
        String optStr = button.getToolTip();
        // The tooltip falls back to the label, so a labelled button always gets a title.
        if (optStr == null)
            optStr = button.getLabel();
        if (optStr != null)
            sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(optStr)).append("\"");

        // disabled
        if (!button.isEnabled())
            sb.append(" disabled=\"true\"");

        // css class
        sb.append(" class=\"").append(STD_CLASS);
        // The class value is built from space-led tokens, e.g. an enabled default image button
        // with class "x" gives class="button image default x".
        sb.append(isImageButton(button) ? IMG_CLASS : "");
        sb.append(button.isDefault() ? DEFAULT_CLASS : "");
        if (button.getCssClass() != null)
            sb.append(' ').append(button.getCssClass());
        sb.append('"');

        // css style
        if (button.getCssStyle() != null)
            sb.append(" style=\"").append(button.getCssStyle()).append("\"");

        // tab index
        renderTabIndex(sb);

        // events
        renderEventArg(sb, "onclick", "onclick");

        sb.append(">");

        out.print(sb.toString());
    }

    /**
     * Overrides <code>ControlTag</code> implementation
     */
    @Override
    protected void renderEnd(JspWriter out) throws IOException
    {
        Button button = (Button)getControl();

        // if it is not visible at all then we don't render anything here.
        if (!button.isVisible())
        {
            // An invisible default button still writes its script, so Enter keeps working when it
            // is hidden, but only if it is enabled.
            if (button.isDefault() && button.isEnabled())
                renderDefaultButtonScript(out);
            return;
        }

        // The image case is checked first, so a button with both src and an image folder renders
        // its images inside <button> and never the graphic table.
        if (isImageButton(button))
        {
            // render img only
            renderImages(button, out);
        }
        else if (isGraphicButton(button))
        {
            // render special version
            renderGraphicButton(button, out);
        }
        else
        {
            // lets render completely standard button
            out.print(formatText(button.getLabel()));
        }

        if (isHtmlButton(button))
            out.print("</button>");

        if (button.isDefault())
            renderDefaultButtonScript(out);

        // handle accesskey
        if (button.isEnabled())
        {
            // Hot keys are written only for enabled buttons.
            StringBuffer sb = new StringBuffer(256);
            renderHotKey(sb, "onclick");
            out.print(sb.toString());
        }
    }

    /**
     * Render graphic button.
     *
     * @param button <code>Button</code> object for rendering
     * @param out <code>JspWriter</code>
     * @throws IOException
     */
    private void renderGraphicButton(Button button, JspWriter out) throws IOException
    {
        // The default height is written back into the control, so later reads of getHeight also
        // see "15".
        if (button.getHeight() == null)
            button.setHeight("15");

        final StringBuffer sb = new StringBuffer(600);
        // The graphic button is a 3x3 table: 7x3 pixel corners and tiled edges frame a middle cell
        // that holds the label.
        sb.append("<table border='0' cellspacing='0' cellpadding='0' ");

        // render tooltip
        super.renderToolTip(sb);

        // render event handlers
        final boolean bKeyboardAccess = AccessibilityService.isKeyboardNavigationEnabled();
        // Without keyboard access the table carries the name and id; otherwise they go on the <a>
        // below, so the id appears only once. A disabled accessible button gets neither.
        if (!bKeyboardAccess && !button.isAccessible())
            sb.append(" ").append(renderNameAndId());

        // The click handler sits on the table only in non-accessible mode and only when enabled;
        // in accessible mode the anchor's href fires the event instead.
        if (bKeyboardAccess || button.isAccessible() || !button.isEnabled())
        {
            sb.append("><tr>");
        }
        else
        {
            renderEventArg(sb, " onclick", "onclick");
            sb.append(" style='cursor:pointer'>");
            // added context tr to get the full button mouse aware
            sb.append("<tr style='cursor:pointer'>");
        }

        sb.append("<td valign='top' width='7' height='3' class='spacer'><img src='");
        sb.append(getImage(button, IMAGE_LEFT_TOP));
        sb.append("' border=0 width='7' height='3' alt=''></td>");

        sb.append("<td valign='top' style=\"background-image: url('");
        sb.append(getImage(button, IMAGE_BG_TOP));
        sb.append("')\" class='spacer' height='3'>&nbsp;</td>");

        sb.append("<td valign=top width='7' height='3' class='spacer'><img src='");
        sb.append(getImage(button, IMAGE_RIGHT_TOP));
        sb.append("' border=0 width='7' height='3' alt=''></td></tr>");

        if (button.isEnabled())
            sb.append("<tr style='cursor:pointer'>");
        else
            sb.append("<tr style='cursor:default'>");

        sb.append("<td valign=top width='7' class='spacer' style=\"background-image: url('");
        sb.append(getImage(button, IMAGE_LEFT));
        sb.append("')\">&nbsp;</td>");

        sb.append("<td valign='middle' style=\"background-image: url('");
        sb.append(getImage(button, IMAGE_BG));
        sb.append("')\" nowrap align=");
        sb.append(button.getAlign());

        if (button.getWidth() != null)
            sb.append(" width=").append(button.getWidth());

        // The class and style are built once because they are used both on the label cell and on
        // the span inside the anchor.
        final StringBuffer sbStyle = new StringBuffer(64);
        if (button.isEnabled())
        {
            if (button.getCssClass() != null)
                sbStyle.append(" class=").append(button.getCssClass());
            else
                sbStyle.append(" class=").append(DEFAULT_IMG_CLASS);
            if (button.getCssStyle() != null)
                sbStyle.append(" style='").append(button.getCssStyle()).append('\'');
        }
        else
        {
            if (button.getDisabledclass() != null)
                sbStyle.append(" class=").append(button.getDisabledclass());
            else
                sbStyle.append(" class=").append(DEFAULT_IMG_DISABLED_CLASS);
            if (button.getDisabledstyle() != null)
                sbStyle.append(" style='").append(button.getDisabledstyle()).append('\'');
        }
        sb.append(sbStyle.toString());
        // close the tag
        sb.append('>');

        if (bKeyboardAccess || button.isAccessible())
        {
            if (button.isEnabled())
            {
                // wrap a href tag around the label for accessibility, but
                // only if the button is enabled. there is nothing to navigate
                // to or click if the button is not enabled.
                sb.append("<a ").append(renderNameAndId());
                renderEventHREF(sb, "onclick");
                String optStr = button.getToolTip();
                if (optStr == null)
                    optStr = button.getLabel();
                if (optStr != null)
                   sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(optStr)).append("\"");
                // The span tag provides the right css styling when enclosed in <a>*</a> tags.
                sb.append("><span").append(sbStyle.toString()).append(">");

                sb.append(formatText(button.getLabel()));
                sb.append("</span></a>");
            }
            else
            {
                // No href tag for a disabled button.
                sb.append(formatText(button.getLabel()));
            }
        }
        else
            sb.append(formatText(button.getLabel()));

        sb.append("</td>");

        String right = getImage(button, IMAGE_RIGHT);
        sb.append("<td valign=top width='7' class='spacer' style=\"background-image: url('");
        sb.append(right);
        sb.append("')\">&nbsp;</td></tr>");

        sb.append("<tr style='cursor:pointer'><td valign=top width='7' class='spacer' height='3'><img src='");
        sb.append(getImage(button, IMAGE_LEFT_BOT));
        sb.append("' border=0 alt=''></td>");

        sb.append("<td height='3' style=\"background-image: url('");
        sb.append(getImage(button, IMAGE_BG_BOT));
        sb.append("')\" class='spacer'>&nbsp;</td>");

        sb.append("<td valign=top height='3' width='7' class='spacer'><img src='");
        sb.append(getImage(button, IMAGE_RIGHT_BOT));
        sb.append("' border=0 alt=''></td></tr></table>");

        // The default-button script is appended to the same output, after the table.
        if (button.isDefault())
            renderDefaultButtonScript(sb, "onclick");

        // write it
        out.print(sb.toString());
    }

    /**
     * Render image's button.
     *
     * @param button <code>Button</code> object for rendering
     * @param out <code>JspWriter</code>
     * @throws IOException
     */
    private void renderImages(Button button, JspWriter out) throws IOException
    {
        // Both images are always written; the one that does not match the current state is hidden
        // with display:none. For an enabled button, src is shown and srcdisabled is hidden.
        StringBuffer sb = new StringBuffer(600);
        boolean bEnabled = button.isEnabled();

        renderImage(button.getSrc(), bEnabled, button, sb);
        renderImage(button.getSrcDisabled(), !bEnabled, button, sb);

        out.print(sb.toString());
    }

    /**
     * Render a single image. Supports rendering of image buttons in both
     * enabled and disabled modes; the image to render is controlled by the
     * argument bEnabled.
     *
     * @param sPath The path to the image
     * @param bEnabled Controls if to render the image in enabled mode
     * @param button <code>Button</code> object
     * @param sb external <code>StringBuffer</code> to render the image.
     */
    private void renderImage(String sPath, boolean bEnabled, Button button, StringBuffer sb)
    {
        // A path that does not resolve, or a local path with no file, writes no <img> at all.
        // Paths starting with "http" skip the file check.
        String imgPath = BrandingService.getThemeResolver().getResourcePath(sPath, getForm().getPageContext(), true);

        if (imgPath == null)
            return;
        if (!imgPath.startsWith("http") && !FileChecker.isExist(imgPath, pageContext))
            return;

        Dimension dim = ImageService.getDimensions(imgPath, getForm().getPageContext());
        sb.append("<img ");
        sb.append(" src='");
        sb.append(SafeHTMLString.escapeAttribute(imgPath));
        sb.append('\'');
        sb.append(" alt=\"").append(SafeHTMLString.escapeAttribute(button.getToolTip())).append('"');

        // An explicit width or height wins; otherwise the image's own size is used, e.g. a 16x16
        // image with no attributes gives width=16 height=16. With neither, the attribute is left
        // out.
        if (button.getWidth() != null)
        {
            sb.append(" width=");
            sb.append(button.getWidth());
        }
        else if (dim != null)
        {
            sb.append(" width=");
            sb.append(Integer.toString(dim.width));
        }

        if (button.getHeight() != null)
        {
            sb.append(" height=");
            sb.append(button.getHeight());
        }
        else if (dim != null)
        {
            sb.append(" height=");
            sb.append(Integer.toString(dim.height));
        }

        sb.append(" border=0");
        if (!bEnabled)
            sb.append(" style=\"display: none;\"");
        sb.append(">");
    }

    /**
     * Insert the default button script.
     *
     * @param out <code>JspWriter</code>
     * @throws IOException
     */
    private void renderDefaultButtonScript(JspWriter out) throws IOException
    {
        final StringBuffer sb = new StringBuffer(512);
        renderDefaultButtonScript(sb, "onclick");
        out.print(sb.toString());
    }

    private void renderDefaultButtonScript(StringBuffer sb, String event)
    {
        // Each call defines the same global functions again; the last definition written wins.
        sb.append("<script type=\"text/javascript\">\n");

        // Swallow the form's own submit; the default button submits the form itself.
        sb.append("function _swallowevt(){return false;} document.forms[\"");
        sb.append(getForm().getTopForm().getElementName()).append("\"].onsubmit=_swallowevt;\n");

        sb.append("function pressDefaultButton()");
        sb.append("{");
        renderSubmitCode(sb, event);
        sb.append("}\n");

        sb.append("/* @deprecated g_event. No Longer require seperate handler for NS 6+ */\n");
        sb.append("var g_event;");
        sb.append("function handleKeyPress(evt)");
        sb.append("{");

        // Falls back to window.event when the handler is not given an event argument.
        sb.append("var evt = ( !evt ) ? window.event : evt;");
        sb.append("if (typeof evt != 'undefined') {\n");
        sb.append("g_event = evt; /* Assigned for backward compatibility */\n");

        // Key code 13 is Enter.
        sb.append("if (evt.keyCode == 13) ");
        sb.append("{ pressDefaultButton(); }\n");

        sb.append("}");
        sb.append("}");

        sb.append("</script>");

        // Marks the form as having a default control.
        getForm().setDefaultControl();
    }

    /**
     * If src is set, the result is true; if it is not set and the graphic images exist, the result
     * is false; if neither is the case, it is a plain <button>.
     */
    private boolean isHtmlButton(Button button)
    {
        return isImageButton(button) || !isGraphicButton(button);
    }

    private boolean isGraphicButton(Button button)
    {
        // Only the three middle-row images are checked; the corner and edge images are assumed to
        // exist alongside them.
        return FileChecker.isExist(getImage(button, IMAGE_LEFT), pageContext)
               && FileChecker.isExist(getImage(button, IMAGE_RIGHT), pageContext)
               && FileChecker.isExist(getImage(button, IMAGE_BG), pageContext);
    }

    private boolean isImageButton(Button button)
    {
        return button.getSrc() != null;
    }

    private String getImage(Button button, String sImageName)
    {
        String sImgFolder = button.getImagefolder();
        String sImgPath = null;
        if (sImgFolder != null)
        {
            // Exactly one slash separates folder and file: "img/btn" and "img/btn/" both give
            // "img/btn/bg.gif". An empty folder string throws StringIndexOutOfBoundsException
            // here.
            if (sImgFolder.charAt(sImgFolder.length() - 1) != '/')
                sImgPath = sImgFolder + '/' + sImageName;
            else
                sImgPath = sImgFolder + sImageName;

            sImgPath = BrandingService.getThemeResolver().getResourcePath(sImgPath, getForm().getPageContext(), false);
        }
        return sImgPath;
    }


    private static final String IMAGE_LEFT_TOP  = "left_top.gif";
    private static final String IMAGE_RIGHT_TOP = "right_top.gif";
    private static final String IMAGE_BG_TOP    = "bg_top.gif";
    private static final String IMAGE_LEFT_BOT  = "left_bot.gif";
    private static final String IMAGE_BG_BOT    = "bg_bot.gif";
    private static final String IMAGE_RIGHT_BOT = "right_bot.gif";
    private static final String IMAGE_LEFT      = "left.gif";
    private static final String IMAGE_RIGHT     = "right.gif";
    private static final String IMAGE_BG        = "bg.gif";

    private static final String DEFAULT_IMG_CLASS = "defaultButtonImageStyle";
    private static final String DEFAULT_IMG_DISABLED_CLASS = "defaultButtonImageDisabledStyle";
    private static final String STD_CLASS      = "button";
    /**
     * These tokens start with a space because they are appended directly after STD_CLASS.
     */
    private static final String IMG_CLASS      = " image";
    private static final String DEFAULT_CLASS  = " default";

    // Attribute section
    private String m_strOnclick             = null;
    private String m_strLabel               = null;
    private Boolean m_bDefault              = null;
    private String m_strWidth               = null;
    private String m_strHeight              = null;
    private String m_strImageFolder         = null;
    private String m_strAlign               = null;
    private String m_strDisabledclass       = null;
    private String m_strDisabledstyle       = null;
    private String m_strSrc                 = null;
    private String m_strSrcDisabled         = null;
}
