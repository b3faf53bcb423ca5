package com.seldevia.web.formext.config;

import java.util.Iterator;

/**
 * An element of the configuration tree: a name, attributes, a text value and child elements.
 * <p>
 * Child names may carry attribute filters, e.g. <code>getChildElement("event[enabled=true]")</code>,
 * and descendant paths are dot-separated, e.g. <code>getDescendantValue("pages.start")</code>.
 * Elements returned by a config lookup read their children through the lookup context, so
 * <code>&lt;filter&gt;</code> children whose scope does not match that context are left out.
 */
public interface IConfigElement
{
    /**
     * @return the element name
     */
    public String getName();

    /**
     * @return the trimmed text of the element, "" when it has none
     */
    public String getValue();

    /**
     * @return the value as Boolean, null when the value is empty
     */
    public Boolean getValueAsBoolean();

    /**
     * @return the value as Integer, null when the value is empty or not a number
     */
    public Integer getValueAsInteger();

    /**
     * @return the attribute value, null when the attribute is not set
     */
    public String getAttributeValue(String strName);

    /**
     * Attribute value as Boolean, following the same rules as getValueAsBoolean. Null when the
     * attribute is not set.
     */
    public Boolean getAttributeValueAsBoolean(String strName);

    /**
     * Attribute value as Integer, following the same rules as getValueAsInteger. Null when the
     * attribute is not set.
     */
    public Integer getAttributeValueAsInteger(String strName);

    /**
     * @return iterator over the attribute names (String), in document order
     */
    public Iterator getAttributeNames();

    /**
     * Sets (or with a null value removes) an attribute.
     */
    public void setAttributeValue(String strName, String strValue);

    /**
     * @return the parent element, null for the root of a tree
     */
    public IConfigElement getParent();

    /**
     * @param strName child name, optionally followed by filters like <code>[id=x]</code>
     * @return the first matching child, or null
     */
    public IConfigElement getChildElement(String strName);

    /**
     * @return iterator over all child elements (IConfigElement)
     */
    public Iterator getChildElements();

    /**
     * @return iterator over the child elements matching the name (and filters)
     */
    public Iterator getChildElements(String strName);

    /**
     * @return the value of the first matching child, null when there is no such child
     */
    public String getChildValue(String strName);

    /**
     * Typed form of getChildValue for the first matching child; filters in the name apply as in
     * getChildElement.
     */
    public Boolean getChildValueAsBoolean(String strName);

    /**
     * Typed form of getChildValue for the first matching child; filters in the name apply as in
     * getChildElement.
     */
    public Integer getChildValueAsInteger(String strName);

    /**
     * @param strPath dot-separated path of child names relative to this element
     * @return the element at the path, or null
     */
    public IConfigElement getDescendantElement(String strPath);

    /**
     * Value of the element at the dot-separated path, as in getDescendantElement; null when the
     * path does not resolve.
     */
    public String getDescendantValue(String strPath);

    /**
     * Typed form of getDescendantValue.
     */
    public Boolean getDescendantValueAsBoolean(String strPath);

    /**
     * Typed form of getDescendantValue.
     */
    public Integer getDescendantValueAsInteger(String strPath);

    /**
     * Appends a child element; the child becomes part of this element's tree.
     */
    public void addChildElement(IConfigElement child);
}
