/*
 * Tag handler that builds a DocbaseFolderTree control from JSP attributes and adds client-side
 * script for it. Attribute setters store values in boxed fields, and setControlProperties copies
 * only those that were set onto the control, so unset attributes leave the control's own values
 * alone. renderStart resets and scrolls the control before the base tree markup starts. renderEnd
 * writes a JavaScript click handler that turns a click on a "show more items" node into an
 * expansion of that node's parent. If the page gave no onclick handler, the tag installs its own
 * for the length of the render only.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseFolderTreeTag extends TreeTag
{

    public DocbaseFolderTreeTag()
    {
    }

    /**
     * Nulls every attribute field so a pooled tag instance does not carry values into its next
     * use.
     */
    public void release()
    {
        super.release();
        m_strRootPath = null;
        m_bIncludeVirtualDocuments = null;
        m_bIncludeAssemblyDocuments = null;
        m_bShowLockedIcon = null;
    }

    protected void renderEnd(JspWriter writer)
        throws IOException
    {
        Tree tree = (Tree)getControl();
        String strTreeOnClick = tree.getEventHandlerMethod("onclick");
        // Records whether the default handler was installed here, so it can be removed again after
        // rendering.
        boolean fUseOurDefaultExpander = false;
        if(strTreeOnClick == null)
        {
            tree.setEventHandler("onclick", "onClickTree", tree);
            tree.setRunAtClient(true);
            strTreeOnClick = "onClickTree";
            fUseOurDefaultExpander = true;
        }
        if(strTreeOnClick != null && strTreeOnClick.length() > 0)
        {
            StringBuffer xml = new StringBuffer(80);
            String strTreeOnClickRef = "__" + strTreeOnClick + "Ref";
            // With a page-supplied handler, its existing function is saved under a reference name
            // before being redefined. For handler "myClick" the saved name is "__myClickRef".
            if(!fUseOurDefaultExpander)
                xml.append("\n<script>\n").append("if(typeof(").append(strTreeOnClick).append(") == 'function' && ").append("typeof(").append(strTreeOnClickRef).append(") == 'undefined') {").append("var ").append(strTreeOnClickRef).append(" = ").append(strTreeOnClick).append(";}").append("</script>\n");
            xml.append("<script>\n");
            xml.append("function ").append(strTreeOnClick).append("(nodeId, nodeDiv)\n{\n");
            // The saved page handler runs first, and the expand logic is skipped only when it
            // returns exactly false.
            if(!fUseOurDefaultExpander)
                xml.append("if(typeof(").append(strTreeOnClickRef).append(") == 'undefined' || ").append(strTreeOnClickRef).append("(nodeId,nodeDiv) != false) \n");
            xml.append("{if (nodeId && nodeDiv && nodeId.indexOf('").append("SHOW_MORE_ITEMS_NODE_ID").append("') != -1)\n{\n");
            // The parent id is the node div id up to its last dot. For "a.b.c" it is "a.b".
            xml.append("var parentNodeId = nodeDiv.id.substring(0, nodeDiv.id.lastIndexOf('.'));\n");
            // A tree with both width and height set is treated as rendered in a frame, so the
            // parent node is looked up in that frame's document.
            boolean fIsDynamicTree = tree.getWidth() != null && tree.getHeight() != null;
            if(fIsDynamicTree)
            {
                xml.append("var treeId = getTreeId(nodeDiv); \n");
                xml.append("var config = wdkTreeConfig[treeId]; \n");
                xml.append("var doc = window.frames[config.m_strTreeElementName].document; \n");
            } else
            {
                xml.append("var doc =  document;\n");
            }
            xml.append("var parentNodeDiv = doc.getElementById(parentNodeId);\n");
            xml.append("onExpandTreeNode(getNodeId(parentNodeDiv), parentNodeDiv);\n");
            xml.append("return false;\n");
            xml.append("}\n}\n}\n");
            xml.append("</script>\n");
            writer.print(xml.toString());
        }
        super.renderEnd(writer);
        // Clears the temporarily installed handler so the next render again finds no onclick and
        // repeats the same setup.
        if(fUseOurDefaultExpander)
            tree.setEventHandler("onclick", null, tree);
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case, and false for any other text or
     * null.
     */
    public void setShowlockedicon(String strShowLockedIcon)
    {
        m_bShowLockedIcon = Boolean.valueOf(strShowLockedIcon);
    }

    public void setRootpath(String strRootPath)
    {
        m_strRootPath = strRootPath;
    }

    public void setIncludevirtualdocuments(String strIncludeInTree)
    {
        m_bIncludeVirtualDocuments = Boolean.valueOf(strIncludeInTree);
    }

    public void setIncludeassemblydocuments(String strIncludeInTree)
    {
        m_bIncludeAssemblyDocuments = Boolean.valueOf(strIncludeInTree);
    }

    protected Class getControlClass()
    {
        return DocbaseFolderTree.class;
    }

    /**
     * Copies only the non-null attribute fields onto the control, after the base tree properties.
     */
    protected void setControlProperties(Control ctl)
    {
        super.setControlProperties(ctl);
        DocbaseFolderTree tree_ctl = (DocbaseFolderTree)ctl;
        if(m_strRootPath != null)
            tree_ctl.setRootPath(m_strRootPath);
        if(m_bIncludeVirtualDocuments != null)
            tree_ctl.setIncludeVirtualDocuments(m_bIncludeVirtualDocuments.booleanValue());
        if(m_bIncludeAssemblyDocuments != null)
            tree_ctl.setIncludeAssemblyDocuments(m_bIncludeAssemblyDocuments.booleanValue());
        if(m_bShowLockedIcon != null)
            tree_ctl.setShowLockedIcon(m_bShowLockedIcon.booleanValue());
    }

    protected void renderStart(JspWriter writer)
        throws IOException, JspTagException
    {
        DocbaseFolderTree folderTree = (DocbaseFolderTree)getControl();
        folderTree.resetShowEntireTreeClicked();
        folderTree.scrollIfNeeded();
        super.renderStart(writer);
    }

    private String m_strRootPath;
    private Boolean m_bIncludeVirtualDocuments;
    private Boolean m_bIncludeAssemblyDocuments;
    private Boolean m_bShowLockedIcon;
    private String METHOD_CLICKTREE = "onClickTree";
}
