/*
 * Builds a DQL condition on a date attribute. Each constructor formats its dates with one of two
 * shared SimpleDateFormat patterns and records that format in m_dfPattern. getExpression then
 * wraps every stored string in a DATE(value, pattern) call using the same pattern, so the server
 * reads it back the same way. A range is stored as one string holding both dates separated by a
 * newline, which getExpression splits again. Clauses for several values are joined with the
 * logical operator, and a repeating docbase attribute wraps the whole result in ANY (...).
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Attribute;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.form.query.SimpleExpression;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Date expression whose values are rendered as DQL DATE() calls, using either the long
 * (date and time) or the short (date only) format.
 */
public class TimeExpression extends SimpleExpression {

    /**
     * Shared by every instance, so formatting is synchronized on the format; "HH" is the 24-hour
     * field, so 14:30 formats as "14:30:00".
     */
    private static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Date-only counterpart of DEFAULT_FORMAT, also shared and used for formatting only through
     * formatWith.
     */
    private static final SimpleDateFormat DEFAULT_FORMAT_SHORT = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Every constructor except the no-argument one sets this, and the no-argument one keeps the
     * long format. It must be the format the stored strings were made with, because its pattern
     * text is sent to DATE() alongside them.
     */
    SimpleDateFormat m_dfPattern = DEFAULT_FORMAT;

    public TimeExpression() {
        super();
    }

    /**
     * Passes no values to the superclass; setDates then picks the format and replaces the values
     * with formatted strings.
     */
    public TimeExpression(LogicalOperator op, String attribute, Predicate predicate, Vector values, boolean isShort) {
        super(op, attribute, predicate, (Vector)null);
        setDates(values, isShort);
    }

    public TimeExpression(LogicalOperator op, Attribute attribute, Predicate predicate, Vector values, boolean isShort) {
        super(op, attribute, predicate, (Vector)null);
        setDates(values, isShort);
    }

    public TimeExpression(LogicalOperator op, String attribute, Predicate predicate, Date value, boolean isShort) {

	// The format is chosen inline because the superclass call must come first; the branch below
	// records the same choice in m_dfPattern.
	super(op, attribute, predicate, (isShort ? formatWith(DEFAULT_FORMAT_SHORT, value) : formatWith(DEFAULT_FORMAT, value)));

        if (isShort) {
            m_dfPattern = DEFAULT_FORMAT_SHORT;
        }
        else {
            m_dfPattern = DEFAULT_FORMAT;
        }
    }

    public TimeExpression(LogicalOperator op, Attribute attribute, Predicate pred, Date value, boolean isShort) {

	super(op, attribute, pred, (isShort ? formatWith(DEFAULT_FORMAT_SHORT, value) : formatWith(DEFAULT_FORMAT, value)));

        if (isShort) {
            m_dfPattern = DEFAULT_FORMAT_SHORT;
        }
        else {
            m_dfPattern = DEFAULT_FORMAT;
        }
    }

    public TimeExpression(LogicalOperator op, Attribute attribute, Date from, Date to, boolean isShort) {

	// Puts the earlier date first: when from is later than to, to is formatted first, and equal
	// dates give the same text twice. Both halves are joined by a newline into one value, for
	// example A, a newline, then B, and the predicate is always between.
	super(op, attribute, new Predicate(Predicate.OPER_BETWEEN),
	      (isShort ?
	       formatWith(DEFAULT_FORMAT_SHORT, from.before(to) ? from : to)
	       + "\n" +
	       formatWith(DEFAULT_FORMAT_SHORT, from.before(to) ? to : from) :
	       formatWith(DEFAULT_FORMAT, from.before(to) ? from : to)
	       + "\n" +
	       formatWith(DEFAULT_FORMAT, from.before(to) ? to : from)));

        if (isShort) {
            m_dfPattern = DEFAULT_FORMAT_SHORT;
        }
        else {
            m_dfPattern = DEFAULT_FORMAT;
        }
   }

    private String getDateValueString(String dateValue) {
        // Produces a leading space, the quoted value and the pattern text; for example, a
        // short-format value v becomes DATE('v', 'MM/dd/yyyy'). The value is inserted as it is.
        return " DATE('" + dateValue + "', '" + m_dfPattern.toPattern() + "')";
    }

    private static String formatWith(SimpleDateFormat df, Date d) {
        // SimpleDateFormat keeps mutable state, so each shared instance is locked while formatting
        // to keep concurrent callers from mixing results.
        synchronized (df) {
            return df.format(d);
        }
    }



    /**
     * Emits one clause per stored value, so an empty value list gives no clauses; the null tests
     * ignore the value's content but still repeat once per value.
     */
    public String getExpression() {

        StringBuffer buf = new StringBuffer();

        String attribute = getAttribute().getAttribute();

        boolean repeating = false;

        // Only DocbaseAttribute carries a repeating flag; any other attribute is treated as
        // single-valued.
        if (getAttribute() instanceof DocbaseAttribute) {
            repeating = ((DocbaseAttribute)(getAttribute())).isRepeating();
        }

        Vector v = getValues();

        String symbol = getPredicate().getSymbol();

        for (int i = 0; i < v.size(); i++) {

            if (i > 0) {
                // Not necessary at the first line, we add a logical operator before the current line
                buf.append(" ");
                buf.append(getLogicalOperator().sqlValue());
                buf.append(" ");
            }

            // The null tests use the nulldate form instead of a comparison with a DATE() call.
            if (symbol.equals(Predicate.OPER_ISNULL)) {
                buf.append(attribute);
                buf.append(" is nulldate");
            }
            else if (symbol.equals(Predicate.OPER_NOTNULL)) {
                buf.append(attribute);
                buf.append(" is not nulldate");
            }
            else if (symbol.equals(Predicate.BETWEEN_SMBL)) {

                String v_i = (String) v.elementAt(i);
                // Splits at the first newline, as written by the range constructor; a value
                // without one makes indexOf return -1 and substring throw.
                int pos = v_i.indexOf('\n');

                String from = v_i.substring(0, pos);
                String to   = v_i.substring(pos + 1);

                buf.append(attribute);
                buf.append(" ");
                buf.append(symbol);
                buf.append(" ");
                buf.append(this.getDateValueString(from));
                buf.append(" and ");
                buf.append(this.getDateValueString(to));
            }
            else {
                String v_i = (String) v.elementAt(i);

                buf.append(attribute);
                buf.append(" ");
                buf.append(symbol);
                buf.append(" ");
                buf.append(this.getDateValueString(v_i));
            }
        }

        // repeating attributes are wrapped in ANY (...)
        if (repeating) {
            // Inserting at position 0 after the loop wraps the full joined text; for example, two
            // values give ANY (a > DATE(...) OR a > DATE(...)) when the operator renders as OR.
            buf.insert(0, "ANY (");
            buf.append(")");
        }

        return buf.toString();
    }


    private void setDates(Vector vdates, boolean isShort) {

        // The format must be chosen before the loop, since each date is formatted with it.
        if (isShort) {
            m_dfPattern = DEFAULT_FORMAT_SHORT;
        }
        else {
            m_dfPattern = DEFAULT_FORMAT;
        }

        // A null vector leaves the values the superclass was given untouched.
        if (vdates != null) {
            Vector values = new Vector();
            Enumeration e = vdates.elements();
            Date d;

            while (e.hasMoreElements()) { // null dates are kept as null values
                d = (Date) e.nextElement();
                if (d != null) {
                    values.addElement(formatWith(m_dfPattern, d));
                }
                else {
                    values.addElement(null);
                }
            }

            // A new vector is stored, so the caller's vector of Date objects is left as it was.
            setValues(values);
        }
    }

}
