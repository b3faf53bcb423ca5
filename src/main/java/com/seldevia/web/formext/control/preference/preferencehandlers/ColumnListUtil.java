/*
 * Static helpers behind column-list preferences. Column config elements become column entries,
 * each a String array holding an attribute name and an optional label. Stored entries get their
 * labels refreshed from config or, failing that, from the docbase type description. Stored
 * preference strings are read through the environment preference contract, and getPreferenceAsList
 * follows "inherits:" links to the value actually in use. The remaining helpers read docbase-type
 * and repeating-attribute settings, pack them with the column lists into an ArgumentList, and
 * start the column editor as a nested component or form.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ColumnListUtil
implements IPreferenceData
{

    public ColumnListUtil()
    {
    }

    /**
     * Each "column" child becomes {attribute, label} when labels are wanted and the label is
     * non-empty, and {attribute} otherwise. For a column with attribute "title", label "Title" and
     * visible true, attributeOnly false gives {"title", "Title"} and attributeOnly true gives
     * {"title"}. With selectedOnly set, invisible columns are skipped. A null element yields an
     * empty list.
     */
    public static List getColumnsFromColumnsElement(IConfigElement columns, boolean selectedOnly, boolean attributeOnly)
    {
        ArrayList resultColumns = new ArrayList();
        Iterator columnElements = null;
        IConfigElement columnElement = null;
        if(columns != null)
        {
            for(columnElements = columns.getChildElements("column"); columnElements.hasNext();)
            {
                columnElement = (IConfigElement)columnElements.next();
                String attribName = getParameterFromColumnElement(columnElement, "attribute");
                String labelName = getParameterFromColumnElement(columnElement, "label");
                boolean visible = getVisibleFromColumnElement(columnElement);
                if(selectedOnly && !visible)
                    continue;
                String column[] = null;
                if(!attributeOnly && labelName != null && labelName.length() > 0)
                {
                    String data[] = new String[2];
                    data[0] = attribName;
                    data[1] = labelName;
                    column = data;
                } else
                {
                    String data[] = new String[1];
                    data[0] = attribName;
                    column = data;
                }
                resultColumns.add(column);
            }

        }
        return resultColumns;
    }

    /**
     * Changes labels in place on the given items and skips items without an attribute name. The
     * config label is tried first and the type-description label second. An item keeps its current
     * label when neither is non-empty.
     */
    public static void setListLabelsFromConfig(IConfigElement config, List list)
    {
        Object columnItem = null;
        String attribute = null;
        String label = null;
        String type = null;
        for(Iterator iter = list.iterator(); iter.hasNext();)
        {
            columnItem = iter.next();
            attribute = MultiSelectorUtil.getAttributeNameFromElement(columnItem);
            if(attribute == null || attribute.length() == 0)
                continue;
            label = getColumnAttributeLabelFromConfig(config, attribute);
            if(label == null || label.length() <= 0)
            {
                type = MultiSelectorUtil.getTypeFromElement(columnItem);
                label = getColumnAttributeLabelFromDD(type, attribute);
            }
            if(label != null && label.length() > 0)
                MultiSelectorUtil.setLabelOfElement(columnItem, label);
        }

    }

    /**
     * A child element of the given name takes precedence over an attribute of the same name; the
     * result is null when neither exists.
     */
    private static String getParameterFromColumnElement(IConfigElement columnElement, String childElementName)
    {
        String parameter = null;
        IConfigElement childElement = null;
        childElement = columnElement.getChildElement(childElementName);
        if(childElement != null)
            parameter = childElement.getValue();
        else
            parameter = columnElement.getAttributeValue(childElementName);
        return parameter;
    }

    /**
     * The "visible" child decides when present, and the column element's own value decides
     * otherwise. A value that is missing or not readable as true counts as not visible.
     */
    public static boolean getVisibleFromColumnElement(IConfigElement columnElement)
    {
        boolean visible = false;
        IConfigElement visibleElement = columnElement.getChildElement("visible");
        if(visibleElement != null)
            visible = Boolean.TRUE.equals(visibleElement.getValueAsBoolean());
        else
            visible = Boolean.TRUE.equals(columnElement.getValueAsBoolean());
        return visible;
    }

    /**
     * Returns the "label" child of the first column whose "attribute" child equals the name, and
     * that label may itself be null. Unlike getParameterFromColumnElement, only child elements are
     * read, so an attribute written as an XML attribute never matches.
     */
    public static String getColumnAttributeLabelFromConfig(IConfigElement config, String attributeName)
    {
        String resultLabel = null;
        Iterator columnElements = config.getChildElements("column");
        while(columnElements.hasNext()) 
        {
            IConfigElement thisColumnElement = (IConfigElement)columnElements.next();
            String attribValue = thisColumnElement.getChildValue("attribute");
            if(attribValue != null && attribValue.length() != 0 && attribValue.equals(attributeName))
            {
                resultLabel = thisColumnElement.getChildValue("label");
                break;
            }
        }
        return resultLabel;
    }

    /**
     * Uses the session for the current docbase and reads "label_text" from the attribute's type
     * description. Every exception, including a missing session or an unknown type, is swallowed
     * and yields null, so callers see any failure only as a missing label.
     */
    public static String getColumnAttributeLabelFromDD(String type, String attributeName)
    {
        String labelName = null;
        String docbaseName = null;
        IDfSession session = null;
        try
        {
            docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
            session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
            session.getType(type);
            labelName = session.getTypeDescription(type, attributeName, null, null).getString("label_text");
        }
        catch(Exception exception) { }
        return labelName;
    }

    /**
     * Follows inherit links: if key A stores "inherits:B", then B is looked up, and so on until a
     * value without the prefix, or null, is reached. The text after the prefix is used directly as
     * the next key. A null or empty final string gives null; otherwise the result is the decoded
     * item list.
     */
    public static List getPreferenceAsList(String prefKey, EnvironmentConfigScope scope)
    {
        List list = null;
        String prefString = null;
        prefString = getPreference(prefKey, scope);
        for(; prefString != null && prefString.startsWith("inherits:"); prefString = getPreference(prefString.substring("inherits:".length()), scope));
        if(prefString != null && prefString.length() > 0)
            list = MultiSelectorUtil.decodeItemList(prefString);
        return list;
    }

    /**
     * Returns the stored string unchanged, without following "inherits:" links, so callers can
     * detect inherit mode.
     */
    public static String getPreferenceString(String prefKey, EnvironmentConfigScope scope)
    {
        return getPreference(prefKey, scope);
    }

    /**
     * The list arguments are encoded with MultiSelectorUtil under the caller's names, while the
     * title, docbase types, repeating flag and ordering flag use fixed names. The inheriting
     * argument is added only when a list is given.
     */
    public static void setupColumnEditorArgs(ArgumentList alist, String selectedColumnsArgName, List selectedColumns, String availableColumnsArgName, List availableColumns, String displayTitle, List docbaseTypes, boolean showRepeatingAttributes, 
            String inheritingAttributesArgName, List inheritingAttributes, boolean orderingEnabled)
    {
        alist.add(selectedColumnsArgName, MultiSelectorUtil.encodeItemList(selectedColumns));
        alist.add(availableColumnsArgName, MultiSelectorUtil.encodeItemList(availableColumns));
        alist.add("displaytitle", displayTitle);
        alist.add("docbaseTypes", encodeDocbaseTypesList(docbaseTypes));
        alist.add("showRepeatingAttributes", Boolean.toString(showRepeatingAttributes));
        if(inheritingAttributes != null)
            alist.add(inheritingAttributesArgName, MultiSelectorUtil.encodeItemList(inheritingAttributes));
        alist.add("enableOrdering", Boolean.toString(orderingEnabled));
    }

    /**
     * When componentName is given, that component is launched and formName is passed as the
     * "component" argument; otherwise formName itself is launched. A Component parent nests the
     * editor with a copy of its current Context, and a plain Form nests it as a form. The listener
     * receives the return in both cases.
     */
    public static void launchColumnEditor(IReturnListener listener, Form aform, ArgumentList alist, String formName, String componentName)
    {
        String editorName = null;
        if(componentName != null)
        {
            editorName = componentName;
            alist.add("component", formName);
        } else
        {
            editorName = formName;
        }
        if(aform instanceof Component)
        {
            Component component = (Component)aform;
            Context currContext = component.getContext();
            Context newContext = new Context(currContext);
            component.setComponentNested(editorName, alist, newContext, listener);
        } else
        {
            aform.setFormNested(editorName, alist, listener);
        }
    }

    /**
     * Returns a flat list of pairs, value then label, for each "docbase_type". A non-empty "value"
     * or "label" child overrides the element text, and the label falls back to the value. For
     * example, a docbase_type with only a value child "t1" adds "t1", "t1".
     */
    public static List getDocbaseTypes(IConfigElement element)
    {
        List docbaseTypes = new ArrayList();
        IConfigElement docbaseTypesNodeRoot = element.getChildElement("display_docbase_types");
        // The parent is consulted only when the element lacks the setting, and in that case the
        // parent must exist.
        if(docbaseTypesNodeRoot == null)
            docbaseTypesNodeRoot = element.getParent().getChildElement("display_docbase_types");
        if(docbaseTypesNodeRoot != null)
        {
            Iterator iterator = docbaseTypesNodeRoot.getChildElements("docbase_type");
            while(iterator.hasNext()) 
            {
                IConfigElement docbaseTypeNode = (IConfigElement)iterator.next();
                String value = docbaseTypeNode.getValue();
                String label = value;
                IConfigElement valueNode = docbaseTypeNode.getChildElement("value");
                IConfigElement labelNode = docbaseTypeNode.getChildElement("label");
                if(valueNode != null && valueNode.getValue() != null && valueNode.getValue().length() > 0)
                    value = valueNode.getValue();
                if(labelNode != null && labelNode.getValue() != null && labelNode.getValue().length() > 0)
                    label = labelNode.getValue();
                if(label == null || label.length() == 0)
                    label = value;
                docbaseTypes.add(value);
                docbaseTypes.add(label);
            }
        }
        return docbaseTypes;
    }

    /**
     * Splits on "*". StringTokenizer drops empty tokens, so "a**b" gives ["a", "b"]. Null or empty
     * input gives an empty list.
     */
    public static List decodeDocbaseTypesList(String docbaseTypesList)
    {
        List list = new ArrayList();
        String docbaseType = null;
        StringTokenizer tokens = null;
        if(docbaseTypesList != null && docbaseTypesList.length() > 0)
        {
            tokens = new StringTokenizer(docbaseTypesList, "*");
            for(; tokens.hasMoreTokens(); list.add(docbaseType))
                docbaseType = tokens.nextToken();

        }
        return list;
    }

    /**
     * Joins entries with "*" between them, so ["t1", "T1"] gives "t1*T1" and null gives "". An
     * entry that contains "*" would be split apart by decodeDocbaseTypesList.
     */
    public static String encodeDocbaseTypesList(List docbaseTypes)
    {
        StringBuffer docbaseTypesList = new StringBuffer();
        if(docbaseTypes != null)
        {
            for(Iterator iterator = docbaseTypes.iterator(); iterator.hasNext();)
            {
                Object docbaseType = iterator.next();
                docbaseTypesList.append(docbaseType);
                if(iterator.hasNext())
                    docbaseTypesList.append("*");
            }

        }
        return docbaseTypesList.toString();
    }

    /**
     * Defaults to true when neither the element nor its parent has "show_repeating_attributes".
     */
    public static boolean isShowRepeatingAttributes(IConfigElement element)
    {
        boolean result = true;
        IConfigElement repeatingNode = element.getChildElement("show_repeating_attributes");
        if(repeatingNode == null)
            repeatingNode = element.getParent().getChildElement("show_repeating_attributes");
        if(repeatingNode != null)
            result = repeatingNode.getValueAsBoolean();
        return result;
    }

    /**
     * Lookup failures from the preference contract are swallowed and reported as null, just like
     * an unset preference.
     */
    private static String getPreference(String prefName, EnvironmentConfigScope scope)
    {
        IPreference contract = EnvironmentService.getEnvironment().getPreferenceContract();
        String prefString = null;
        try
        {
            prefString = contract.lookupString(prefName, scope);
        }
        catch(EnvironmentPreferenceException environmentpreferenceexception) { }
        return prefString;
    }

    /**
     * The same delimiter as the "*" literal used by encodeDocbaseTypesList and
     * decodeDocbaseTypesList.
     */
    private static final String DOCBASE_TYPE_LIST_DELIMITER = "*";
}
