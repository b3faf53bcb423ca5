/*
 * Renders a message-archive attribute value as an embedded attachment table when the bound
 * repository object is a message archive. renderEnd finds the object control named by the
 * attribute. For an archive with at least one attachment, it drives a ComponentIncludeTag by hand
 * with a nested ArgumentTag that carries the object id. Any other object falls back to the base
 * attribute rendering.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.ArgumentTag;
import com.seldevia.web.formext.control.component.ComponentIncludeTag;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class MessageArchiveAttachDocbaseAttributeValueTag extends DocbaseAttributeValueTag
{
    //~ Static fields/initializers =======================================

    public static final String ATTACHMENT_TABLE_COMPONENT_NAME = "messagearchiveattach";

    //~ Methods ==========================================================

    protected Class getControlClass()
    {
        // Reports this value class as the control type the tag works with.
        return MessageArchiveAttachDocbaseAttributeValue.class;
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        DocbaseAttributeValue attr = (DocbaseAttributeValue) getControl();

        // The attribute's object name identifies a DocbaseObject control on the same form; if no
        // such control exists, rendering stops with an unchecked exception naming it.
        DocbaseObject docbaseObject = (DocbaseObject) getForm().getControl(attr.getObject());

        if (docbaseObject == null)
        {
            throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + attr.getObject());
        }

        try
        {
            if (docbaseObject.getDfObject() instanceof IMessageArchive)
            {
                // An archive with zero attachments renders nothing at all, because the base
                // rendering runs only in the else branch.
                if ((((IMessageArchive) docbaseObject.getDfObject()).getMessageData().getAttachmentCount()) > 0)
                {
                    ComponentIncludeTag includeTag = new ComponentIncludeTag();

                    // Both tags are driven by hand, so page context and parent are set before
                    // doStartTag, as a container would do for tags written in a page.
                    includeTag.setPageContext(pageContext);
                    includeTag.setParent(this);
                    includeTag.setName(ATTACHMENT_TABLE_COMPONENT_NAME);
                    includeTag.setComponent(ATTACHMENT_TABLE_COMPONENT_NAME);
                    includeTag.doStartTag();

                    ArgumentTag argTag = new ArgumentTag();

                    argTag.setPageContext(pageContext);
                    // Parenting the argument to the include tag, and finishing it before
                    // includeTag.doEndTag, places the objectId argument inside the include like a
                    // nested tag.
                    argTag.setParent(includeTag);
                    argTag.setName("objectId");
                    argTag.setValue(docbaseObject.getObjectId());
                    argTag.doStartTag();
                    argTag.doEndTag();

                    includeTag.doEndTag();
                }
            }
            else
            {
                super.renderEnd(out);
            }
        }
        catch (DfException e)
        {
            // Repository errors while reading the message data are rethrown unchecked with the
            // cause attached.
            throw new WrapperRuntimeException("Error while rendering mail attachments table", e);
        }
    }
}
