// Stand-in for the repository client library (search): turns a query builder into a DQL statement for one repository.
// Values are written as escaped literals (DQL takes no parameters); names must be plain identifiers.
// Full text terms are looked for in object_name, title, subject and keywords.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DfDqlTranslator
{
    /** Attributes every result carries when its type has them. */
    public static final String[] DEFAULT_RESULT_ATTRIBUTES = {
        "r_object_id", "object_name", "r_object_type", "title", "subject", "owner_name", "r_creation_date",
        "r_modify_date", "r_modifier", "a_content_type", "r_content_size", "r_lock_owner", "i_chronicle_id",
        "r_version_label", "a_is_hidden", "r_is_virtual_doc", "r_link_cnt", "i_is_reference"
    };

    /** Attributes the full text terms are looked for in. */
    public static final String[] FULLTEXT_ATTRIBUTES = {"object_name", "title", "subject", "keywords"};

    private static final String DQL_DATE_PATTERN = "yyyy/mm/dd hh:mi:ss";
    private static final String JAVA_DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private final IDfType m_type;
    private final DfQueryBuilder m_builder;

    public DfDqlTranslator(IDfSession session, DfQueryBuilder builder) throws DfException
    {
        m_builder = builder;
        checkName(builder.getObjectType());
        m_type = session.getType(builder.getObjectType());
        if (m_type == null)
            throw new DfException("The type " + builder.getObjectType() + " does not exist.");
    }

    /** The statement for the given source (its location scopes apply). */
    public String toDql(String source, List extraAttributes) throws DfException
    {
        StringBuffer dql = new StringBuffer("SELECT ");
        List attrs = new ArrayList();
        addAttrs(attrs, DEFAULT_RESULT_ATTRIBUTES);
        addAttrs(attrs, m_builder.getResultAttributeList());
        if (extraAttributes != null)
            addAttrs(attrs, extraAttributes);
        for (int i = 0; i < attrs.size(); i++)
        {
            if (i > 0)
                dql.append(", ");
            dql.append(attrs.get(i));
        }
        dql.append(" FROM ").append(m_builder.getObjectType());
        if (m_builder.isIncludeAllVersions())
            dql.append(" (ALL)");

        List conditions = new ArrayList();
        String expr = translate(m_builder.getRoot());
        if (expr != null)
            conditions.add(expr);
        if (!m_builder.isIncludeHiddenObjects() && hasAttr("a_is_hidden"))
            conditions.add("a_is_hidden = FALSE");
        String scopes = translateScopes(source);
        if (scopes != null)
            conditions.add(scopes);
        for (int i = 0; i < conditions.size(); i++)
            dql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
        if (hasAttr("object_name"))
            dql.append(" ORDER BY object_name");
        return dql.toString();
    }

    private void addAttrs(List attrs, String[] names) throws DfException
    {
        for (int i = 0; i < names.length; i++)
            addAttr(attrs, names[i]);
    }

    private void addAttrs(List attrs, List names) throws DfException
    {
        for (int i = 0; i < names.size(); i++)
            addAttr(attrs, (String) names.get(i));
    }

    private void addAttr(List attrs, String name) throws DfException
    {
        if (name == null || attrs.contains(name) || !isName(name))
            return;
        if ("r_object_id".equals(name) || hasAttr(name))
            attrs.add(name);
    }

    private boolean hasAttr(String name) throws DfException
    {
        return m_type.findTypeAttrIndex(name) >= 0;
    }

    private String translateScopes(String source)
    {
        List scopes = m_builder.getScopeList();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < scopes.size(); i++)
        {
            DfLocationQueryScope scope = (DfLocationQueryScope) scopes.get(i);
            if (source == null || !source.equals(scope.getSource()) || scope.getPath() == null)
                continue;
            if (buf.length() > 0)
                buf.append(" OR ");
            buf.append("FOLDER(").append(quote(scope.getPath()));
            if (scope.isDescend())
                buf.append(", DESCEND");
            buf.append(')');
        }
        return buf.length() == 0 ? null : "(" + buf + ")";
    }

    /** The condition of the expression, or null when it puts no condition. */
    String translate(DfExpression expression) throws DfException
    {
        if (expression instanceof DfExpressionSet)
        {
            DfExpressionSet set = (DfExpressionSet) expression;
            List parts = new ArrayList();
            List list = set.getExpressionList();
            for (int i = 0; i < list.size(); i++)
            {
                String part = translate((DfExpression) list.get(i));
                if (part != null)
                    parts.add(part);
            }
            if (parts.isEmpty())
                return null;
            String op = set.getLogicalOperator() == DfExpressionSet.OR ? " OR " : " AND ";
            StringBuffer buf = new StringBuffer("(");
            for (int i = 0; i < parts.size(); i++)
            {
                if (i > 0)
                    buf.append(op);
                buf.append(parts.get(i));
            }
            return buf.append(')').toString();
        }
        if (expression instanceof DfFullTextExpression)
            return translateFullText(((DfFullTextExpression) expression).getValue());
        if (expression instanceof DfRelativeDateExpression)
            return translateRelativeDate((DfRelativeDateExpression) expression);
        if (expression instanceof DfValueRangeAttrExpression)
        {
            DfValueRangeAttrExpression e = (DfValueRangeAttrExpression) expression;
            String attr = attrRef(e);
            String from = literal(e, e.getFromValue());
            String to = literal(e, e.getToValue());
            return repeated(e, "(" + attr + " >= " + from + " AND " + attr + " <= " + to + ")");
        }
        if (expression instanceof DfValueListAttrExpression)
        {
            DfValueListAttrExpression e = (DfValueListAttrExpression) expression;
            List values = e.getValueList();
            if (values.isEmpty())
                return null;
            StringBuffer in = new StringBuffer(attrRef(e)).append(" IN (");
            for (int i = 0; i < values.size(); i++)
            {
                if (i > 0)
                    in.append(", ");
                in.append(literal(e, (String) values.get(i)));
            }
            in.append(')');
            if (e.getSearchOperationCode() == DfAttrExpression.OP_NOT_IN)
                return "NOT (" + repeated(e, in.toString()) + ")";
            return repeated(e, in.toString());
        }
        if (expression instanceof DfSimpleAttrExpression)
            return translateSimple((DfSimpleAttrExpression) expression);
        return null;
    }

    private String translateSimple(DfSimpleAttrExpression e) throws DfException
    {
        String attr = attrRef(e);
        String value = e.getValue();
        switch (e.getSearchOperationCode())
        {
        case DfAttrExpression.OP_IS_NULL:
            return repeated(e, attr + " IS NULL");
        case DfAttrExpression.OP_IS_NOT_NULL:
            return repeated(e, attr + " IS NOT NULL");
        case DfAttrExpression.OP_EQUAL:
            return repeated(e, attr + " = " + literal(e, value));
        case DfAttrExpression.OP_NOT_EQUAL:
            return "NOT (" + repeated(e, attr + " = " + literal(e, value)) + ")";
        case DfAttrExpression.OP_GREATER_THAN:
            return repeated(e, attr + " > " + literal(e, value));
        case DfAttrExpression.OP_LESS_THAN:
            return repeated(e, attr + " < " + literal(e, value));
        case DfAttrExpression.OP_GREATER_EQUAL:
            return repeated(e, attr + " >= " + literal(e, value));
        case DfAttrExpression.OP_LESS_EQUAL:
            return repeated(e, attr + " <= " + literal(e, value));
        case DfAttrExpression.OP_BEGINS_WITH:
            return repeated(e, attr + " LIKE " + likePattern(e, value, false, true));
        case DfAttrExpression.OP_ENDS_WITH:
            return repeated(e, attr + " LIKE " + likePattern(e, value, true, false));
        case DfAttrExpression.OP_CONTAINS:
            return repeated(e, attr + " LIKE " + likePattern(e, value, true, true));
        case DfAttrExpression.OP_DOES_NOT_CONTAIN:
            return "NOT (" + repeated(e, attr + " LIKE " + likePattern(e, value, true, true)) + ")";
        case DfAttrExpression.OP_IN:
        case DfAttrExpression.OP_NOT_IN:
            String in = attr + " IN (" + literal(e, value) + ")";
            return e.getSearchOperationCode() == DfAttrExpression.OP_IN ? repeated(e, in) : "NOT (" + repeated(e, in) + ")";
        default:
            throw new DfException("Search operation " + e.getSearchOperationCode() + " is not supported on " + e.getAttrName() + ".");
        }
    }

    private String translateRelativeDate(DfRelativeDateExpression e) throws DfException
    {
        String attr = attrRef(e);
        String when = "DATE(NOW)";
        if (e.getRelativeTime() != 0)
            when = "DATEADD(" + quote(datePart(e.getTimeUnit())) + ", " + e.getRelativeTime() + ", DATE(NOW))";
        String op = e.getSearchOperationCode() == DfAttrExpression.OP_LESS_EQUAL ? " <= "
            : e.getSearchOperationCode() == DfAttrExpression.OP_GREATER_EQUAL ? " >= "
            : e.getSearchOperationCode() == DfAttrExpression.OP_LESS_THAN ? " < "
            : e.getSearchOperationCode() == DfAttrExpression.OP_GREATER_THAN ? " > " : " = ";
        return repeated(e, attr + op + when);
    }

    private static String datePart(int calendarField)
    {
        switch (calendarField)
        {
        case Calendar.YEAR:
            return "year";
        case Calendar.MONTH:
            return "month";
        case Calendar.WEEK_OF_MONTH:
        case Calendar.WEEK_OF_YEAR:
            return "week";
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            return "hour";
        case Calendar.MINUTE:
            return "minute";
        case Calendar.SECOND:
            return "second";
        default:
            return "day";
        }
    }

    /** The condition of the full text value: each term (or quoted phrase) in one of the text attributes. */
    private String translateFullText(String value) throws DfException
    {
        List terms = splitTerms(value);
        if (terms.isEmpty())
            return null;
        List attrs = new ArrayList();
        for (int i = 0; i < FULLTEXT_ATTRIBUTES.length; i++)
        {
            if (hasAttr(FULLTEXT_ATTRIBUTES[i]))
                attrs.add(FULLTEXT_ATTRIBUTES[i]);
        }
        if (attrs.isEmpty())
            return null;
        StringBuffer buf = new StringBuffer("(");
        for (int t = 0; t < terms.size(); t++)
        {
            if (t > 0)
                buf.append(" AND ");
            String pattern = quote("%" + escapeLike(((String) terms.get(t)).toUpperCase()).replace('*', '%') + "%") + " ESCAPE '\\'";
            buf.append('(');
            for (int a = 0; a < attrs.size(); a++)
            {
                String name = (String) attrs.get(a);
                if (a > 0)
                    buf.append(" OR ");
                if (m_type.isTypeAttrRepeating(name))
                    buf.append("ANY ");
                buf.append("UPPER(").append(name).append(") LIKE ").append(pattern);
            }
            buf.append(')');
        }
        return buf.append(')').toString();
    }

    /** The terms of a full text value; quoted phrases are one term, AND/OR/NOT are dropped. */
    public static List splitTerms(String value)
    {
        List terms = new ArrayList();
        if (value == null)
            return terms;
        StringBuffer cur = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i <= value.length(); i++)
        {
            char c = i < value.length() ? value.charAt(i) : ' ';
            if (c == '"')
                quoted = !quoted;
            else if (Character.isWhitespace(c) && !quoted)
            {
                String term = cur.toString().trim();
                cur.setLength(0);
                if (term.length() > 0 && !term.equals("AND") && !term.equals("OR") && !term.equals("NOT"))
                    terms.add(term);
            }
            else
                cur.append(c);
        }
        return terms;
    }

    private String attrRef(DfAttrExpression e) throws DfException
    {
        String name = e.getAttrName();
        checkName(name);
        if (!hasAttr(name) && !"r_object_id".equals(name))
            throw new DfException("The type " + m_builder.getObjectType() + " has no attribute " + name + ".");
        if (isText(e) && !e.isCaseSensitive())
            return "UPPER(" + name + ")";
        return name;
    }

    private String repeated(DfAttrExpression e, String condition) throws DfException
    {
        boolean repeating = e.isRepeated() || m_type.isTypeAttrRepeating(e.getAttrName());
        return repeating ? "ANY (" + condition + ")" : condition;
    }

    private boolean isText(DfAttrExpression e)
    {
        return e.getValueDataType() == IDfType.DF_STRING;
    }

    private String likePattern(DfAttrExpression e, String value, boolean anyBefore, boolean anyAfter)
    {
        String v = value == null ? "" : value;
        if (!e.isCaseSensitive())
            v = v.toUpperCase();
        v = escapeLike(v);
        return quote((anyBefore ? "%" : "") + v + (anyAfter ? "%" : "")) + " ESCAPE '\\'";
    }

    private static String escapeLike(String v)
    {
        StringBuffer buf = new StringBuffer(v.length());
        for (int i = 0; i < v.length(); i++)
        {
            char c = v.charAt(i);
            if (c == '%' || c == '_' || c == '\\')
                buf.append('\\');
            buf.append(c);
        }
        return buf.toString();
    }

    /** The literal of a value of the expression's data type. */
    private String literal(DfAttrExpression e, String value) throws DfException
    {
        if (value == null)
            value = "";
        switch (e.getValueDataType())
        {
        case IDfType.DF_BOOLEAN:
            return ("true".equalsIgnoreCase(value) || "1".equals(value) || "T".equalsIgnoreCase(value)) ? "TRUE" : "FALSE";
        case IDfType.DF_INTEGER:
        case IDfType.DF_DOUBLE:
            try
            {
                Double.parseDouble(value.trim());
                return value.trim();
            }
            catch (NumberFormatException ex)
            {
                throw new DfException("'" + value + "' is not a number (" + e.getAttrName() + ").");
            }
        case IDfType.DF_TIME:
            return dateLiteral(e, value);
        case IDfType.DF_ID:
            return "ID(" + quote(value) + ")";
        default:
            return quote(isText(e) && !e.isCaseSensitive() ? value.toUpperCase() : value);
        }
    }

    private String dateLiteral(DfAttrExpression e, String value) throws DfException
    {
        Date date;
        try
        {
            date = new SimpleDateFormat(e.getDateFormat()).parse(value);
        }
        catch (ParseException ex)
        {
            throw new DfException("'" + value + "' is not a date of the pattern " + e.getDateFormat() + ".");
        }
        return "DATE(" + quote(new SimpleDateFormat(JAVA_DATE_PATTERN).format(date)) + ", " + quote(DQL_DATE_PATTERN) + ")";
    }

    /** A DQL string literal: single quotes doubled. */
    public static String quote(String value)
    {
        StringBuffer buf = new StringBuffer(value.length() + 2).append('\'');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\'')
                buf.append('\'');
            buf.append(c);
        }
        return buf.append('\'').toString();
    }

    private static boolean isName(String name)
    {
        if (name == null || name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
            return false;
        for (int i = 1; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_'))
                return false;
        }
        return true;
    }

    public static void checkName(String name) throws DfException
    {
        if (!isName(name))
            throw new DfException("'" + name + "' is not a valid type or attribute name.");
    }
}
