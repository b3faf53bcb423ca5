/*
 * A JSP tag handler that sets up a MultiObjectsDocbaseAttribute control from string tag
 * attributes, then renders one attribute as a label and a value. The container calls the setters,
 * and setControlProperties copies each value that was set onto the control. renderEnd then reads
 * the control back. It creates a label tag and gets or creates a value tag, runs both by hand, and
 * writes the pre, col1, col2 and post strings around them. release clears the fields so that a
 * reused handler starts empty.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class MultiObjectsDocbaseAttributeTag extends ControlTag
{
    private String  m_objects           = null;
    private String  m_attributeName     = null;
    private String  m_pre               = null;
    private String  m_post              = null;
    private String  m_col1              = null;
    private String  m_col2              = null;
    private String  m_readOnly          = null;
    private String  m_hidden            = null;
    private String  m_required          = null;
    private String  m_validate          = null;
    private String	m_lines				= null;
    /**
     * Only renderEnd reads this flag. It is never copied onto the control.
     */
    private boolean m_bRenderIfInvisible = false;
    
    /**
     * Appended to the attribute name to build the child tag ids. For example, attribute "title"
     * gives "title_label" and "title_value".
     */
    private static final String LABEL_POSTFIX = "_label";
    private static final String VALUE_POSTFIX = "_value";

    protected Class getControlClass()
    {
        return MultiObjectsDocbaseAttribute.class;
    }

    /**
     * Resets every field to its declared default so that a pooled handler does not carry values
     * into its next use.
     */
    public void release()
    {
        super.release();
        
        m_objects = null;
        m_attributeName = null;
        m_pre = null;
        m_post = null;
        m_col1 = null;
        m_col2 = null;
        m_readOnly = null;
        m_hidden = null;
        m_required = null;
        m_validate = null;
        m_lines = null;
        m_bRenderIfInvisible = false;
    }

    public void setObjects(String objects)
    {    
        m_objects = objects;
    }

    public void setAttribute(String attributeName)
    {
        m_attributeName = attributeName;
    }

    public void setPre(String pre)
    {
        m_pre = pre;
    }

    public void setPost(String post)
    {
        m_post = post;
    }

    public void setCol1(String col1)
    {
        m_col1 = col1;
    }

    public void setCol2(String col2)
    {
        m_col2 = col2;
    }
    
    public void setReadonly(String readOnly)
    {
        m_readOnly = readOnly;
    }

    public void setHidden(String hidden)
    {
        m_hidden = hidden;
    }

    public void setRequired(String required)
    {
        m_required = required;
    }

    public void setValidate(String validate)
    {
        m_validate = validate;
    }

    public void setLines(String lines)
    {
        m_lines = lines;
    }

    void setRenderifinvisible(String bRenderIfInvisible)
    {
        // parseBoolean gives true only for "true" in any case, so a missing value or "yes" leaves
        // the flag false.
        m_bRenderIfInvisible = Boolean.parseBoolean(bRenderIfInvisible);
    }

    /**
     * Copies only the fields that were set, so an attribute left off the tag keeps the control's
     * current value. The flag strings go through Boolean.valueOf, so "TRUE" becomes true and "1"
     * becomes false.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        MultiObjectsDocbaseAttribute mulobjAttr = (MultiObjectsDocbaseAttribute)control;
        if(m_objects != null)
        {
            mulobjAttr.setObjects(m_objects);
        }
        if(m_attributeName != null)
        {
            mulobjAttr.setAttribute(m_attributeName);
        }
        if(m_pre != null)
        {
            mulobjAttr.setPre(m_pre);
        }
        if(m_post != null)
        {
            mulobjAttr.setPost(m_post);
        }
        if(m_col1 != null)
        {
            mulobjAttr.setCol1(m_col1);
        }
        if(m_col2 != null)
        {
            mulobjAttr.setCol2(m_col2);
        }
        if(m_readOnly != null)
        {
            mulobjAttr.setReadOnly(Boolean.valueOf(m_readOnly));
        }
        if(m_hidden != null)
        {
            mulobjAttr.setHidden(Boolean.valueOf(m_hidden));
        }
        if(m_required != null)
        {
            mulobjAttr.setRequired(Boolean.valueOf(m_required));
        }
        if(m_validate != null)
        {
            mulobjAttr.setValidate(Boolean.valueOf(m_validate));
        }
        if(m_lines != null)
        {
        	mulobjAttr.setLines(m_lines);
        }
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        MultiObjectsDocbaseAttribute ctrl = (MultiObjectsDocbaseAttribute)getControl();
        // The objects value names another control on the same form, which is cast to
        // DocbaseMultiObjects. This lookup runs before the visibility check, so it happens even
        // when nothing is rendered.
        DocbaseMultiObjects docbmulobject = (DocbaseMultiObjects)getForm().getControl(ctrl.getObjects());
        // A visible control renders, and so does an invisible one when renderifinvisible is true.
        // A hidden control then writes nothing.
        if(ctrl.isVisible() || m_bRenderIfInvisible){
                    
	        if(!ctrl.getHidden() )
	        {
	            String pre = ctrl.getPre();
	            String post = ctrl.getPost();
	            String col1 = ctrl.getCol1();
	            String col2 = ctrl.getCol2();
	            String attribute = ctrl.getAttribute();
	            // The child tags receive the substituted attribute name. The ids and the value tag
	            // lookup still use the name from getAttribute.
	            attribute = DocbaseAttributeValueUtility.getSubstituteAttribute(attribute);
	            MultiObjectsDocbaseAttributeLabelTag attributeLabelTag = new MultiObjectsDocbaseAttributeLabelTag();
	           
	            // The child handler is built here and not by the container, so its page context
	            // and parent must be set before doStartTag.
	            attributeLabelTag.setPageContext(pageContext);
	            attributeLabelTag.setParent(this);
	          
	            attributeLabelTag.setId(ctrl.getAttribute() + LABEL_POSTFIX);
	            attributeLabelTag.setObjects(ctrl.getObjects());
	            attributeLabelTag.setAttribute(attribute);
				
				
	            // The multi-objects control can supply its own value tag for this attribute. When
	            // it returns null, a plain MultiObjectsDocbaseAttributeValueTag is used.
	            MultiObjectsDocbaseAttributeValueTag attributeValueTag = docbmulobject.getAttributeValueTagInstance(ctrl.getAttribute());
				if (attributeValueTag == null)
				{
		            attributeValueTag = new MultiObjectsDocbaseAttributeValueTag();
				}
				
				
	            attributeValueTag.setPageContext(pageContext);
	            attributeValueTag.setParent(this);
	            attributeValueTag.setId(ctrl.getAttribute() + VALUE_POSTFIX);
	            // The value tag takes this control's element name.
	            attributeValueTag.setName(ctrl.getElementName());
	            attributeValueTag.setObjects(ctrl.getObjects());
				
				
	            attributeValueTag.setObjects(ctrl.getObjects());
	            attributeValueTag.setAttribute(attribute);
	            // The control's boolean state is turned into the strings "true" or "false",
	            // because the child's setters take strings.
	            attributeValueTag.setEnabled(Boolean.valueOf(ctrl.isEnabled()).toString());
	            attributeValueTag.setRequired(Boolean.valueOf(ctrl.getRequired()).toString());
	            attributeValueTag.setReadonly(Boolean.valueOf(ctrl.getReadOnly()).toString());
	            attributeValueTag.setHidden(Boolean.valueOf(ctrl.getHidden()).toString());
	            attributeValueTag.setValidate(Boolean.valueOf(ctrl.getValidate()).toString());
	            attributeValueTag.setLines(ctrl.getLines());

			
			
	            // The output order is pre, label, col1, value, col2, post.
	            out.print(pre);
	            attributeLabelTag.doStartTag();
	            attributeLabelTag.doEndTag();
	            out.print(col1);
	            attributeValueTag.doStartTag();
				attributeValueTag.doEndTag();
	            out.print(col2);
	            out.print(post);
	        }
        }
    }
}
