// Stand-in for the forms-engine tool library: a single condition of a form expression; evaluated on the context
// value of its name.
package com.seldevia.tools.expression;

import com.seldevia.tools.util.DateUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class SingleExpression implements ISimpleExpression
{
    private String m_name;
    private OPERATOR m_operator = OPERATOR.EQUALS;
    private EXPRESSIONTYPE m_type = EXPRESSIONTYPE.STRING;
    private String m_value;
    private String m_toValue;
    private String m_unit;

    public SingleExpression()
    {
    }

    public SingleExpression(String name, OPERATOR operator, EXPRESSIONTYPE type, String value, String toValue)
    {
        m_name = name;
        m_operator = operator;
        m_type = type;
        m_value = value;
        m_toValue = toValue;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public OPERATOR getOperator()
    {
        return m_operator;
    }

    public void setOperator(OPERATOR operator)
    {
        m_operator = operator;
    }

    public EXPRESSIONTYPE getType()
    {
        return m_type;
    }

    public void setType(EXPRESSIONTYPE type)
    {
        m_type = type;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    public String getToValue()
    {
        return m_toValue;
    }

    public void setToValue(String toValue)
    {
        m_toValue = toValue;
    }

    /** Unit of IN_LAST / IN_NEXT (day, week, month, year...). */
    public String getUnit()
    {
        return m_unit;
    }

    public void setUnit(String unit)
    {
        m_unit = unit;
    }

    private Comparable typed(Object value)
    {
        if (value == null)
            return null;
        String text = value.toString().trim();
        try
        {
            switch (m_type)
            {
                case INTEGER:
                case LONG:
                    return Long.valueOf(text);
                case FLOAT:
                case DOUBLE:
                    return Double.valueOf(text);
                case BOOLEAN:
                    return Boolean.valueOf(text);
                case DATE:
                    return value instanceof Date ? (Date) value : DateUtility.getDate(text);
                default:
                    return value.toString();
            }
        }
        catch (NumberFormatException e)
        {
            return value.toString();
        }
    }

    public boolean evaluate(Map context)
    {
        Object actual = context == null ? null : context.get(m_name);
        if (m_operator == OPERATOR.IS_NULL)
            return actual == null || actual.toString().length() == 0;
        if (m_operator == OPERATOR.IS_NOT_NULL)
            return actual != null && actual.toString().length() > 0;
        if (actual == null)
            return m_operator == OPERATOR.NOT_EQUALS || m_operator == OPERATOR.DOES_NOT_CONTAIN;
        String text = actual.toString();
        switch (m_operator)
        {
            case CONTAINS:
                return m_value != null && text.indexOf(m_value) >= 0;
            case DOES_NOT_CONTAIN:
                return m_value == null || text.indexOf(m_value) < 0;
            case BEGINS_WITH:
                return m_value != null && text.startsWith(m_value);
            case ENDS_WITH:
                return m_value != null && text.endsWith(m_value);
            case IN_LAST:
            case IN_NEXT:
                return inPeriod(typed(actual));
            default:
                break;
        }
        Comparable a = typed(actual);
        Comparable b = typed(m_value);
        if (a == null || b == null || a.getClass() != b.getClass())
            return m_operator == OPERATOR.NOT_EQUALS ? !text.equals(m_value) : m_operator == OPERATOR.EQUALS && text.equals(m_value);
        int c = a.compareTo(b);
        switch (m_operator)
        {
            case NOT_EQUALS:
                return c != 0;
            case LESS_THAN:
            case BEFORE:
                return c < 0;
            case LESS_THAN_OR_EQUALS:
                return c <= 0;
            case GREATER_THAN:
            case AFTER:
                return c > 0;
            case GREATER_THAN_OR_EQUALS:
                return c >= 0;
            case BETWEEN:
                Comparable to = typed(m_toValue);
                return c >= 0 && to != null && to.getClass() == a.getClass() && a.compareTo(to) <= 0;
            default:
                return c == 0;
        }
    }

    private boolean inPeriod(Comparable actual)
    {
        if (!(actual instanceof Date) || m_value == null)
            return false;
        int count;
        try
        {
            count = Integer.parseInt(m_value.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        int field = Calendar.DAY_OF_MONTH;
        if ("week".equalsIgnoreCase(m_unit))
            field = Calendar.WEEK_OF_YEAR;
        else if ("month".equalsIgnoreCase(m_unit))
            field = Calendar.MONTH;
        else if ("year".equalsIgnoreCase(m_unit))
            field = Calendar.YEAR;
        Date now = new Date();
        Calendar bound = Calendar.getInstance();
        bound.add(field, m_operator == OPERATOR.IN_LAST ? -count : count);
        Date date = (Date) actual;
        return m_operator == OPERATOR.IN_LAST ? !date.before(bound.getTime()) && !date.after(now)
            : !date.before(now) && !date.after(bound.getTime());
    }
}
