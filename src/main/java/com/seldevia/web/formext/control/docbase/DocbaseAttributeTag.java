package com.seldevia.web.formext.control.docbase;

import com.seldevia.debug.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.docbase.ServerUtil;

/**
 * This tag represents a composite UI component that is used to present a
 * docbase object attribute on a form for view/edit. It renders a label tag
 * and a value tag for the attribute. The data binding for this control is
 * done using the datafield attribute.
 */
public class DocbaseAttributeTag extends ControlTag
{

    // the content size attribute
    private static final String R_CONTENT_SIZE = "r_content_size";
    // this is the full size of the content
    private static final String R_FULL_CONTENT_SIZE = "r_full_content_size";

    /** holds docbase object control id */
    private String m_strObject = null;

    /** the attribute */
    private String m_strAttribute = null;

    /** number of lines of the value */
    private String m_strLines = null;

    /** size of the value */
    private String m_strSize = null;

    /** false unless it's a readonly field */
    private Boolean m_bReadonly = null;

    /** false unless it's a required field */
    private Boolean m_bRequired = null;

    /** content to be written before the label */
    private String m_strPre = null;

    /** content to be written after label before value */
    private String m_strCol1 = null;

    /** content to be written after value */
    private String m_strCol2 = null;

    /** content to be written at the end */
    private String m_strPost = null;

    /**
     * Name of a value-assistance source, passed on to both the control and the value tag.
     */
    private String m_strAttributeVA = null;

    private Boolean m_bValidate = null;

    /** render docbase object attribute name as id */
    private Boolean m_bShowObjectIdAsName = null;
    /**
     * Parsed with Boolean.parseBoolean; only a case-insensitive "true" turns it on.
     */
    private boolean m_bRenderIfInvisible = false;

    /** Constructor. */
    public DocbaseAttributeTag()
    {
    }

    /** Releases all of the member variables. */
    public void release()
    {
        super.release();

        m_strObject = null;
        m_strAttribute = null;
        m_strLines = null;
        m_strSize = null;
        m_bReadonly = null;
        m_bRequired = null;
        m_strPre = null;
        m_strCol1 = null;
        m_strCol2 = null;
        m_strPost = null;
        m_strAttributeVA = null;
        m_bValidate = null;
        m_bShowObjectIdAsName = null;
        m_bRenderIfInvisible = false;
    }

    /** Setter method */
    public void setObject(String objectControlId)
    {
        m_strObject = objectControlId;
    }

    /** Setter method */
    public void setDocbaseattributevalueassistance(String attributeVA)
    {
        m_strAttributeVA = attributeVA;
    }

    /** Setter method */
    public void setAttribute(String attr)
    {
        m_strAttribute = attr;

        // The attribute name also becomes the control name when no name was set explicitly.
        if (getName() == null)
        {
            setName(attr);
        }
    }

    /** Setter method */
    public void setLines(String lines)
    {
        m_strLines = lines;
    }

    /** Setter method */
    public void setSize(String size)
    {
        m_strSize = size;
    }

    /** Setter method */
    public void setReadonly(String readonly)
    {
        m_bReadonly = Boolean.valueOf(readonly);
    }

    /** Setter method */
    public void setRequired(String required)
    {
        m_bRequired = Boolean.valueOf(required);
    }

    /** Setter method */
    public void setPre(String pre)
    {
        m_strPre = pre;
    }

    /** Setter method */
    public void setCol1(String col1)
    {
        m_strCol1 = col1;
    }

    /** Setter method */
    public void setCol2(String col2)
    {
        m_strCol2 = col2;
    }

    /** Setter method */
    public void setPost(String post)
    {
        m_strPost = post;
    }

    /** Setter method */
    public void setValidate(String validate)
    {
        m_bValidate = Boolean.valueOf(validate);
    }

    /** Setter method */
    public void setShowobjectidasname(String bShowObjectIdAsName)
    {
        m_bShowObjectIdAsName = Boolean.valueOf(bShowObjectIdAsName);
    }

    /** Setter method */
    void setRenderifinvisible(String bRenderIfInvisible)
    {
        m_bRenderIfInvisible = Boolean.parseBoolean(bRenderIfInvisible);
    }

    /** Returns the type of control. */
    protected Class getControlClass()
    {
        return (DocbaseAttribute.class);
    }

    /** Checks is the datafield class. */
    protected boolean isDatafieldHandlerClass(Class datafieldClass)
    {
        // Only this tag class is treated as a datafield handler; subclasses must override this to
        // take the datafield path.
        return (datafieldClass.equals(DocbaseAttributeTag.class));
    }

    /**
     * Sets datafield for control.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DocbaseAttribute c = (DocbaseAttribute) control;

        if (m_strObject != null)
        {
            c.setObject(m_strObject);
        }

        if (m_strLines != null)
        {
            c.setLines(m_strLines);
        }

        if (m_strSize != null)
        {
            c.setSize(m_strSize);
        }

        if (m_bReadonly != null)
        {
            c.setReadonly(m_bReadonly);
        }

        if (m_bRequired != null)
        {
            c.setRequired(m_bRequired);
        }

        if (m_strPre != null)
        {
            c.setPre(m_strPre);
        }

        if (m_strCol1 != null)
        {
            c.setCol1(m_strCol1);
        }

        if (m_strCol2 != null)
        {
            c.setCol2(m_strCol2);
        }

        if (m_strPost != null)
        {
            c.setPost(m_strPost);
        }

        if (m_strAttributeVA != null)
        {
            c.setDocbaseattributevalueassistance(m_strAttributeVA);
        }

        if (m_bValidate != null)
        {
            c.setValidate(m_bValidate);
        }

        // A datafield takes precedence over the attribute attribute.
        if (getDatafield() != null && isDatafieldHandlerClass(DocbaseAttributeTag.class))
        {
            String strDatafieldAttr = resolveDatafield(getDatafield());

            if (strDatafieldAttr != null)
            {
                // set the datafield into the bindingControl
                c.setAttribute(strDatafieldAttr);
            }
            else
            {
                // An unresolved datafield is left visible as a warning attribute name rather than
                // failing the page.
                c.setAttribute("WARNING: Unable to bind field: " + getDatafield());
            }
        }
        else if (m_strAttribute != null)
        {
            c.setAttribute(m_strAttribute);
        }

        if (m_bShowObjectIdAsName != null)
        {
            c.setShowObjectIdAsName(m_bShowObjectIdAsName);
        }
    }

    /**
     * Render the tag. Substitutes the controls defined for this custom
     * component into the rendering context.
     */
    protected void renderEnd(javax.servlet.jsp.JspWriter out)
    throws java.io.IOException, javax.servlet.jsp.JspTagException
    {
        DocbaseAttribute db_attr = (DocbaseAttribute) getControl();

        // Throws ClassCastException or NullPointerException when the object id does not name a
        // DocbaseObject on the form.
        DocbaseObject objDocbaseObject = (DocbaseObject) getForm().getControl(db_attr.getObject());

		String strActualAttribute = 
			substituteAttribute(db_attr.getAttribute());

        // On a real object, r_object_id counts as existing even when the attribute check fails; a
        // missing attribute is only traced and renders nothing.
        if(
			(objDocbaseObject.isADocbaseObjectInstance() && !strActualAttribute.equals("r_object_id") && !db_attr.isAttributeExists())
			||
			(!objDocbaseObject.isADocbaseObjectInstance() && !db_attr.isAttributeExists())
        )
        {
            Trace.println("The following attribute doesn't exist: " + db_attr.getAttribute());
        }
        else if ((db_attr.isVisible() || m_bRenderIfInvisible) && !db_attr.isHidden())
        {
            String strObject = db_attr.getObject();
            String strCssClass = db_attr.getCssClass();
            String strCssStyle = db_attr.getCssStyle();
            String strPre = db_attr.getPre();
            String strCol1 = db_attr.getCol1();
            String strCol2 = db_attr.getCol2();
            String strPost = db_attr.getPost();
            String strAttributeVA = db_attr.getDocbaseattributevalueassistance();
            boolean bValidate = db_attr.isValidate();

            // The object can supply its own label or value tag for this attribute; otherwise the
            // default tag is used.
            DocbaseAttributeLabelTag label = objDocbaseObject.getAttributeLabelTagInstance(strActualAttribute);
            if (label == null)
            {
                label = new DocbaseAttributeLabelTag();
            }

            // The child tags are run by hand, so they need the page context and parent before
            // doStartTag.
            label.setPageContext(this.pageContext);
            label.setParent(this);
            label.setObject(strObject);
            label.setAttribute(strActualAttribute);

            if (strCssClass != null)
            {
                label.setCssclass(strCssClass);
            }

            if (strCssStyle != null)
            {
                label.setStyle(strCssStyle);
            }

            if (getId() != null)
            {
                // Example: tag id "title" gives child ids "title_label" and "title_value".
                StringBuffer buffer = new StringBuffer(128);
                buffer.append(getId()).append("_").append("label");
                label.setId(buffer.toString());
            }

            String strLines = db_attr.getLines();
            String strSize = db_attr.getSize();
            boolean bEnabled = db_attr.isEnabled();
            boolean bReadonly = db_attr.isReadonly();
            boolean bRequired = db_attr.isRequired();

            DocbaseAttributeValueTag value = objDocbaseObject.getAttributeValueTagInstance(strActualAttribute);
            if (value == null)
            {
                value = new DocbaseAttributeValueTag();
            }

            value.setPageContext(this.pageContext);
            value.setParent(this);
            value.setObject(strObject);
            value.setName(db_attr.getElementName());
            // Uses the substituted name so r_content_size shows the full content size on newer
            // repositories.
            value.setAttribute(strActualAttribute);
            value.setValidate(bValidate);
            value.setShowobjectidasname(Boolean.valueOf(db_attr.getShowObjectIdAsName()).toString());

            if (strLines != null)
            {
                value.setLines(strLines);
            }

            if (strSize != null)
            {
                value.setSize(strSize);
            }

            value.setReadonly(Boolean.valueOf(bReadonly).toString());
            value.setRequired(Boolean.valueOf(bRequired).toString());

            if (strCssClass != null)
            {
                value.setCssclass(strCssClass);
            }

            if (strCssStyle != null)
            {
                value.setStyle(strCssStyle);
            }

            if (strAttributeVA != null)
            {
                value.setDocbaseattributevalueassistance(strAttributeVA);
            }

            if (getId() != null)
            {
                StringBuffer buffer = new StringBuffer(128);
                buffer.append(getId()).append("_").append("value");
                value.setId(buffer.toString());
            }

            // Enabled state goes straight to the value control, since the tag offers no setter for
            // it.
            DocbaseAttributeValue real_value = (DocbaseAttributeValue) value.getControl();
            real_value.setEnabled(Boolean.valueOf(bEnabled));

            // render it!
            out.print(strPre);
            label.doStartTag();
            label.doEndTag();
            out.print(strCol1);
            value.doStartTag();
            value.doEndTag();
            out.print(strCol2);
            out.print(strPost);
        }
    }

    /**
     * Replaces r_content_size by r_full_content_size on docbases of
     * version 5.1 and later.
     * 
     * @param strAttribute current attribute
     */
    private String substituteAttribute(String strAttribute)
    {
        // The match ignores case, so "R_CONTENT_SIZE" is also replaced.
        String strSubstitutedAttribute = strAttribute;
        // check old r_content_size attribute usage, and substitute it with the new one
        // ONLY if the docbase version is >= then 5.1
        if (
			R_CONTENT_SIZE.equalsIgnoreCase(strAttribute) 
			&& ServerUtil.compareDocbaseVersion(5, 1)
		)
        {
            // Both the tag and the control are updated so later lookups of the attribute see the
            // new name.
            strSubstitutedAttribute = R_FULL_CONTENT_SIZE;
            // set the value for the docbase attribute tag
            setAttribute(strSubstitutedAttribute);
            // we also set the value in the control for the case
            // when the control has already been initialized
            DocbaseAttribute docbaseAttribute = (DocbaseAttribute) getControl();
            docbaseAttribute.setAttribute(strSubstitutedAttribute);
        }
        return strSubstitutedAttribute;
    }
}
