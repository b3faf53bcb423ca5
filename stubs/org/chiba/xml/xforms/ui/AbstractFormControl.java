// Stand-in for the open-source XForms engine (Chiba): a form control (input, output, select, trigger ...), with the
// checks of its value (required, data type, length, pattern).
package org.chiba.xml.xforms.ui;

import com.seldevia.tools.util.DateUtility;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;

public class AbstractFormControl extends BoundElement
{
    public AbstractFormControl(Element element, Container container)
    {
        super(element, container);
    }

    /** The action run when the control's value changes (attribute action), or null. */
    public String getAction()
    {
        return getXFormsAttribute("action");
    }

    public String getAppearance()
    {
        return getXFormsAttribute("appearance");
    }

    public String getHint()
    {
        return childText("hint");
    }

    public String getAlert()
    {
        return childText("alert");
    }

    public String getLabel()
    {
        return childText("label");
    }

    /** The data type (XML schema type name without prefix) of the value, or null. */
    public String getDatatype()
    {
        String type = getXFormsAttribute("datatype");
        if (type == null)
            type = getXFormsAttribute("type");
        if (type != null && type.indexOf(':') >= 0)
            type = type.substring(type.indexOf(':') + 1);
        return type;
    }

    public String getDelimiter()
    {
        return getXFormsAttribute("delimiter");
    }

    public String getRequired()
    {
        return String.valueOf(booleanAttribute("required", false));
    }

    public boolean isRequiredValid()
    {
        if (!booleanAttribute("required", false))
            return true;
        String value = getValue();
        return value != null && value.trim().length() > 0;
    }

    public boolean isDataTypeValid()
    {
        String value = getValue();
        String type = getDatatype();
        if (value == null || value.length() == 0 || type == null)
            return true;
        String delimiter = getDelimiter();
        String[] values = delimiter != null && delimiter.length() > 0 ? value.split(java.util.regex.Pattern.quote(delimiter)) : new String[] {value};
        for (String v : values)
        {
            if (!isOfType(v.trim(), type))
                return false;
        }
        return true;
    }

    private static boolean isOfType(String value, String type)
    {
        try
        {
            if ("int".equals(type) || "integer".equals(type) || "long".equals(type) || "short".equals(type))
                Long.parseLong(value);
            else if ("decimal".equals(type) || "double".equals(type) || "float".equals(type))
                Double.parseDouble(value);
            else if ("boolean".equals(type))
                return "true".equals(value) || "false".equals(value) || "1".equals(value) || "0".equals(value);
            else if ("date".equals(type) || "dateTime".equals(type))
                return DateUtility.getDate(value) != null;
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private boolean isPatternValid()
    {
        String pattern = getXFormsAttribute("pattern");
        String value = getValue();
        return pattern == null || value == null || value.length() == 0 || value.matches(pattern);
    }

    /** The length limits of a string value (attributes minlength, maxlength), as the form's client check has them. */
    private boolean isLengthValid()
    {
        String value = getValue();
        if (!"string".equals(getDatatype()) || value == null || value.length() == 0)
            return true;
        String min = getXFormsAttribute("minlength");
        String max = getXFormsAttribute("maxlength");
        int maxLength = max == null ? -1 : Integer.parseInt(max.trim());
        return (min == null || value.length() >= Integer.parseInt(min.trim())) && (maxLength <= 0 || value.length() <= maxLength);
    }

    /** The application's own checks (expressions on other values) are not evaluated by this engine. */
    public boolean isDctmLogicValid()
    {
        return true;
    }

    public String getDctmLogicErrorMessage()
    {
        return getXFormsAttribute("logic-error-message");
    }

    /** Item validators of the application are not evaluated by this engine. */
    public boolean isDctmItemValidatorValid()
    {
        return true;
    }

    public boolean isValid()
    {
        return isRequiredValid() && isDataTypeValid() && isLengthValid() && isPatternValid();
    }

    public boolean isRepeated()
    {
        return getRepeatItem() != null;
    }

    private RepeatItem getRepeatItem()
    {
        for (XFormsElement p = getParentObject(); p != null; p = p.getParentObject())
        {
            if (p instanceof RepeatItem)
                return (RepeatItem) p;
        }
        return null;
    }

    public String getRepeatItemId()
    {
        RepeatItem item = getRepeatItem();
        return item == null ? null : item.getId();
    }
}
