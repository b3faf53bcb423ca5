/*
 * Builds attribute-list categories from configuration and supplies helpers that render and toggle
 * them. readDOMObjects walks each category element. It filters that element's attribute and
 * moreattributes entries through the caller's attribute map, ignore list and read-only list,
 * splices in pseudo attributes, and drops categories left empty. Several lookups read the
 * "<configId>.data_dictionary_population" and "<configId>.nlsbundle" entries for data-dictionary
 * scopes, the application name, ignored attributes and the resource bundle. The show/hide link and
 * the panel are both named after the owning control. The markup and separator helpers read
 * visibility from an enclosing PanelTag.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.PanelTag;
import com.seldevia.web.form.control.ShowHide;
import com.seldevia.web.form.control.ShowHideTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

class DocbaseAttributeListUtility
{

    /**
     * Fills categoryList from the configuration's category elements; a null configElement leaves
     * it untouched. An attribute is kept only when attributeMap maps its name to Boolean.TRUE and
     * it is not in ignoredAttributes. A name absent from the map is skipped, and a map value that
     * is not a Boolean fails with ClassCastException. Entries of pseudoAttributes chained after a
     * kept attribute are removed from that list, so the caller's list is modified.
     */
    static void readDOMObjects(IConfigElement configElement, Map attributeMap, List ignoredAttributes, AttributeCategoryList categoryList, List readOnlyAttributes, List pseudoAttributes)
    {
        if(configElement != null)
        {
            // Records every id seen so far, so a missing or repeated id stops the whole parse with
            // IllegalStateException.
            ArrayList categoryIds = new ArrayList(101);
            Iterator categoryIterator = configElement.getChildElements("category");
            AttributeCategory category = null;
            String categoryDisplayName = null;
            do
            {
                if(!categoryIterator.hasNext())
                    break;
                IConfigElement categoryElement = (IConfigElement)categoryIterator.next();
                String categoryId = categoryElement.getAttributeValue("id");
                if(categoryId == null)
                    throw new IllegalStateException("Category id is not being specified in the configuration file");
                if(categoryIds.contains(categoryId))
                    throw new IllegalStateException("Duplicate category entry for: " + categoryId);
                categoryIds.add(categoryId);
                IConfigElement nameElement = categoryElement.getChildElement("name");
                categoryDisplayName = null;
                if(nameElement != null)
                    categoryDisplayName = nameElement.getValue();
                // A missing or empty name element falls back to the id, e.g. a category with id
                // "general" and no name is shown as "general".
                if(categoryDisplayName == null || categoryDisplayName.length() == 0)
                    categoryDisplayName = categoryId;
                category = new AttributeCategory(categoryId, categoryDisplayName);
                // The category is registered before its attributes are read; categories that end
                // up with no attributes are dropped by removeEmptyCategories at the end.
                categoryList.addCategory(category);
                boolean hasSeparator = false;
                // attributeIndex counts every attribute element in configuration order, kept or
                // not, plus chained pseudo attributes, and keeps counting through the pseudo and
                // moreattributes passes of the same category; addedCount only counts entries
                // actually added.
                int attributeIndex = 0;
                int addedCount = 0;
                IConfigElement attributesElement = categoryElement.getChildElement("attributes");
                if(attributesElement != null)
                {
                    Iterator attributeIterator = attributesElement.getChildElements();
                    String attributeName;
                    while(attributeIterator.hasNext()) 
                    {
                        IConfigElement attributeElement = (IConfigElement)attributeIterator.next();
                        if(attributeElement != null)
                        {
                            String elementName = attributeElement.getName();
                            // Several separators in a row just set the flag once; it is attached
                            // to the next kept attribute and cleared after that attribute is
                            // added.
                            if(elementName.equals("separator"))
                            {
                                // a separator only counts once an attribute precedes it
                                if(addedCount != 0)
                                    hasSeparator = true;
                            } else
                            if(elementName.equals("attribute"))
                            {
                                attributeName = attributeElement.getAttributeValue("name");
                                // Names missing from the map, mapped to false or ignored are
                                // skipped here but still advance attributeIndex below.
                                if(attributeMap.containsKey(attributeName) && !ignoredAttributes.contains(attributeName) && ((Boolean)attributeMap.get(attributeName)).booleanValue())
                                {
                                    Attribute attribute = new Attribute(attributeName, null, categoryDisplayName, false, hasSeparator, attributeIndex);
                                    if(readOnlyAttributes.contains(attributeName))
                                        attribute.setReadOnly(true);
                                    category.addAttribute(attribute);
                                    if(Trace.DOCBASEATTRLIST)
                                        Trace.println("strAttrName: " + attributeName + ", hasSeparator: " + hasSeparator + ", strCategoryName: " + categoryId + ", strCategoryDisplayName: " + categoryDisplayName);
                                    // The holders let the recursive helper hand back the advanced
                                    // index and count, since ints are passed by value; after a
                                    // chain of two pseudo attributes both values come back two
                                    // higher.
                                    com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder indexHolder = new com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder(attributeIndex);
                                    com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder countHolder = new com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder(addedCount);
                                    addPseudoAttributes(pseudoAttributes, category, attributeName, indexHolder, countHolder);
                                    attributeIndex = indexHolder.value;
                                    addedCount = countHolder.value;
                                    // Counts the attribute itself, so a separator that follows it
                                    // now takes effect.
                                    addedCount++;
                                    hasSeparator = false;
                                }
                                attributeIndex++;
                            }
                        }
                    }
                }
                // Pseudo attributes still in the list, those not chained after a kept attribute,
                // are appended to the category whose id matches their category name ignoring case,
                // e.g. "General" matches id "general". Ignored names are skipped and do not
                // advance attributeIndex.
                Iterator pseudoIterator = pseudoAttributes.iterator();
                do
                {
                    if(!pseudoIterator.hasNext())
                        break;
                    com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute pseudoattribute = (com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute)pseudoIterator.next();
                    if(pseudoattribute.getCategoryName().compareToIgnoreCase(categoryId) == 0)
                    {
                        Attribute pseudoAttribute = createPseudoAttribute(pseudoattribute, categoryDisplayName, attributeIndex);
                        if(!ignoredAttributes.contains(pseudoattribute.getName()))
                        {
                            category.addAttribute(pseudoAttribute);
                            attributeIndex++;
                        }
                    }
                } while(true);
                // Extra attributes follow the same map, ignore and read-only rules. They are built
                // with the fourth constructor argument set to true, track separators with their
                // own moreCount, and get no chained pseudo attributes.
                IConfigElement moreAttributesElement = categoryElement.getChildElement("moreattributes");
                if(moreAttributesElement != null)
                {
                    Iterator moreIterator = moreAttributesElement.getChildElements();
                    boolean moreHasSeparator = false;
                    int moreCount = 0;
                    while(moreIterator.hasNext()) 
                    {
                        IConfigElement moreElement = (IConfigElement)moreIterator.next();
                        if(moreElement != null)
                        {
                            String moreElementName = moreElement.getName();
                            if(moreElementName.equals("separator"))
                            {
                                if(moreCount != 0)
                                    moreHasSeparator = true;
                            } else
                            if(moreElementName.equals("attribute"))
                            {
                                String moreAttributeName = moreElement.getAttributeValue("name");
                                if(attributeMap.containsKey(moreAttributeName) && !ignoredAttributes.contains(moreAttributeName) && ((Boolean)attributeMap.get(moreAttributeName)).booleanValue())
                                {
                                    Attribute moreAttribute = new Attribute(moreAttributeName, null, categoryDisplayName, true, moreHasSeparator, attributeIndex);
                                    if(readOnlyAttributes.contains(moreAttributeName))
                                        moreAttribute.setReadOnly(true);
                                    category.addAttribute(moreAttribute);
                                    moreCount++;
                                    moreHasSeparator = false;
                                }
                                // The trace line is written for every attribute element, kept or
                                // not.
                                if(Trace.DOCBASEATTRLIST)
                                    Trace.println("strMoreAttrName: " + moreAttributeName);
                                attributeIndex++;
                            }
                        }
                    }
                }
            } while(true);
            categoryList.removeEmptyCategories();
        }
    }

    /**
     * Reads the ddscope children of "<configId>.data_dictionary_population" and adds each one's
     * name attribute and text as one entry. For example, configId "attrlist" looks up
     * "attrlist.data_dictionary_population". The population element is expected to exist; a
     * missing ddscopes child yields an empty result.
     */
    static DDScopeInfo getDDScopeInfo(Context context, String configId)
    {
        DDScopeInfo scopeInfo = new DDScopeInfo();
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(configId).append(".").append("data_dictionary_population");
        IConfigElement populationElement = configLookup.lookupElement(buffer.toString(), context);
        IConfigElement scopesElement = populationElement.getChildElement("ddscopes");
        if(scopesElement != null)
        {
            Iterator scopeIterator = scopesElement.getChildElements("ddscope");
            String scopeName = null;
            String scopeValue = null;
            while(scopeIterator.hasNext()) 
            {
                IConfigElement scopeElement = (IConfigElement)scopeIterator.next();
                if(scopeElement != null)
                {
                    scopeName = scopeElement.getAttributeValue("name");
                    scopeValue = scopeElement.getValue();
                }
                scopeInfo.addDDScopeInfo(scopeName, scopeValue);
            }
        }
        return scopeInfo;
    }

    /**
     * Only the first scope entry is consulted. If its class is "application", its value is the
     * result, e.g. a first entry application=myapp gives "myapp". Any other first entry, or no
     * entries at all, gives "webtop".
     */
    static String getDdApplicationName(Context context, String configId)
    {
        DDScopeInfo scopeInfo = getDDScopeInfo(context, configId);
        String scopeClass = null;
        String scopeValue = null;
        String applicationName = "webtop";
        if(scopeInfo.getSize() > 0)
        {
            DDScopeInfo.DDScopeInfoItem scopeItem = scopeInfo.getScopeInfo(0);
            scopeClass = scopeItem.getScopeClass();
            scopeValue = scopeItem.getScopeValue();
            if("application".equals(scopeClass))
                applicationName = scopeValue;
        }
        return applicationName;
    }

    /**
     * Collects the name attributes of the attribute children of ignore_attributes under the same
     * population element, keeping configuration order and dropping duplicates; both elements are
     * expected to be present.
     */
    static List<String> getIgnoredAttributesList(Context context, String configId)
    {
        ArrayList ignoredAttributes = new ArrayList(13);
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(configId).append(".").append("data_dictionary_population");
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        IConfigElement populationElement = configLookup.lookupElement(buffer.toString(), context);
        IConfigElement ignoreElement = populationElement.getChildElement("ignore_attributes");
        Iterator attributeIterator = ignoreElement.getChildElements("attribute");
        String attributeName = null;
        while(attributeIterator.hasNext()) 
        {
            IConfigElement attributeElement = (IConfigElement)attributeIterator.next();
            if(attributeElement != null)
                attributeName = attributeElement.getAttributeValue("name");
            if(!ignoredAttributes.contains(attributeName))
                ignoredAttributes.add(attributeName);
        }
        return ignoredAttributes;
    }

    /**
     * The bundle named by "<configId>.nlsbundle" wins; defaultBundleName is used only when that
     * lookup returns null.
     */
    static NlsResourceBundle getNLSResourceBundle(Context context, String configId, String defaultBundleName)
    {
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(configId).append(".").append("nlsbundle");
        String bundleName = configLookup.lookupString(buffer.toString(), context);
        NlsResourceBundle bundle = null;
        if(bundleName != null)
            bundle = new NlsResourceBundle(bundleName);
        else
            bundle = new NlsResourceBundle(defaultBundleName);
        return bundle;
    }

    /**
     * Writes prefix, then a show/hide link, then suffix. The link's panel name is the control's
     * name plus "_Panel", the same name renderShowMorePanel gives its panel, so the link toggles
     * that panel. Link texts and tooltips come from the MSG_SHOW_MORE and MSG_HIDE_MORE keys of
     * the given bundle.
     */
    static void renderShowMoreLink(JspWriter writer, PageContext pageContext, ControlTag controlTag, String prefix, NlsResourceBundle bundle, boolean inlineRefresh, String suffix)
        throws IOException, JspTagException
    {
        writer.print(prefix);
        ShowHideTag showHideTag = new ShowHideTag();
        showHideTag.setPageContext(pageContext);
        showHideTag.setParent(controlTag);
        Control control = controlTag.getControl();
        showHideTag.setName(control.getName() + "_ShowHide");
        showHideTag.setShownlsid("MSG_SHOW_MORE");
        showHideTag.setHidenlsid("MSG_HIDE_MORE");
        showHideTag.setShowtooltipnlsid("MSG_SHOW_MORE_TIP");
        showHideTag.setHidetooltipnlsid("MSG_HIDE_MORE_TIP");
        // The tag takes the flag as the text "true" or "false".
        showHideTag.setInlinerefresh(String.valueOf(inlineRefresh));
        showHideTag.setPanelname(control.getName() + "_Panel");
        ((ShowHide)showHideTag.getControl()).setNlsClass(bundle);
        showHideTag.doStartTag();
        showHideTag.doEndTag();
        writer.print(suffix);
    }

    /**
     * Renders the panel named after the control plus "_Panel" and returns its tag. Callers can
     * pass that tag as the parent to the markup and separator helpers, which then pick up the
     * panel's name and visibility.
     */
    static PanelTag renderShowMorePanel(PageContext pageContext, ControlTag controlTag, String visible)
        throws JspTagException
    {
        PanelTag panelTag = new PanelTag();
        panelTag.setPageContext(pageContext);
        panelTag.setParent(controlTag);
        panelTag.setName(controlTag.getControl().getName() + "_Panel");
        panelTag.setVisible(visible);
        panelTag.doStartTag();
        panelTag.doEndTag();
        return panelTag;
    }

    /**
     * Outside a panel the default text is returned unchanged. Inside one, the result is openTag, a
     * class naming the panel control, a display:none style when that control is hidden, then
     * closeTag. For example, "<tr" and ">" with a hidden panel "list_Panel" give "<tr
     * class='list_Panel' style='display:none'>". If the parent is not a PanelTag, only closeTag is
     * returned.
     */
    static String getAttributePre(boolean inPanel, String defaultPre, TagSupport parentTag, String openTag, String closeTag)
    {
        String result;
        if(!inPanel)
        {
            result = defaultPre;
        } else
        {
            StringBuffer buffer = new StringBuffer(64);
            PanelTag panel = null;
            if(parentTag instanceof PanelTag)
                panel = (PanelTag)parentTag;
            if(panel != null)
            {
                Control control = panel.getControl();
                buffer.append(openTag).append(" class='").append(control.getName()).append("'");
                if(!control.isVisible())
                    buffer.append(" style='display:none'");
            }
            buffer.append(closeTag);
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Builds the same markup as getAttributePre, from its own default, open and close strings.
     */
    static String getSeparator(boolean inPanel, String defaultSeparator, TagSupport parentTag, String openTag, String closeTag)
    {
        String result;
        if(!inPanel)
        {
            result = defaultSeparator;
        } else
        {
            StringBuffer buffer = new StringBuffer(64);
            PanelTag panel = null;
            if(parentTag instanceof PanelTag)
                panel = (PanelTag)parentTag;
            if(panel != null)
            {
                Control control = panel.getControl();
                buffer.append(openTag).append(" class='").append(control.getName()).append("'");
                if(!control.isVisible())
                    buffer.append(" style='display:none'");
            }
            buffer.append(closeTag);
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Creates a separator tag under parentTag, applies the separator text and visibility, and
     * writes it through renderEnd. id is set only when given, and renderIfInvisible is passed as
     * "true" or "false".
     */
    static void renderSeparator(JspWriter writer, PageContext pageContext, TagSupport parentTag, String name, ControlTag controlTag, String id, String visible, boolean renderIfInvisible, String separator)
        throws IOException
    {
        DocbaseAttributeSeparatorTag separatorTag = new DocbaseAttributeSeparatorTag();
        separatorTag.setPageContext(pageContext);
        separatorTag.setParent(parentTag);
        separatorTag.setName(name);
        if(id != null)
            separatorTag.setId(id);
        setSeparator(separatorTag, separator, controlTag, name);
        setSeparatorVisible(separatorTag, visible, parentTag, controlTag, name);
        separatorTag.setRenderifinvisible(String.valueOf(renderIfInvisible));
        separatorTag.renderEnd(writer);
    }

    private static void setSeparator(DocbaseAttributeSeparatorTag separatorTag, String separator, ControlTag controlTag, String name)
    {
        // When the form already has a control with this name, the text goes straight to that
        // control; otherwise it is set on the tag for the control the tag builds. A control of
        // that name must be a DocbaseAttributeSeparator, or the cast fails.
        DocbaseAttributeSeparator separatorControl = (DocbaseAttributeSeparator)controlTag.getForm().getControl(name);
        if(separatorControl == null)
            separatorTag.setSeparator(separator);
        else
            separatorControl.setSeparator(separator);
    }

    private static void setSeparatorVisible(DocbaseAttributeSeparatorTag separatorTag, String visible, TagSupport parentTag, ControlTag controlTag, String name)
    {
        String visibleValue = visible;
        // Inside a panel, the panel control's visibility overrides the passed value.
        if(parentTag instanceof PanelTag)
        {
            PanelTag panel = (PanelTag)parentTag;
            visibleValue = String.valueOf(panel.getControl().isVisible());
        }
        DocbaseAttributeSeparator separatorControl = (DocbaseAttributeSeparator)controlTag.getForm().getControl(name);
        // Boolean.parseBoolean treats anything but "true" in any letter case, including null, as
        // false.
        if(separatorControl == null)
            separatorTag.setVisible(visibleValue);
        else
            separatorControl.setVisible(Boolean.parseBoolean(visibleValue));
    }

    /**
     * Finds the category whose name equals the link's name and returns silently if there is none.
     * For each visible attribute in the list getAttributeList(2) returns, it looks up the
     * controlClass control by the name createDocbaseAttributeNameOrId builds from prefix plus "_",
     * and sets its visibility. Attributes with a separator also get their "__separator__" control
     * set the same way.
     */
    static void toggleVisibilityOfSecondaryControls(Form form, Link link, AttributeCategoryList categoryList, String suffix, String prefix, String delimiter, Class controlClass, boolean visible)
    {
        String linkName = link.getName();
        List categories = categoryList.getCategories();
        AttributeCategory category = null;
        int i = 0;
        do
        {
            if(i >= categories.size())
                return;
            category = (AttributeCategory)categories.get(i);
            if(category.getName().equals(linkName))
                break;
            i++;
        } while(true);
        String categoryName = category.getName();
        List visibleAttributes = category.getAttributeList(2).getVisibleAttributeObjects();
        for(int j = 0; j < visibleAttributes.size(); j++)
        {
            Attribute attribute = (Attribute)visibleAttributes.get(j);
            Control control = form.getControl(createDocbaseAttributeNameOrId(prefix + "_", suffix, delimiter, categoryName, attribute.getName(), false), controlClass);
            control.setVisible(visible);
            if(attribute.hasSeparator())
            {
                DocbaseAttributeSeparator separatorControl = (DocbaseAttributeSeparator)form.getControl(createDocbaseAttributeNameOrId(prefix + "_", suffix, delimiter, categoryName, attribute.getName(), true), DocbaseAttributeSeparator.class);
                separatorControl.setVisible(visible);
            }
        }

    }

    /**
     * Strips every character outside letters, digits and underscore from the category name only;
     * the attribute name and suffix are used as given. For example, prefix "attr_", category
     * "General Info", delimiter "_", attribute "title" and no suffix give
     * "attr_GeneralInfo_title". Suffix "x" gives "attr_GeneralInfo_title_x", and isSeparator adds
     * "__separator__".
     */
    static String createDocbaseAttributeNameOrId(String prefix, String suffix, String delimiter, String categoryName, String attributeName, boolean isSeparator)
    {
        String safeCategoryName = SAFE_CATEGORY_NAME_PATTERN.matcher(categoryName).replaceAll("");
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(prefix).append(safeCategoryName).append(delimiter).append(attributeName);
        if(suffix != null && suffix.length() > 0)
            buffer.append(delimiter).append(suffix);
        if(isSeparator)
            buffer.append("__separator__");
        return buffer.toString();
    }

    // Adds the pseudo attribute configured to follow the given attribute, then recurses on it.
    private static void addPseudoAttributes(List pseudoAttributes, AttributeCategory category, String attributeName, com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder indexHolder, com.seldevia.web.formext.control.docbase.DocbaseAttributeList.IntHolder countHolder)
    {
        // The entry is found by equality with a probe carrying the category name and attribute
        // name, with "*" elsewhere, so which fields decide a match is up to PseudoAttribute's
        // equals.
        int i = pseudoAttributes.indexOf(new com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute("*", "*", category.getName(), attributeName, "*"));
        if(i != -1)
        {
            com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute pseudoattribute = (com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute)pseudoAttributes.get(i);
            Attribute attribute = createPseudoAttribute(pseudoattribute, category.getDisplayName(), indexHolder.value);
            category.addAttribute(attribute);
            // Removing the matched entry keeps it out of the later per-category pass. The
            // recursion then looks for an entry chained after this pseudo attribute, e.g. title
            // followed by p1 followed by p2 adds p1, then p2.
            pseudoAttributes.remove(i);
            indexHolder.value++;
            countHolder.value++;
            addPseudoAttributes(pseudoAttributes, category, pseudoattribute.getName(), indexHolder, countHolder);
        }
    }

    /**
     * Builds an Attribute from the pseudo attribute's name, label and type, with no separator, and
     * marks it as pseudo.
     */
    private static Attribute createPseudoAttribute(com.seldevia.web.formext.control.docbase.DocbaseAttributeList.PseudoAttribute pseudoattribute, String categoryDisplayName, int index)
    {
        Attribute attribute = null;
        attribute = new Attribute(pseudoattribute.getName(), pseudoattribute.getLabel(), categoryDisplayName, false, false, index);
        attribute.setIsPseudo(Boolean.TRUE);
        attribute.setPseudoType(pseudoattribute.getType());
        if(Trace.DOCBASEATTRLIST)
            Trace.println("spsAttrib: " + pseudoattribute.getName() + ", strCategoryName: " + categoryDisplayName + ", strCategoryDisplayName: " + categoryDisplayName);
        return attribute;
    }

    private static final String APPLICATION = "application";
    private static final String DEFAULT_APPLICATION = "webtop";
    /**
     * Matches any character that is not a letter, digit or underscore, so category names can be
     * stripped down for control names.
     */
    private static final Pattern SAFE_CATEGORY_NAME_PATTERN = Pattern.compile("[^a-zA-Z0-9_]");


}
