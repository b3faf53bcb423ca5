/*
 * Copies its attributes onto a Label control and renders it, either as a one-row table with image
 * caps or as text optionally wrapped in a span or label element. setControlProperties picks the
 * label text from a data field, then an NLS id, then the label attribute, then an enclosing cell
 * template. It also fixes the encoding flag from the attribute or from a cached application
 * default. At render end the image form is chosen when the left, right and background images all
 * exist in the image folder; otherwise the plain text form is written.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.CellTemplateTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.layout.ILayout;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.tagext.Tag;

public class LabelTag extends ControlTag
{
    private static final String DEFAULT_CLASS;
    private static final String DEFAULT_IMAGE_CLASS = "defaultLabelImageStyle";
    private static final String IMAGE_LEFT = "left.gif";
    private static final String IMAGE_RIGHT = "right.gif";
    private static final String IMAGE_BG = "bg.gif";

    /**
     * Resolved once at class load: mapped through the environment's theme contract when it has
     * one, otherwise the raw class name.
     */
    static 
    {
        DEFAULT_CLASS = (EnvironmentService.getEnvironment().getThemeContract() != null) ? EnvironmentService.getEnvironment().getThemeContract().mapCssClass("defaultLabelStyle") : "defaultLabelStyle";
    }
    
    private String m_strLabel = null;
    private String m_strWidth = null;
    private String m_strHeight = null;
    private String m_strImageFolder = null;
    private String m_strAlign = null;
    /**
     * Null means the attribute was not given, which lets the application default apply instead.
     */
    private Boolean m_bEncodeLabel = null;
    private String m_strAssociatedControlID = null;
    /**
     * Process-wide cache of the configured default. It is filled on first use under the class lock
     * and is not reset by release, so later configuration changes are not seen.
     */
    private static Boolean s_bEncodeLabelByDefault = null;

    /**
     * Clears the per-use attribute fields after the superclass release, so a reused tag instance
     * does not carry these values into its next use.
     */
    public void release()
    {
        super.release();
        m_strLabel = null;
        m_strWidth = null;
        m_strHeight = null;
        m_strImageFolder = null;
        m_strAlign = null;
        m_bEncodeLabel = null;
    }

    public void setAssociatedcontrolid(String associatedControlID)
    {
        m_strAssociatedControlID = associatedControlID;
    }

    public void setLabel(String label)
    {
        m_strLabel = label;
    }

    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    public void setHeight(String height)
    {
        m_strHeight = height;
    }

    public void setImagefolder(String imagefolder)
    {
        m_strImageFolder = imagefolder;
    }

    public void setAlign(String align)
    {
        m_strAlign = align;
    }

    /**
     * @webtagdoc
     * Sets whether the label value is HTML-encoded. When set, this overrides
     * the application default for encoding labels.
     *
     * This attribute is optional. The default comes from the application
     * configuration and is true if not configured.
     * @wdk.controltag.attr name="encodelabel" required="false" type="boolean"
     */
    public void setEncodelabel(String encodeLabel)
    {
        // Boolean.valueOf yields TRUE only for "true" ignoring case; null or any other text gives
        // FALSE. Either way the value then counts as explicitly set.
        m_bEncodeLabel = Boolean.valueOf(encodeLabel);
    }

    protected void renderEnd(javax.servlet.jsp.JspWriter out) throws IOException
    {
        Label control = (Label)getControl();
        if(isLabelGraphic(control))
            renderImageLabel(control, out);
        else
            renderNormalLabel(control, out);
    }

    private void renderNormalLabel(Label control, javax.servlet.jsp.JspWriter out)
        throws IOException
    {
        // An invisible label writes nothing at all.
        if(!control.isVisible())
            return;
        String id = control.getId();
        String styleclass = control.getCssClass();
        String style = control.getCssStyle();
        String tooltip = control.getToolTip();
        boolean renderspan = false;
        Tag t = getParent();
        // Because && binds tighter than ||, a wrapper is written when the parent tag exists and is
        // not a layout, or when any of id, tooltip, class or style is set. Example: a label
        // directly inside a layout with none of these attributes is written as bare text.
        if(t != null && !(t instanceof ILayout) || id != null || styleclass != null || style != null || tooltip != null)
            renderspan = true;
        String content = control.getLabel();
        if(content == null)
            content = "";
        // The extra 64 characters leave room for the opening and closing markup around the text.
        StringBuffer sb = new StringBuffer(content.length() + 64);
        if(renderspan)
        {
            String htmlTag;
            //if we render associativeControlId ,then intead of rendering span tag,render that label tag
            if(m_strAssociatedControlID != null && AccessibilityService.isAllAccessibilitiesEnabled())
              {
                 htmlTag = "label ";
              }
              else
              {
                 htmlTag = "span ";
              }
              sb.append("<"+htmlTag);
            if(id != null)
                sb.append("id=\"").append(id).append("\"");
            if(tooltip != null)
                sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(tooltip)).append("\"");
            // The class attribute is written even without a css class, falling back to the
            // theme-mapped DEFAULT_CLASS.
            if(styleclass != null)
                sb.append(" class='").append(styleclass);
            else
                sb.append(" class='").append(DEFAULT_CLASS);
            sb.append("'");
            if(style != null)
                sb.append(" style='").append(style).append('\'');

            if(m_strAssociatedControlID != null && AccessibilityService.isAllAccessibilitiesEnabled())
              {
                 sb.append(" for=\"").append(m_strAssociatedControlID).append("\" ");
              }
            sb.append('>');
          }
        // Inside a formatter parent the text goes through formatText whatever the encode flag
        // says.
        if(hasFormatterParent())
            sb.append(formatText(content));
        else
        if(control.getEncodeLabel() == false)
            //if EncodeLabel attribute is set to false, then do not encode the label value.
            sb.append(content);
        else
        {
            // an unchanged NLS value is written as-is unless encoding was set explicitly
            String nlsValue = control.getInternalNlsValue();
            // Example: the nlsid resolves to "Name" and the label is still "Name", with no
            // encodelabel attribute, so it is written raw. If encodelabel was set, or the text
            // differs from the NLS value, it goes through formatText instead.
            if((!control.isEncodeLabelExplictlySet()) && nlsValue!=null && nlsValue.equals(content))
              {
                sb.append(content);
              }
              else
              {
            sb.append(formatText(content));
        }
        }
        if(renderspan)
        {
            String htmlTag;
            if(m_strAssociatedControlID != null && AccessibilityService.isAllAccessibilitiesEnabled())
                {
                   htmlTag = "label";
                }
                else
                {
                   htmlTag = "span";
            }
            // The closing tag is followed by a trailing space.
            sb.append("</"+htmlTag+"> ");
        }
        out.print(sb.toString());
    }

    private void renderImageLabel(Label control, javax.servlet.jsp.JspWriter out)
        throws IOException
    {
        if(!control.isVisible())
            return;
        // A missing height is defaulted and written back to the control, so the row height read
        // below is not null.
        String height = control.getHeight();
        if(height == null)
        {
            height = Label.DEFAULT_IMG_LBL_HEIGHT;
            control.setHeight(height);
        }
        String label = "";
        // Text is passed through formatText here regardless of the encode flag.
        if(control.getLabel() != null)
            label = formatText(control.getLabel());
        StringBuffer sb = new StringBuffer(1024);
        // Builds one row: the left cap image, a background cell holding the text, then the right
        // cap image.
        sb.append("<table border=0 cellspacing=0 cellpadding=0");
        sb.append(renderNameAndId());
        sb.append('>');
        sb.append("<tr height='").append(control.getHeight()).append("'>");
        String img = getImage(control, "left.gif");
        sb.append("<td valign=top><img src='").append(img).append("' border=0");
        // Alt text for each image is looked up by ImageService using the form's page context and
        // NLS class, then attribute-escaped.
        sb.append(" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(img, getForm().getPageContext(), getForm().getNlsClass()))).append("'></td>");
        img = getImage(control, "bg.gif");
        sb.append("<td background='").append(img).append("' nowrap align=").append(control.getAlign());
        if(control.getWidth() != null)
            sb.append(" width='").append(control.getWidth()).append('\'');
        sb.append("><span");
        String tooltip = control.getToolTip();
        if(tooltip != null)
            sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(tooltip)).append("\"");
        // Unlike the plain form, the class value here is written unquoted, with
        // DEFAULT_IMAGE_CLASS as the fallback.
        if(control.getCssClass() != null)
            sb.append(" class=").append(control.getCssClass());
        else
            sb.append(" class=").append(DEFAULT_IMAGE_CLASS);
        if(control.getCssStyle() != null)
            sb.append(" style='").append(control.getCssStyle()).append('\'');
        sb.append('>');
        sb.append(label);
        sb.append("</span></td>");
        img = getImage(control, "right.gif");
        sb.append("<td valign=top><img src='").append(img).append("' border=0");
        sb.append(" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(img, getForm().getPageContext(), getForm().getNlsClass()))).append("'></td>");
        sb.append("</tr></table>");
        out.print(sb.toString());
    }

    private boolean isLabelGraphic(Label labelControl)
    {
        // Each image is resolved through getImage, so the theme resolver's path is checked. All
        // three must exist for the image form to be used.
        boolean isGraphic = FileChecker.isExist(getImage(labelControl, "left.gif"), pageContext) && FileChecker.isExist(getImage(labelControl, "right.gif"), pageContext) && FileChecker.isExist(getImage(labelControl, "bg.gif"), pageContext);
        // The trace message is written only when control-tag tracing is on and an image folder was
        // actually configured.
        if(!isGraphic && Trace.CONTROLTAG)
        {
            String imageFolder = labelControl.getImagefolder();
            if(imageFolder != null)
                Trace.println(labelControl.getName() + ": Unable to find images in folder " + imageFolder + ". " + "Will render html label instead of image label.");
        }
        return isGraphic;
    }

    /**
     * Joins the folder and image name with exactly one slash: "img/lbl" or "img/lbl/" plus
     * "left.gif" both give "img/lbl/left.gif", which is then resolved through the theme. Returns
     * null when no folder is set. A non-null folder must be non-empty, since charAt(length - 1)
     * throws for an empty string.
     */
    private String getImage(Label control, String image)
    {
        String imageFolder = control.getImagefolder();
        String imgURI = null;
        if(imageFolder != null)
        {
            if(imageFolder.charAt(imageFolder.length() - 1) != '/')
                imgURI = imageFolder + '/' + image;
            else
                imgURI = imageFolder + image;
            imgURI = BrandingService.getThemeResolver().getResourcePath(imgURI, getForm().getPageContext(), false);
        }
        return imgURI;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.form.control.Label.class;
    }

    /**
     * setControlProperties tests LabelTag itself against this check, so a subclass returning false
     * here stops the nlsid branch from setting the label.
     */
    protected boolean isNlsidHandlerClass(Class c)
    {
        return c.equals((com.seldevia.web.form.control.LabelTag.class));
    }

    protected boolean isDatafieldHandlerClass(Class c)
    {
        return c.equals((com.seldevia.web.form.control.LabelTag.class));
    }

    /**
     * The Control passed in must be a Label, which getControlClass makes the control type for this
     * tag.
     */
    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        Label control = (Label)c;
        // Only attributes that were given overwrite the control, so control defaults such as
        // center alignment survive.
        if(m_strWidth != null)
            control.setWidth(m_strWidth);
        if(m_strHeight != null)
            control.setHeight(m_strHeight);
        if(m_strImageFolder != null)
            control.setImagefolder(m_strImageFolder);
        if(m_strAlign != null)
            control.setAlign(m_strAlign);

        if(m_strAssociatedControlID != null)
            control.setAssociatedcontrolid(m_strAssociatedControlID);
        // An explicit attribute also raises the explicitly-set flag that the plain renderer checks
        // for NLS values.
        if(m_bEncodeLabel != null)
        {
            control.setEncodeLabel(m_bEncodeLabel.booleanValue());
            control.setEncodeLabelExplictlySet(true);
        }
         else
        {
            control.setEncodeLabel(isLabelEncodedByDefault());
        }
        if((getDatafield() != null) && isDatafieldHandlerClass(com.seldevia.web.form.control.LabelTag.class))
        {
            String strValue = resolveDatafield(getDatafield());
            if(strValue != null)
                control.setLabel(strValue);
            else
                control.setLabel("WARNING: Unable to bind field: " + getDatafield());
            
        }
        else
            if((getNlsid() != null) && isNlsidHandlerClass(com.seldevia.web.form.control.LabelTag.class))
                control.setLabel(getForm().getString(getNlsid()));
            else
                if(m_strLabel != null)
                {
                    control.setLabel(m_strLabel);
                }
                else
                {
                    // With no other text source, the current label of an enclosing cell template
                    // tag is used when there is one; otherwise the control's label is left
                    // unchanged.
                    CellTemplateTag tagRendering = (CellTemplateTag)findAncestorWithClass(this, (com.seldevia.web.form.control.databound.CellTemplateTag.class));
                    if(tagRendering != null)
                        control.setLabel(tagRendering.getCurrentLabel());
                }
        // The test identity prefers the nlsid, so it stays stable across locales; otherwise it
        // falls back to the final label text.
        if (getNlsid() != null)
        {
            control.setTestIdentity(getNlsid());
        }
        else
        {
            control.setTestIdentity(control.getLabel());
        }
    }

    /**
     * Reads the application-wide default for label encoding once; true unless configured as "false".
     */
    private static synchronized boolean isLabelEncodedByDefault()
    {
        if(s_bEncodeLabelByDefault == null)
        {
            String defaultEncodeValue = ConfigService.getConfigLookup().lookupString("application.labelproperties.encodelabel", Context.getApplicationContext());
            // Example: "FALSE" gives false, while "no" or an absent value gives true.
            if(defaultEncodeValue == null || !defaultEncodeValue.equalsIgnoreCase("false"))
                s_bEncodeLabelByDefault = true;
            else
                s_bEncodeLabelByDefault = false;
        }
        return ((Boolean)s_bEncodeLabelByDefault).booleanValue();
    }
}
