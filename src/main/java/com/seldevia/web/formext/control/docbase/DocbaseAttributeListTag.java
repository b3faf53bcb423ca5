package com.seldevia.web.formext.control.docbase;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.PanelTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders a DocbaseAttributeList by emitting one DocbaseAttributeTag per visible attribute,
 * grouped by category, with optional "more" panels for secondary attributes.
 */
public class DocbaseAttributeListTag extends ControlTag
{
    protected static final String ON_SHOW_OR_HIDE_MORE = "onShowOrHideMore";
    private static final String DEFAULT_CLASS = "defaultDocbaseAttributeStyle";
    private static final String DEFAULT_ATTRLIST_CATAGORY_CLASS = "defaultAttributeListCategoryStyle";

    private static final String COMMA_SEPARATOR = ",";
    private static final String IS_VISIBLE = "true";
    private static final String IS_NOT_VISIBLE = "false";
    private String m_strObject = null;
    private String m_strReadonly = null;
    private String m_strAttrConfigId = null;
    private String m_strSize = null;
    private String m_strPre = null;
    private String m_strCol1 = null;
    private String m_strCol2 = null;
    private String m_strPost = null;
    private String m_strCategoryPre = null;
    private String m_strCategoryPost = null;
    private String m_strMoreLinkPre = null;
    private String m_strMoreLinkPost = null;
    private String m_strVisibleCategory = null;
    private String m_strSeparator = null;
    private Boolean m_bShowCategory = null;
    private Boolean m_bShowObjectIdAsName = null;
    private Boolean m_bInlineRefresh = null;

    public DocbaseAttributeListTag()
    {
    }

    /**
     * Tag instances can be pooled and reused, so every attribute must be cleared here or it would
     * leak into the next use.
     */
    public void release()
    {
        super.release();
        m_strObject = null;
        m_strAttrConfigId = null;
        m_strReadonly = null;
        m_strSize = null;
        m_strPre = null;
        m_strCol1 = null;
        m_strCol2 = null;
        m_strPost = null;
        m_strCategoryPre = null;
        m_strCategoryPost = null;
        m_strMoreLinkPre = null;
        m_strMoreLinkPost = null;
        m_strVisibleCategory = null;
        m_strSeparator = null;
        m_bShowCategory = null;
        m_bShowObjectIdAsName = null;
        m_bInlineRefresh = null;
    }

    public void setObject(String s)
    {
        m_strObject = s;
    }

    public void setAttrconfigid(String s)
    {
        m_strAttrConfigId = s;
    }

    public void setReadonly(String s)
    {
        m_strReadonly = s;
    }

    public void setSize(String s)
    {
        m_strSize = s;
    }

    public void setShowcategorynames(String s)
    {
        m_bShowCategory = Boolean.valueOf(s);
    }

    public void setSeparator(String s)
    {
        m_strSeparator = s;
    }

    public void setPre(String s)
    {
        m_strPre = s;
    }

    public void setCol1(String s)
    {
        m_strCol1 = s;
    }

    public void setCol2(String s)
    {
        m_strCol2 = s;
    }

    public void setPost(String s)
    {
        m_strPost = s;
    }

    public void setMorelinkpre(String s)
    {
        m_strMoreLinkPre = s;
    }

    public void setMorelinkpost(String s)
    {
        m_strMoreLinkPost = s;
    }

    public void setCategorypre(String s)
    {
        m_strCategoryPre = s;
    }

    public void setCategorypost(String s)
    {
        m_strCategoryPost = s;
    }

    public void setVisiblecategory(String s)
    {
        m_strVisibleCategory = s;
    }

    public void setShowobjectidasname(String s)
    {
        m_bShowObjectIdAsName = Boolean.valueOf(s);
    }

    public void setInlinerefresh(String s)
    {
        m_bInlineRefresh = Boolean.valueOf(s);
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.docbase.DocbaseAttributeList.class;
    }

    /**
     * Only attributes actually given on the tag are copied, so defaults already on the control
     * survive.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)control;
        if(m_strObject != null)
            docbaseattributelist.setObject(m_strObject);
        if(m_strAttrConfigId != null)
            docbaseattributelist.setAttrConfigId(m_strAttrConfigId.trim());
        if(m_strReadonly != null)
            docbaseattributelist.setReadonly(m_strReadonly);
        if(m_strSize != null)
            docbaseattributelist.setSize(m_strSize);
        if(m_strPre != null)
            docbaseattributelist.setPre(m_strPre);
        if(m_strCol1 != null)
            docbaseattributelist.setCol1(m_strCol1);
        if(m_strCol2 != null)
            docbaseattributelist.setCol2(m_strCol2);
        if(m_strPost != null)
            docbaseattributelist.setPost(m_strPost);
        if(m_strCategoryPre != null)
            docbaseattributelist.setCategoryPre(m_strCategoryPre);
        if(m_strCategoryPost != null)
            docbaseattributelist.setCategoryPost(m_strCategoryPost);
        if(m_strMoreLinkPre != null)
            docbaseattributelist.setMoreLinkPre(m_strMoreLinkPre);
        if(m_strMoreLinkPost != null)
            docbaseattributelist.setMoreLinkPost(m_strMoreLinkPost);
        if(m_strVisibleCategory != null)
            docbaseattributelist.setVisibleCategory(parseList(m_strVisibleCategory, ","));
        if(m_strSeparator != null)
            docbaseattributelist.setSeparator(m_strSeparator);
        if(m_bShowCategory != null)
            docbaseattributelist.setShowCategoryNames(m_bShowCategory);
        if(m_bShowObjectIdAsName != null)
            docbaseattributelist.setShowObjectIdAsName(m_bShowObjectIdAsName);
        if(m_bInlineRefresh != null)
            docbaseattributelist.setInlineRefresh(m_bInlineRefresh);
    }

  
    /**
     * Nothing is written when the control is hidden. Categories not in the visible list are
     * skipped entirely.
     */
    protected void renderEnd(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        String s = null;
        String s1 = null;
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        if(docbaseattributelist.isVisible())
        {
            s = docbaseattributelist.getCategoryPre();
            s1 = docbaseattributelist.getCategoryPost();
            jspwriter.print("<!-- DocbaseObjectList, object: " + docbaseattributelist.getObject() + " -->");
            List list2 = docbaseattributelist.getSortedAttributeCategoryList().getCategories();
            Object obj = null;
            Object obj1 = null;
            Object obj2 = null;
            Object obj3 = null;
            Object obj4 = null;
            for(int i = 0; i < list2.size(); i++)
            {
                AttributeCategory attributecategory = (AttributeCategory)list2.get(i);
                // List 1 holds attributes always shown; list 2 holds those placed in the
                // collapsible "more" panel.
                List list3 = attributecategory.getAttributeList(1).getVisibleAttributeObjects();
                List list4 = attributecategory.getAttributeList(2).getVisibleAttributeObjects();
                String s4 = attributecategory.getName();
                if(!showCategory(s4))
                    continue;
                // Category headings appear only when more than one category is visible and names
                // are enabled.
                if(docbaseattributelist.getVisibleCategory().size() > 1 && docbaseattributelist.getShowCategoryNames())
                {
                    jspwriter.print(s);
                    LabelTag labeltag = new LabelTag();
                    labeltag.setPageContext(pageContext);
                    labeltag.setParent(this);
                    labeltag.setLabel(attributecategory.getDisplayName());
                    labeltag.setCssclass("defaultAttributeListCategoryStyle");
                    labeltag.doStartTag();
                    labeltag.doEndTag();
                    jspwriter.print(s1);
                }
                for(int j = 0; j < list3.size(); j++)
                {
                    Attribute attribute = (Attribute)list3.get(j);
                    String s3 = attribute.getName();
                    renderSeparator(jspwriter, this, attribute, "true", false, "_", s4, s3);
                    createAttributeControl(docbaseattributelist, this, attribute, "true", false, "_", s4, s3);
                }

                // The "more" link and panel need category names enabled and at least one secondary
                // attribute; otherwise list 2 is never rendered.
                if(docbaseattributelist.getShowCategoryNames() && list4.size() > 0)
                {
                    renderShowMoreLink(jspwriter, attributecategory.getName(), "onShowOrHideMore");
                    // The panel starts hidden ("false"), and its children take their visibility
                    // from it in setAttrVisible.
                    PanelTag panel = DocbaseAttributeListUtility.renderShowMorePanel(pageContext, this, "false");
                    for(int k = 0; k < list4.size(); k++)
                    {
                        Attribute attribute1 = (Attribute)list4.get(k);
                        String s5 = attribute1.getName();
                        renderSeparator(jspwriter, panel, attribute1, "false", docbaseattributelist.isInlineRefresh(), "__moreAttributes__", s4, s5);
                        createAttributeControl(docbaseattributelist, panel, attribute1, "false", docbaseattributelist.isInlineRefresh(), "__moreAttributes__", s4, s5);
                    }

                }
            }

        }
    }

    protected void renderShowMoreLink(JspWriter jspwriter, String s, String s1)
        throws IOException, JspTagException
    {
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        String s2 = docbaseattributelist.getMoreLinkPre();
        String s3 = docbaseattributelist.getMoreLinkPost();
        NlsResourceBundle nlsresourcebundle = docbaseattributelist.getNlsResourceBundle();
        boolean flag = docbaseattributelist.isInlineRefresh();
        DocbaseAttributeListUtility.renderShowMoreLink(jspwriter, pageContext, this, s2, nlsresourcebundle, flag, s3);
    }

    /**
     * Builds and runs one DocbaseAttributeTag, reusing the object's registered tag instance for
     * the attribute when one exists.
     */
    private void createAttributeControl(DocbaseAttributeList docbaseattributelist, TagSupport tagsupport, Attribute attribute, String s, boolean flag, String s1, String s2, String s3)
        throws JspTagException
    {
        String s4 = docbaseattributelist.getObject();
        String s5 = docbaseattributelist.getCssClass();
        String s6 = docbaseattributelist.getCssStyle();
        String s7 = docbaseattributelist.getCol1();
        String s8 = docbaseattributelist.getCol2();
        String s9 = docbaseattributelist.getPost();
        Boolean boolean1 = attribute.isReadOnly();
        // A read-only flag on the attribute itself overrides the list-wide setting.
        String s10 = boolean1 == null ? docbaseattributelist.getReadonly() : boolean1.toString();
        String s11 = docbaseattributelist.getSize();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributelist.getObject());
        boolean flag1 = false;
        if(attribute.isPseudo() != null)
            flag1 = attribute.isPseudo().booleanValue();
        // A pseudo attribute must be registered on the object before its tag runs, or the tag
        // would find no such attribute.
        if(flag1)
            docbaseobject.addPseudoDocbaseAttribute(attribute.getName(), attribute.getPseudoType(), false, attribute.getDisplayName());
        DocbaseAttributeTag docbaseattributetag = docbaseobject.getAttributeTagInstance(attribute.getName());
        if(docbaseattributetag == null)
            docbaseattributetag = new DocbaseAttributeTag();
        docbaseattributetag.setPageContext(pageContext);
        docbaseattributetag.setParent(tagsupport);
        docbaseattributetag.setObject(s4);
        docbaseattributetag.setAttribute(attribute.getName());
        String s12 = Boolean.valueOf(docbaseattributelist.getShowObjectIdAsName()).toString();
        docbaseattributetag.setShowobjectidasname(s12);
        if(s5 != null)
            docbaseattributetag.setCssclass(s5);
        else
            docbaseattributetag.setCssclass("defaultDocbaseAttributeStyle");
        if(s6 != null)
            docbaseattributetag.setStyle(s6);
        String s13 = null;
        String s14 = docbaseobject.getType();
        // An element id is made only when this tag has an id; the name is always made, and both
        // are also used to find an existing control.
        if(getId() != null)
            s13 = createDocbaseAttributeNameOrId(getId() + "__attribute__", s14, s1, s2, s3, false);
        String s15 = createDocbaseAttributeNameOrId(docbaseattributelist.getName() + "_", s14, s1, s2, s3, false);
        docbaseattributetag.setName(s15);
        if(s13 != null)
            docbaseattributetag.setId(s13);
        if(s10 != null)
            docbaseattributetag.setReadonly(s10);
        // When the attribute control already exists from an earlier render, the setting goes to
        // the control directly. Setting it on the tag would not update a control that is already
        // created.
        setAttrPre(docbaseattributetag, flag, docbaseattributelist.getPre(), tagsupport, docbaseattributelist.getPre1(), docbaseattributelist.getPre2(), s15);
        docbaseattributetag.setCol1(s7);
        docbaseattributetag.setCol2(s8);
        docbaseattributetag.setPost(s9);
        docbaseattributetag.setSize(s11);
        setAttrVisible(docbaseattributetag, s, tagsupport, s15);
        // With inline refresh, hidden attributes are still rendered so they can be shown
        // client-side without a round trip.
        docbaseattributetag.setRenderifinvisible(String.valueOf(flag));
        docbaseattributetag.doStartTag();
        docbaseattributetag.doEndTag();
    }

    private void setAttrPre(DocbaseAttributeTag docbaseattributetag, boolean flag, String s, TagSupport tagsupport, String s1, String s2, 
            String s3)
    {
        String s4 = DocbaseAttributeListUtility.getAttributePre(flag, s, tagsupport, s1, s2);
        DocbaseAttribute docbaseattribute = (DocbaseAttribute)getForm().getControl(s3);
        if(docbaseattribute == null)
            docbaseattributetag.setPre(s4);
        else
            docbaseattribute.setPre(s4);
    }

    private void setAttrVisible(DocbaseAttributeTag docbaseattributetag, String s, TagSupport tagsupport, String s1)
    {
        // Inside a panel, visibility follows the panel control's state rather than the value
        // passed in.
        if(tagsupport instanceof PanelTag)
            s = String.valueOf(((PanelTag)tagsupport).getControl().isVisible());
        DocbaseAttribute docbaseattribute = (DocbaseAttribute)getForm().getControl(s1);
        if(docbaseattribute == null)
            docbaseattributetag.setVisible(s);
        else
            docbaseattribute.setVisible(Boolean.parseBoolean(s));
    }

    private void renderSeparator(JspWriter jspwriter, TagSupport tagsupport, Attribute attribute, String s, boolean flag, String s1, String s2, String s3)
        throws IOException
    {
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        // Nothing is emitted for attributes without a separator. A missing object control gives an
        // empty type in the generated names.
        if(attribute.hasSeparator())
        {
            String s4 = "";
            DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributelist.getObject());
            if(docbaseobject != null)
                s4 = docbaseobject.getType();
            String s5 = null;
            if(getId() != null)
                s5 = createDocbaseAttributeNameOrId(getId() + "__attribute__", s4, s1, s2, s3, true);
            String s6 = createDocbaseAttributeNameOrId(docbaseattributelist.getName() + "_", s4, s1, s2, s3, true);
            String s7 = DocbaseAttributeListUtility.getSeparator(flag, docbaseattributelist.getSeparator(), tagsupport, docbaseattributelist.getSeparatorPre(), docbaseattributelist.getSeparatorPost());
            DocbaseAttributeListUtility.renderSeparator(jspwriter, pageContext, tagsupport, s6, this, s5, s, flag, s7);
        }
    }

    /**
     * A null input gives an empty list, never null.
     */
    private List parseList(String s, String s1)
    {
        List list = new ArrayList(11);
        if(s != null)
        {
            StringTokenizer stringtokenizer = new StringTokenizer(s, s1);
            while(stringtokenizer.hasMoreTokens()) 
                list.add(stringtokenizer.nextToken().trim());
        }
        return list;
    }

    private boolean showCategory(String s)
    {
        boolean flag = false;
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        // The match is exact and case-sensitive against the parsed visible-category names.
        if(docbaseattributelist.getVisibleCategory().contains(s))
            flag = true;
        return flag;
    }

    /**
     * The int overloads turn indexes into strings for the shared name builder; this one passes a
     * null type.
     */
    protected static String createDocbaseAttributeNameOrId(String s, String s1, int i, int j, boolean flag)
    {
        return createDocbaseAttributeNameOrId(s, null, s1, i, j, flag);
    }

    protected static String createDocbaseAttributeNameOrId(String s, String s1, String s2, int i, int j, boolean flag)
    {
        return DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(s, s1, s2, String.valueOf(i), String.valueOf(j), flag);
    }

    protected static String createDocbaseAttributeNameOrId(String s, String s1, String s2, String s3, String s4, boolean flag)
    {
        return DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(s, s1, s2, s3, s4, flag);
    }
}
