// Stand-in for the data-list library: a condition of a list filter, tested on a row.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public abstract class Predicate implements IPredicate
{
    /** Lets a list decide conditions on its computed attributes itself. */
    public interface Evaluator
    {
        /** The outcome of the condition for the row, or null to have it tested on the row's value. */
        Boolean evaluate(Predicate predicate, DataRow row);
    }

    private final IObjectType m_type;
    private final String m_attr;

    protected Predicate(IObjectType type, String attr)
    {
        m_type = type;
        m_attr = attr;
    }

    public IObjectType getType()
    {
        return m_type;
    }

    public String getAttr()
    {
        return m_attr;
    }

    public boolean matches(DataRow row, Evaluator evaluator)
    {
        Boolean special = evaluator == null ? null : evaluator.evaluate(this, row);
        if (special != null)
            return special.booleanValue();
        return test(row.getValue(m_type, m_attr));
    }

    protected abstract boolean test(Object value);

    /** A value is tested on each value of a repeating attribute (a List); any match counts. */
    protected static List<Object> valuesOf(Object value)
    {
        List<Object> values = new ArrayList<Object>();
        if (value instanceof Collection)
            values.addAll((Collection) value);
        else
            values.add(value);
        return values;
    }

    public static class Comparison extends Predicate
    {
        private final IFilterSpec.ComparisonOperation m_operation;
        private final boolean m_caseSensitive;
        private final Object m_value;

        public Comparison(IObjectType type, String attr, IFilterSpec.ComparisonOperation operation, boolean caseSensitive, Object value)
        {
            super(type, attr);
            m_operation = operation;
            m_caseSensitive = caseSensitive;
            m_value = value;
        }

        public IFilterSpec.ComparisonOperation getOperation()
        {
            return m_operation;
        }

        public Object getValue()
        {
            return m_value;
        }

        protected boolean test(Object value)
        {
            boolean negate = m_operation == IFilterSpec.ComparisonOperation.NOT_EQUAL;
            for (Object v : valuesOf(value))
            {
                int c = Values.compare(v, m_value, m_caseSensitive);
                boolean ok;
                switch (m_operation)
                {
                    case LESS_THAN:
                        ok = Values.normalize(v) != null && c < 0;
                        break;
                    case LESS_THAN_OR_EQUAL:
                        ok = Values.normalize(v) != null && c <= 0;
                        break;
                    case GREATER_THAN:
                        ok = c > 0;
                        break;
                    case GREATER_THAN_OR_EQUAL:
                        ok = c >= 0;
                        break;
                    default:
                        ok = c == 0;
                }
                if (ok)
                    return !negate;
            }
            return negate;
        }
    }

    public static class StringSearch extends Predicate
    {
        private final IFilterSpec.StringSearchOperation m_operation;
        private final boolean m_caseSensitive;
        private final Object m_value;

        public StringSearch(IObjectType type, String attr, IFilterSpec.StringSearchOperation operation, boolean caseSensitive, Object value)
        {
            super(type, attr);
            m_operation = operation;
            m_caseSensitive = caseSensitive;
            m_value = value;
        }

        public Object getValue()
        {
            return m_value;
        }

        protected boolean test(Object value)
        {
            Object searched = Values.normalize(m_value);
            String needle = searched == null ? "" : searched.toString();
            if (!m_caseSensitive)
                needle = needle.toLowerCase();
            boolean negate = m_operation == IFilterSpec.StringSearchOperation.DOES_NOT_CONTAIN;
            for (Object v : valuesOf(value))
            {
                Object n = Values.normalize(v);
                String text = n == null ? "" : n.toString();
                if (!m_caseSensitive)
                    text = text.toLowerCase();
                boolean ok;
                switch (m_operation)
                {
                    case BEGINS_WITH:
                        ok = text.startsWith(needle);
                        break;
                    case ENDS_WITH:
                        ok = text.endsWith(needle);
                        break;
                    default:
                        ok = text.indexOf(needle) >= 0;
                }
                if (ok)
                    return !negate;
            }
            return negate;
        }
    }

    public static class DateSearch extends Predicate
    {
        private final IFilterSpec.DateOperation m_operation;
        private final IFilterSpec.DateUnit m_unit;
        private final IDfTime m_time;
        private final int m_count;

        public DateSearch(IObjectType type, String attr, IFilterSpec.DateOperation operation, IFilterSpec.DateUnit unit, IDfTime time, int count)
        {
            super(type, attr);
            m_operation = operation;
            m_unit = unit == null ? IFilterSpec.DateUnit.DAY : unit;
            m_time = time;
            m_count = count;
        }

        private static int calendarField(IFilterSpec.DateUnit unit)
        {
            switch (unit)
            {
                case MINUTE:
                    return Calendar.MINUTE;
                case HOUR:
                    return Calendar.HOUR_OF_DAY;
                case WEEK:
                    return Calendar.WEEK_OF_YEAR;
                case MONTH:
                    return Calendar.MONTH;
                case YEAR:
                    return Calendar.YEAR;
                default:
                    return Calendar.DAY_OF_MONTH;
            }
        }

        protected boolean test(Object value)
        {
            Date reference = m_time == null || m_time.isNullDate() ? new Date() : m_time.getDate();
            for (Object v : valuesOf(value))
            {
                Object n = Values.normalize(v);
                if (!(n instanceof Date))
                    continue;
                Date date = (Date) n;
                Calendar bound = Calendar.getInstance();
                bound.setTime(reference);
                boolean ok;
                switch (m_operation)
                {
                    case BEFORE:
                        ok = date.before(reference);
                        break;
                    case AFTER:
                        ok = date.after(reference);
                        break;
                    case IN_LAST:
                        bound.add(calendarField(m_unit), -m_count);
                        ok = !date.before(bound.getTime()) && !date.after(reference);
                        break;
                    case IN_NEXT:
                        bound.add(calendarField(m_unit), m_count);
                        ok = !date.before(reference) && !date.after(bound.getTime());
                        break;
                    default:
                        Calendar a = Calendar.getInstance();
                        a.setTime(date);
                        ok = a.get(Calendar.YEAR) == bound.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == bound.get(Calendar.DAY_OF_YEAR);
                }
                if (ok)
                    return true;
            }
            return false;
        }
    }

    public static class In extends Predicate
    {
        private final boolean m_caseSensitive;
        private final boolean m_inList;
        private final List<Object> m_values;

        public In(IObjectType type, String attr, boolean caseSensitive, boolean inList, Collection values)
        {
            super(type, attr);
            m_caseSensitive = caseSensitive;
            m_inList = inList;
            m_values = values == null ? new ArrayList<Object>() : new ArrayList<Object>(values);
        }

        public List<Object> getValues()
        {
            return m_values;
        }

        protected boolean test(Object value)
        {
            for (Object v : valuesOf(value))
            {
                for (Object candidate : m_values)
                {
                    if (Values.compare(v, candidate, m_caseSensitive) == 0)
                        return m_inList;
                }
            }
            return !m_inList;
        }
    }
}
