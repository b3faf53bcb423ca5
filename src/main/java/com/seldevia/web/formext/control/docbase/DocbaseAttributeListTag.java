/*
 * JSP tag that copies its tag attributes onto a DocbaseAttributeList control and, at the end tag,
 * writes a nested DocbaseAttributeTag for each visible attribute of each category it shows.
 * Categories come from the control already sorted. A category is shown only if its name is in the
 * list parsed from the comma-separated visiblecategory attribute. A category's first attribute
 * list is rendered inline, while its second list goes into a hidden show-more panel behind a link,
 * both built through DocbaseAttributeListUtility. Child control names and ids are built from the
 * list's name or this tag's id, the object type, the category and the attribute name, so a later
 * render finds an existing control under the same name and updates it directly.
 */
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

public class DocbaseAttributeListTag extends ControlTag
{
    /**
     * Handler name passed with the show-more link that toggles a category's extra-attribute panel.
     */
    protected static final String ON_SHOW_OR_HIDE_MORE = "onShowOrHideMore";
    /**
     * CSS class given to each attribute tag when the list control has no class of its own.
     */
    private static final String DEFAULT_CLASS = "defaultDocbaseAttributeStyle";
    private static final String DEFAULT_ATTRLIST_CATAGORY_CLASS = "defaultAttributeListCategoryStyle";

    private static final String COMMA_SEPARATOR = ",";
    /**
     * Visibility flags are passed as strings because the child tag setters take string attribute
     * values.
     */
    private static final String IS_VISIBLE = "true";
    private static final String IS_NOT_VISIBLE = "false";
    /**
     * Tag attribute values are held here until setControlProperties runs; null means the attribute
     * was not given, so the control's own setting is kept.
     */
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
    /**
     * Boolean wrappers are used so that null can mean "not set", which a primitive boolean cannot
     * express.
     */
    private Boolean m_bShowCategory = null;
    private Boolean m_bShowObjectIdAsName = null;
    private Boolean m_bInlineRefresh = null;

    public DocbaseAttributeListTag()
    {
    }

    /**
     * Clears every stored tag attribute after super.release(), so a reused handler starts with
     * nothing set.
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

    public void setObject(String object)
    {
        m_strObject = object;
    }

    public void setAttrconfigid(String attrConfigId)
    {
        m_strAttrConfigId = attrConfigId;
    }

    public void setReadonly(String readonly)
    {
        m_strReadonly = readonly;
    }

    public void setSize(String size)
    {
        m_strSize = size;
    }

    /**
     * Boolean.valueOf gives TRUE only for "true" in any case; any other text, null included, gives
     * FALSE, which is then applied because the field is no longer null.
     */
    public void setShowcategorynames(String showCategoryNames)
    {
        m_bShowCategory = Boolean.valueOf(showCategoryNames);
    }

    public void setSeparator(String separator)
    {
        m_strSeparator = separator;
    }

    public void setPre(String pre)
    {
        m_strPre = pre;
    }

    public void setCol1(String col1)
    {
        m_strCol1 = col1;
    }

    public void setCol2(String col2)
    {
        m_strCol2 = col2;
    }

    public void setPost(String post)
    {
        m_strPost = post;
    }

    public void setMorelinkpre(String moreLinkPre)
    {
        m_strMoreLinkPre = moreLinkPre;
    }

    public void setMorelinkpost(String moreLinkPost)
    {
        m_strMoreLinkPost = moreLinkPost;
    }

    public void setCategorypre(String categoryPre)
    {
        m_strCategoryPre = categoryPre;
    }

    public void setCategorypost(String categoryPost)
    {
        m_strCategoryPost = categoryPost;
    }

    public void setVisiblecategory(String visibleCategory)
    {
        m_strVisibleCategory = visibleCategory;
    }

    public void setShowobjectidasname(String showObjectIdAsName)
    {
        m_bShowObjectIdAsName = Boolean.valueOf(showObjectIdAsName);
    }

    public void setInlinerefresh(String inlineRefresh)
    {
        m_bInlineRefresh = Boolean.valueOf(inlineRefresh);
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.docbase.DocbaseAttributeList.class;
    }

    /**
     * Copies only the attributes that were set, so unset ones leave the control's values
     * unchanged.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)control;
        if(m_strObject != null)
            docbaseattributelist.setObject(m_strObject);
        // Surrounding whitespace is trimmed from the config id before it is applied.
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
        // Turns "general, details" into ["general", "details"], which showCategory later matches
        // exactly.
        if(m_strVisibleCategory != null)
            docbaseattributelist.setVisibleCategory(parseList(m_strVisibleCategory, COMMA_SEPARATOR));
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
     * Nothing is written when the list control is invisible. Otherwise an HTML comment naming the
     * object is written first, then the categories in sorted order.
     */
    protected void renderEnd(JspWriter jspwriter)
        throws IOException, JspTagException
    {
        String categoryPre = null;
        String categoryPost = null;
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        if(docbaseattributelist.isVisible())
        {
            categoryPre = docbaseattributelist.getCategoryPre();
            categoryPost = docbaseattributelist.getCategoryPost();
            jspwriter.print("<!-- DocbaseObjectList, object: " + docbaseattributelist.getObject() + " -->");
            List categories = docbaseattributelist.getSortedAttributeCategoryList().getCategories();
            Object obj = null;
            Object obj1 = null;
            Object obj2 = null;
            Object obj3 = null;
            Object obj4 = null;
            for(int i = 0; i < categories.size(); i++)
            {
                AttributeCategory attributecategory = (AttributeCategory)categories.get(i);
                // The first list is rendered inline; the second is rendered only inside the
                // show-more panel below.
                List attributes = attributecategory.getAttributeList(1).getVisibleAttributeObjects();
                List moreAttributes = attributecategory.getAttributeList(2).getVisibleAttributeObjects();
                String categoryName = attributecategory.getName();
                if(!showCategory(categoryName))
                    continue;
                // A category label appears only when more than one category is visible and
                // category names are turned on. For example, visiblecategory="general" alone
                // prints no label.
                if(docbaseattributelist.getVisibleCategory().size() > 1 && docbaseattributelist.getShowCategoryNames())
                {
                    jspwriter.print(categoryPre);
                    LabelTag labeltag = new LabelTag();
                    labeltag.setPageContext(pageContext);
                    labeltag.setParent(this);
                    labeltag.setLabel(attributecategory.getDisplayName());
                    labeltag.setCssclass(DEFAULT_ATTRLIST_CATAGORY_CLASS);
                    labeltag.doStartTag();
                    labeltag.doEndTag();
                    jspwriter.print(categoryPost);
                }
                for(int j = 0; j < attributes.size(); j++)
                {
                    Attribute attribute = (Attribute)attributes.get(j);
                    String attributeName = attribute.getName();
                    // Each attribute's separator is written before its control, so it appears
                    // above or before the field in output order.
                    renderSeparator(jspwriter, this, attribute, IS_VISIBLE, false, "_", categoryName, attributeName);
                    createAttributeControl(docbaseattributelist, this, attribute, IS_VISIBLE, false, "_", categoryName, attributeName);
                }

                // When category names are off, the second list is not rendered at all, since no
                // show-more link or panel is created.
                if(docbaseattributelist.getShowCategoryNames() && moreAttributes.size() > 0)
                {
                    renderShowMoreLink(jspwriter, attributecategory.getName(), ON_SHOW_OR_HIDE_MORE);
                    // The panel starts hidden, and setAttrVisible makes each child follow the
                    // panel's actual visibility, so the extra attributes show once the panel is
                    // opened.
                    PanelTag panel = DocbaseAttributeListUtility.renderShowMorePanel(pageContext, this, IS_NOT_VISIBLE);
                    for(int k = 0; k < moreAttributes.size(); k++)
                    {
                        Attribute moreAttribute = (Attribute)moreAttributes.get(k);
                        String attributeName = moreAttribute.getName();
                        // The "__moreAttributes__" delimiter keeps these names apart from inline
                        // ones built with "_", even for the same attribute name.
                        renderSeparator(jspwriter, panel, moreAttribute, IS_NOT_VISIBLE, docbaseattributelist.isInlineRefresh(), "__moreAttributes__", categoryName, attributeName);
                        createAttributeControl(docbaseattributelist, panel, moreAttribute, IS_NOT_VISIBLE, docbaseattributelist.isInlineRefresh(), "__moreAttributes__", categoryName, attributeName);
                    }

                }
            }

        }
    }

    protected void renderShowMoreLink(JspWriter jspwriter, String categoryName, String eventHandler)
        throws IOException, JspTagException
    {
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        String moreLinkPre = docbaseattributelist.getMoreLinkPre();
        String moreLinkPost = docbaseattributelist.getMoreLinkPost();
        NlsResourceBundle nlsresourcebundle = docbaseattributelist.getNlsResourceBundle();
        boolean inlineRefresh = docbaseattributelist.isInlineRefresh();
        DocbaseAttributeListUtility.renderShowMoreLink(jspwriter, pageContext, this, moreLinkPre, nlsresourcebundle, inlineRefresh, moreLinkPost);
    }

    /**
     * Builds and runs one nested DocbaseAttributeTag for an attribute, pulling shared display
     * settings from the list control and per-attribute overrides from the Attribute.
     */
    private void createAttributeControl(DocbaseAttributeList docbaseattributelist, TagSupport parentTag, Attribute attribute, String visible, boolean inlineRefresh, String delimiter, String categoryName, String attributeName)
        throws JspTagException
    {
        String objectName = docbaseattributelist.getObject();
        String cssClass = docbaseattributelist.getCssClass();
        String cssStyle = docbaseattributelist.getCssStyle();
        String col1 = docbaseattributelist.getCol1();
        String col2 = docbaseattributelist.getCol2();
        String post = docbaseattributelist.getPost();
        Boolean attributeReadOnly = attribute.isReadOnly();
        // A readonly flag on the attribute overrides the list's setting. For example, an attribute
        // with FALSE under a list with "true" gets "false".
        String readonly = attributeReadOnly == null ? docbaseattributelist.getReadonly() : attributeReadOnly.toString();
        String size = docbaseattributelist.getSize();
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributelist.getObject());
        boolean isPseudo = false;
        if(attribute.isPseudo() != null)
            isPseudo = attribute.isPseudo().booleanValue();
        // Pseudo attributes are registered on the object control before their tag is created, so
        // the object control has the attribute when the tag is created and run.
        if(isPseudo)
            docbaseobject.addPseudoDocbaseAttribute(attribute.getName(), attribute.getPseudoType(), false, attribute.getDisplayName());
        // The object control may supply its own tag class for an attribute; a plain
        // DocbaseAttributeTag is used when it does not.
        DocbaseAttributeTag docbaseattributetag = docbaseobject.getAttributeTagInstance(attribute.getName());
        if(docbaseattributetag == null)
            docbaseattributetag = new DocbaseAttributeTag();
        docbaseattributetag.setPageContext(pageContext);
        docbaseattributetag.setParent(parentTag);
        docbaseattributetag.setObject(objectName);
        docbaseattributetag.setAttribute(attribute.getName());
        String showObjectIdAsName = Boolean.valueOf(docbaseattributelist.getShowObjectIdAsName()).toString();
        docbaseattributetag.setShowobjectidasname(showObjectIdAsName);
        if(cssClass != null)
            docbaseattributetag.setCssclass(cssClass);
        else
            docbaseattributetag.setCssclass(DEFAULT_CLASS);
        if(cssStyle != null)
            docbaseattributetag.setStyle(cssStyle);
        String controlId = null;
        String objectType = docbaseobject.getType();
        // An id is only generated when this tag itself has an id; the name is always generated.
        if(getId() != null)
            controlId = createDocbaseAttributeNameOrId(getId() + "__attribute__", objectType, delimiter, categoryName, attributeName, false);
        String controlName = createDocbaseAttributeNameOrId(docbaseattributelist.getName() + "_", objectType, delimiter, categoryName, attributeName, false);
        docbaseattributetag.setName(controlName);
        if(controlId != null)
            docbaseattributetag.setId(controlId);
        if(readonly != null)
            docbaseattributetag.setReadonly(readonly);
        // The wrapper for the pre text depends on inline refresh and on whether the parent is a
        // panel, as computed by the utility.
        setAttrPre(docbaseattributetag, inlineRefresh, docbaseattributelist.getPre(), parentTag, docbaseattributelist.getPre1(), docbaseattributelist.getPre2(), controlName);
        docbaseattributetag.setCol1(col1);
        docbaseattributetag.setCol2(col2);
        docbaseattributetag.setPost(post);
        docbaseattributetag.setSize(size);
        setAttrVisible(docbaseattributetag, visible, parentTag, controlName);
        // With inline refresh on, hidden attributes are still output so they can be shown later
        // without a full render.
        docbaseattributetag.setRenderifinvisible(String.valueOf(inlineRefresh));
        // Running both tag phases here renders the child control in place inside this tag's
        // output.
        docbaseattributetag.doStartTag();
        docbaseattributetag.doEndTag();
    }

    /**
     * Sets the computed pre text on the existing control when one is already registered under
     * controlName, and on the tag otherwise, so the value is applied whether or not the control
     * already exists.
     */
    private void setAttrPre(DocbaseAttributeTag docbaseattributetag, boolean inlineRefresh, String defaultPre, TagSupport parentTag, String openTag, String closeTag, 
            String controlName)
    {
        String pre = DocbaseAttributeListUtility.getAttributePre(inlineRefresh, defaultPre, parentTag, openTag, closeTag);
        DocbaseAttribute docbaseattribute = (DocbaseAttribute)getForm().getControl(controlName);
        if(docbaseattribute == null)
            docbaseattributetag.setPre(pre);
        else
            docbaseattribute.setPre(pre);
    }

    private void setAttrVisible(DocbaseAttributeTag docbaseattributetag, String visible, TagSupport parentTag, String controlName)
    {
        // Inside a panel, the panel control's visibility replaces the passed flag. For example, an
        // opened panel turns IS_NOT_VISIBLE into "true".
        if(parentTag instanceof PanelTag)
            visible = String.valueOf(((PanelTag)parentTag).getControl().isVisible());
        // As in setAttrPre, an existing control is updated directly and a new one gets the value
        // through the tag.
        DocbaseAttribute docbaseattribute = (DocbaseAttribute)getForm().getControl(controlName);
        if(docbaseattribute == null)
            docbaseattributetag.setVisible(visible);
        else
            docbaseattribute.setVisible(Boolean.parseBoolean(visible));
    }

    /**
     * Writes a separator only for attributes that declare one. It is named with isSeparator true,
     * so its name differs from the attribute control's.
     */
    private void renderSeparator(JspWriter jspwriter, TagSupport parentTag, Attribute attribute, String visible, boolean inlineRefresh, String delimiter, String categoryName, String attributeName)
        throws IOException
    {
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        if(attribute.hasSeparator())
        {
            // Falls back to "" when the object control is missing, so a name can still be built.
            String objectType = "";
            DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributelist.getObject());
            if(docbaseobject != null)
                objectType = docbaseobject.getType();
            String separatorId = null;
            if(getId() != null)
                separatorId = createDocbaseAttributeNameOrId(getId() + "__attribute__", objectType, delimiter, categoryName, attributeName, true);
            String separatorName = createDocbaseAttributeNameOrId(docbaseattributelist.getName() + "_", objectType, delimiter, categoryName, attributeName, true);
            String separator = DocbaseAttributeListUtility.getSeparator(inlineRefresh, docbaseattributelist.getSeparator(), parentTag, docbaseattributelist.getSeparatorPre(), docbaseattributelist.getSeparatorPost());
            DocbaseAttributeListUtility.renderSeparator(jspwriter, pageContext, parentTag, separatorName, this, separatorId, visible, inlineRefresh, separator);
        }
    }

    /**
     * A null text gives an empty list. Tokens are trimmed, and StringTokenizer skips empty tokens,
     * so "a,,b" gives ["a", "b"].
     */
    private List parseList(String text, String delimiters)
    {
        List list = new ArrayList(11);
        if(text != null)
        {
            StringTokenizer stringtokenizer = new StringTokenizer(text, delimiters);
            while(stringtokenizer.hasMoreTokens()) 
                list.add(stringtokenizer.nextToken().trim());
        }
        return list;
    }

    /**
     * Exact, case-sensitive match against the visible-category list, so a category not listed is
     * never rendered.
     */
    private boolean showCategory(String categoryName)
    {
        boolean isShown = false;
        DocbaseAttributeList docbaseattributelist = (DocbaseAttributeList)getControl();
        if(docbaseattributelist.getVisibleCategory().contains(categoryName))
            isShown = true;
        return isShown;
    }

    /**
     * Index-based overload with no suffix; the indexes are turned into strings for the shared
     * utility.
     */
    protected static String createDocbaseAttributeNameOrId(String prefix, String delimiter, int categoryIndex, int attributeIndex, boolean isSeparator)
    {
        return createDocbaseAttributeNameOrId(prefix, null, delimiter, categoryIndex, attributeIndex, isSeparator);
    }

    protected static String createDocbaseAttributeNameOrId(String prefix, String suffix, String delimiter, int categoryIndex, int attributeIndex, boolean isSeparator)
    {
        return DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(prefix, suffix, delimiter, String.valueOf(categoryIndex), String.valueOf(attributeIndex), isSeparator);
    }

    /**
     * Name-based variant used by this tag, so names stay the same when categories or attributes
     * change position.
     */
    protected static String createDocbaseAttributeNameOrId(String prefix, String suffix, String delimiter, String categoryName, String attributeName, boolean isSeparator)
    {
        return DocbaseAttributeListUtility.createDocbaseAttributeNameOrId(prefix, suffix, delimiter, categoryName, attributeName, isSeparator);
    }
}
