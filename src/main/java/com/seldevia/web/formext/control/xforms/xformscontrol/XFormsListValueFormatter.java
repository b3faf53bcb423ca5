/*
 * Formats a list-view column cell: the raw value is split on "|,|", each part is formatted by the
 * column's data type and its first matching conditional state (icon, style, CSS class, label), and
 * the parts are joined with commas before the parent string-length formatting. Each part's visible
 * value, span markup and icon are also kept in formatValueDataList, so truncation, the length
 * check and the tooltip count visible characters instead of HTML. That list is cleared and
 * refilled on every format call, so the other overrides reflect the most recent value. The column
 * is found by m_columnName in the ListViewControl set by onInit or setTaskListControl.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.util.DateUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.format.BooleanFormatter;
import com.seldevia.web.form.control.format.NumberFormatter;
import com.seldevia.web.form.control.format.StringLengthFormatter;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.xforms.engine.chiba.ExpressionSetListControl;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The formatter which is responsible for formatting the data in columns. This
 * formatter enables the display of an icon and styled text for column
 * values according to the conditional states of the column.
 */

public class XFormsListValueFormatter extends StringLengthFormatter
{
    
    private String m_columnName = null;
    
    private ListViewControl  m_listViewControlElement = null;
    
    public static final String DEFAULT_XFORMS_ICON_FOLDER_PATH = "icons/xforms/";

    /**
     * The delimiter that is used to separate the individual instances
     * in a repeating field in the list column/ map element.The value
     * used in this case is "|,|".
     */
    private static final String REPEATING_DELIMITER = "|,|" ;
    
    /**
     * Placeholder string that would later be substitute by the
     * property value */
    private static final String VALUE_PLACEHOLDER_STRING = "#$%$#";
    
    /**
     * One entry per repeated value from the latest format call; created in onInit, so onInit must
     * run before format.
     */
    private List<FormatValueData> formatValueDataList;
    
    
    /**
     * Initializes the formatter for the list view column.
     * @param p the arguments.
     */
    public void onInit(ArgumentList p)
    {
        // When methodName is given and the form's class name equals listCtrlName, the list control
        // is fetched by calling that public no-argument method on the form; any reflection failure
        // is rethrown wrapped in WrapperRuntimeException.
        super.onInit(p);
        String listCtrlName = p.get("listCtrlName");
        String methodName = p.get("methodName");
        Form form = this.getForm();
        if ( methodName != null && form != null && form.getClass().getName().equals(listCtrlName) )
        {
            try
            {
                m_listViewControlElement = (ListViewControl)(form.getClass().getMethod( methodName ).invoke( form ));
            }
            catch ( NoSuchMethodException nsme )
            {
               throw new WrapperRuntimeException(nsme);
            }
            catch ( IllegalAccessException iae )
            {
                throw new WrapperRuntimeException(iae);
            }
            catch ( InvocationTargetException ite )
            {
                throw new WrapperRuntimeException(ite);
            }
            
        }
        
        formatValueDataList = new Vector<FormatValueData>();
    }
    
    /**
     * Set the ListViewControl element for the formatter 
     */
    public void setTaskListControl(ExpressionSetListControl value)
    {
     
        // The value must be a ListViewControl, or the cast throws ClassCastException.
        m_listViewControlElement = (ListViewControl)value;
    }
    
    
    /**
     * Format the value according to the conditional style.
     * @param value the value to format
     * @return the formated value
     */
    public String format(String value)
    {
        // Clearing first keeps entries from an earlier cell out of this one.
        formatValueDataList.clear();
        StringBuffer formatedBuffer = new StringBuffer();
        int index;
        // Example: "a|,|b|,|c" is formatted as a, b and c joined by ","; the delimiter is three
        // characters long, hence index+3.
        index = value.indexOf(REPEATING_DELIMITER);
        while(index > -1)
        {
            String ruleValue = value.substring(0, index);
            value = value.substring(index+3);
            formatedBuffer.append( formatSingleValue(ruleValue) );
            formatedBuffer.append(",");
            index = value.indexOf(REPEATING_DELIMITER);
        }
        formatedBuffer.append( formatSingleValue(value) );
        return super.format(formatedBuffer.toString());
    }
    
    private String formatSingleValue(String currentValue)
    {
        String formatedBuffer;
        
        // With no matching column the value is only HTML-escaped and no entry is added to
        // formatValueDataList.
        ListViewControl.Column column = m_listViewControlElement.getColumn(m_columnName);
        if ( column == null )
        {
            formatedBuffer = SafeHTMLString.escapeText(currentValue);
        }
        else
        {
            EXPRESSIONTYPE dataType = column.getDataType();
            List  columnStates = column.getColumnStates();
            // No conditional states: format by data type and record the value with empty markup
            // and no icon.
            if ( columnStates == null )
            {
                String formattedValue = format( currentValue, dataType );
                formatValueDataList.add(new FormatValueData(formattedValue, "", "", ""));
                return formattedValue;
            }
            else
            {
                // The default state is kept when no state's expression matches.
                ListViewControl.Column.ColumnState columnStyle = column.getDefaultColumnState();
                Hashtable contextTable = new Hashtable();
                // "value" is put in the context only for a non-empty value that converts to a
                // non-null object, so expressions on empty cells run without it.
                if (( currentValue != null ) && ( currentValue.length() != 0 ))
                {
                    Object value = getObject( dataType, currentValue );
                    if ( value != null )
                        contextTable.put( "value", value );
                }
    
                //the set of states should be like a switch/case and we simply loop trough, stop when we find the first that is true.
                //loop trough all the expression sets and arrive at the value to use for the displayed value.
                for ( Iterator it = columnStates.iterator(); it.hasNext(); )
                {
                    // States are tried in order and the first whose expression evaluates true
                    // wins, so their order matters.
                    ListViewControl.Column.ColumnState possibleState = (ListViewControl.Column.ColumnState)it.next();
                    ExpressionSet expressionSet = possibleState.getExpressionSet();
                    if ( (expressionSet != null) && expressionSet.evaluate( contextTable ) )
                    {
                          columnStyle = possibleState;
                          break;
                    }
                }
                
                // Null only when there is no default state and nothing matched; then the plain
                // typed value is used.
                if ( columnStyle == null )
                {
                    String formattedValue = format( currentValue, dataType );
                    formatValueDataList.add(new FormatValueData(formattedValue, "", "", ""));
                    return formattedValue;
                }
                else
                {
                    boolean iconExists = false;
                    String imageName = columnStyle.getIcon();
                    String imageRef = imageName;
                    String iconTooltip = "";
                    StringBuffer iconStr = new StringBuffer();
    
                    if (( imageName != null ) && ( imageName.length() != 0 ))
                    {
                        iconExists = true;
                        // The tooltip is the icon file name without its extension, so "urgent.png"
                        // gives "urgent"; the name must contain a dot.
                        iconTooltip = imageName.substring(0, imageName.lastIndexOf("."));
                        imageRef = DEFAULT_XFORMS_ICON_FOLDER_PATH + imageName;
                        // The image path is resolved by the theme resolver from "icons/xforms/"
                        // plus the icon name.
                        String resolvedImagePath = BrandingService.getThemeResolver().getResourcePath( imageRef, getForm().getPageContext(), false );
                        iconStr.append("&nbsp;");
                        iconStr.append("<img src='").append(resolvedImagePath).append("'").append(
                        		" title='").append(iconTooltip).append("' />");
                    }
    
                    // Use value from columnState if label exitst, else use the value specified
                    StringBuffer styledBuffer = new StringBuffer();
                    // The span is built around a placeholder instead of the value so the same
                    // markup can later wrap a shortened value in getTruncatedString.
                    styledBuffer.append("<span ");
                    if ( columnStyle.getStyle() != null )
                        styledBuffer.append(" style='").append(columnStyle.getStyle()).append("'");
                    if ( columnStyle.getCSSClass() != null )
                        styledBuffer.append(" class='").append(columnStyle.getCSSClass()).append("'");
                    styledBuffer.append(">");
                    if ( iconExists )
                        styledBuffer.append("&nbsp;");
                    
                    String valueString = getDisplayLabel(currentValue, dataType, columnStyle);
                    styledBuffer.append(VALUE_PLACEHOLDER_STRING);
                    styledBuffer.append("</span>");
                    // The icon precedes the span and the placeholder is replaced by the display
                    // label.
                    formatedBuffer = iconStr.toString() + substituteInSpan(styledBuffer.toString(), valueString);
                    // Stores the label, the markup still holding the placeholder, the icon HTML
                    // and the tooltip.
                    formatValueDataList.add(new FormatValueData(valueString, styledBuffer.toString(), iconStr.toString(), iconTooltip));
                }
            } 
        }
        return formatedBuffer;
    }
    
    /**
     * A null label shows the value formatted by its type, a non-empty label is shown as a string
     * instead of the value, and an empty label shows nothing.
     */
    private String getDisplayLabel(String currentValue, EXPRESSIONTYPE dataType, ListViewControl.Column.ColumnState columnState)
    {
        String valueString = null;
        String label =  columnState.getLabel();
        if ( label == null ) 
        {
            valueString = format( currentValue, dataType );
        }
        else if ( label.length() != 0 )
        {
           valueString = format( label, EXPRESSIONTYPE.STRING );
        }
        else
        {
           //empty string specified as label...
           valueString = "";
        }
        return valueString;
    }
    
    /**
     * When not wrapped, the text argument is ignored and output is rebuilt from the stored
     * entries, counting an icon as 3, each value by its length and each comma as 1. Example with
     * length 5 and values "abc" and "defg": "abc" leaves 2, the comma leaves 1, then "d" is cut,
     * giving "abc,d" inside each value's markup.
     */
    protected String getTruncatedString(String text, int length) {
        if (isWrapped()) {
            return super.getTruncatedString(text, length);
        }
        StringBuffer formatedBuffer = new StringBuffer();
        int offset = length;
        int currentListValueIndex = 0;
        while (currentListValueIndex < formatValueDataList.size() && offset > 0) {
            FormatValueData formatValueData = formatValueDataList.get(currentListValueIndex);
            // An icon is emitted only while more than two characters remain.
            if (formatValueData.iconStr.length() > 0 && offset > 2) {
                // icon has three more characters break count
                formatedBuffer.append(formatValueData.iconStr);
                offset = offset - 3;
            }
            
            if (offset >= formatValueData.value.length()) {
                offset = offset - formatValueData.value.length();
                formatedBuffer.append(substituteInSpan(formatValueData.markup, formatValueData.value));
            } else if (offset > 0) {
                String formatValueString = formatValueData.value.substring(0, offset); 
                formatedBuffer.append(substituteInSpan(formatValueData.markup, formatValueString));
                offset = 0;
            }
            if (currentListValueIndex < formatValueDataList.size() - 1 && offset > 0) {
                formatedBuffer.append(",");
                offset -= 1;
            }
            currentListValueIndex++;
        }
        return formatedBuffer.toString();
    }
    
    /**
     * Returns the text unchanged because it already holds the span and img markup built by this
     * formatter.
     */
    protected String escapeStringIfRequired(String text) {
        return text;
    }
   
    /**
     * Ignores text; joins each entry's icon tooltip and value with commas, for example
     * "urgent&nbsp;High,Low".
     */
    protected String getTooltip(String text) {
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < formatValueDataList.size(); index++) {
            FormatValueData formatValueData = formatValueDataList.get(index);
            sb.append(formatValueData.iconTooltip);
            sb.append(formatValueData.value);
            if (index < formatValueDataList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the value alone when markup is empty or has no placeholder; otherwise replaces the
     * first placeholder.
     */
    private String substituteInSpan(String markup, String value)
    {
        if ( markup.length() == 0 ) 
            return value;
        
        String returnValue = value;

        int valuePosition = markup.indexOf( VALUE_PLACEHOLDER_STRING );
        if ( valuePosition == -1 )
            returnValue = value;
        else
        {
            String stringBeforeValue = markup.substring(0, valuePosition);
            String stringAfterValue = markup.substring(valuePosition+VALUE_PLACEHOLDER_STRING.length());
            returnValue = stringBeforeValue + value + stringAfterValue;
        }
        
        return returnValue;
    }
    
    
    /**
     * Uses the same counting as getTruncatedString but always charges 3 for an icon. Example with
     * length 6 and values "abc", "defg": 6-3-1-4 = -2, so truncation is required. The loop stops
     * once the budget goes negative.
     */
    protected boolean truncationRequired(String text, int length) {
        if (isWrapped()) {
            return super.truncationRequired(text, length);
        }
        int offset = length;
        int currentListValueIndex = 0;
        
        // subtract the length of each value, its icon and separator; truncation
        // is required when the available length is exceeded.
        while (currentListValueIndex < formatValueDataList.size() && offset >= 0) {
            FormatValueData formatValueData = formatValueDataList.get(currentListValueIndex);
            if (formatValueData.iconStr.length() > 0) {
                offset = offset - 3;
            }
            offset = offset - formatValueData.value.length();
            if (currentListValueIndex < formatValueDataList.size() - 1) {
                offset -= 1;
            }
            currentListValueIndex++;
            
        }
        
        return (offset < 0);
        
    }

    /**
     * Format the value according to the underlying type information.
     * @param value
     * @param dataType
     * @return formatedValue
     */
    private String format( String value, EXPRESSIONTYPE dataType )
    {
        // Picks a named formatter control on the form by data type; numeric types keep zero
        // visible, and DATE uses the format of the column named m_columnName. Any other type
        // returns the value unchanged, and any exception falls back to the string formatter.
        ValueFormatter valueFormatter = null;
        String formatedValue = value;
        try
        {
            if ( (EXPRESSIONTYPE.STRING) == dataType )
            {
                valueFormatter = (ValueFormatter)getForm().getControl("__stringFormatter", StringLengthFormatter.class );
            }
            else if (  ((EXPRESSIONTYPE.DOUBLE) == dataType) || ((EXPRESSIONTYPE.FLOAT) == dataType) ||
                ((EXPRESSIONTYPE.LONG) == dataType) )
            {
                valueFormatter = (ValueFormatter)getForm().getControl("__numberFormatter", NumberFormatter.class );
                ((NumberFormatter)valueFormatter).setType("float");
                ((NumberFormatter)valueFormatter).setBlankIfZero(false);
            }
            else if ( (EXPRESSIONTYPE.INTEGER) == dataType )
            {
                valueFormatter = (ValueFormatter)getForm().getControl("__numberFormatter", NumberFormatter.class );
                ((NumberFormatter)valueFormatter).setType("integer");
                ((NumberFormatter)valueFormatter).setBlankIfZero(false);
            }
            else if ( (EXPRESSIONTYPE.DATE) == dataType )
            {
            	String dataFormat = m_listViewControlElement.getColumn(m_columnName).getFormat();
                valueFormatter = (XFormsDateValueFormatter) getForm().getControl("__datetimeFormatter", XFormsDateValueFormatter.class );
                ((XFormsDateValueFormatter)valueFormatter).setFormat(dataFormat);
            }
            else if ( (EXPRESSIONTYPE.BOOLEAN) == dataType )
            {
                valueFormatter = (ValueFormatter)getForm().getControl("__booleanFormatter", BooleanFormatter.class );
            }
    
            if (valueFormatter != null)
            {
                formatedValue = valueFormatter.format(value);
            }
        }
        catch (Exception ex)
        {
            // in case of error, simply output the value.
            valueFormatter = (ValueFormatter)getForm().getControl("__stringFormatter", StringLengthFormatter.class );
            if ( valueFormatter != null)
            {
                formatedValue = valueFormatter.format(value);
            }
        }
        
        return formatedValue;
    }

    /**
     * Returns object of the specified data type that represents the value passed.
     * @param datatype The xforms datatype ( string, date, etc )
     * @param currentValue the string represnation of the value
     */
    private Object getObject( EXPRESSIONTYPE datatype , String currentValue)
    {
        // Converts the text into a typed object for expression evaluation; if parsing fails, the
        // original string is returned. For BOOLEAN, "0" and "1" map to false and true, and other
        // text goes through Boolean.valueOf.
        Object value = currentValue;
        try
        {
            if ( EXPRESSIONTYPE.STRING == datatype )
                value = currentValue;
            else if ( EXPRESSIONTYPE.INTEGER == datatype )
                value =  Integer.valueOf(currentValue);
            else if ( EXPRESSIONTYPE.DOUBLE == datatype )
                value =  Double.valueOf(currentValue);
             else if ( EXPRESSIONTYPE.FLOAT == datatype )
                value =  Float.valueOf(currentValue);
            else if ( EXPRESSIONTYPE.LONG == datatype )
                value =  Long.valueOf(currentValue);
            else if ( EXPRESSIONTYPE.DATE == datatype )
                value =  DateUtility.getDate(currentValue);
            if ( EXPRESSIONTYPE.BOOLEAN == datatype )
            {
                if ( "0".equals(currentValue) )
                {
                    value = false;
                }
                else if ( "1".equals(currentValue) )
                {
                    value = true;
                }
                else
                {
                    value = Boolean.valueOf(currentValue);
                }
            }
        }
        catch ( Exception e )
        {
            value = currentValue;
        }

        return value;
    }
    
    public void  setColumnName(String columnName)
    {
        m_columnName = columnName;
    }
    
    /**
     * A null name is ignored; other names are normalized first.
     */
    public void setName(String name, int index) {
        if (name != null) {
            super.setName(normalizeName(name), index);
        }
    }

    /**
     * Replaces non alpha numeric characters in given string with "__"
     * @param ruleValue The string to be normalized
     */
    public static String normalizeName(String ruleValue) {
        // Each character outside letters, digits and underscore becomes two underscores:
        // "due-date" gives "due__date".
        return ruleValue == null ? ruleValue : ruleValue.replaceAll("[^a-zA-Z0-9_]", "__");
    }
    
    /**
     * Display data for one repeated value; a non-empty tooltip gets "&nbsp;" appended so
     * getTooltip keeps the icon name apart from the value.
     */
    private class FormatValueData {
        private String value;
        private String markup;
        private String iconStr;
        private String iconTooltip;
        private FormatValueData(String value, String markup, String iconStr, String iconTooltip) {
            this.value = value;
            this.markup = markup;
            this.iconStr = iconStr;
            this.iconTooltip = iconTooltip;
            if (iconTooltip.length() > 0) {
                this.iconTooltip = this.iconTooltip + "&nbsp;";
            }
        } 
    }
}
