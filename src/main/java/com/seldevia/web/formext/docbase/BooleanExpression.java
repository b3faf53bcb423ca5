/*
 * Query condition type that registers only the = and != predicates and renders its attribute and
 * values as condition text. getExpression writes one "alias.name symbol value" term per value,
 * joins the terms with the logical operator's sqlValue, and wraps the whole text in "ANY (...)"
 * for a repeating docbase attribute.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Attribute;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.form.query.SimpleExpression;

import java.util.Vector;

public class BooleanExpression extends SimpleExpression
{
    public BooleanExpression()
    {
    }

    public BooleanExpression(LogicalOperator op, String attr, Predicate predicate, Vector values)
    {
        super(op, attr, predicate, values);
    }

    public BooleanExpression(LogicalOperator op, Attribute attr, Predicate predicate, Vector values)
    {
        super(op, attr, predicate, values);
    }

    public BooleanExpression(LogicalOperator op, String attr, Predicate predicate, String value)
    {
        super(op, attr, predicate, value);
    }

    public BooleanExpression(LogicalOperator op, Attribute attr, Predicate predicate, String value)
    {
        super(op, attr, predicate, value);
    }

    public void registerPredicates()
    {
        registerPredicate(new Predicate("="));
        registerPredicate(new Predicate("!="));
    }

    /**
     * Values are appended as given, with no quoting added, so callers pass them already formatted.
     * Example: repeating attribute keywords with alias d, predicate = and values 'a' and 'b' gives
     * "ANY (d.keywords = 'a' op d.keywords = 'b')", where op is the operator's sqlValue text.
     */
    public String getExpression()
    {
        StringBuffer sb = new StringBuffer();
        Attribute attr = getAttribute();
        String name = attr.getAttribute();
        boolean isRepeating = false;
        String alias = "";
        if(attr instanceof DocbaseAttribute)
        {
            isRepeating = ((DocbaseAttribute)attr).isRepeating();
            String tmpAlias = ((DocbaseAttribute)attr).getAlias();
            // The alias and its dot are prefixed only when a DocbaseAttribute supplies one;
            // otherwise the bare name is used.
            if(tmpAlias != null)
                alias = tmpAlias + '.';
        }
        String symbol = getPredicate().getSymbol();
        String value = null;
        Vector values = getValues();
        for(int i = 0; i < values.size(); i++)
        {
            if(i > 0)
            {
                sb.append(" ");
                sb.append(getLogicalOperator().sqlValue());
                sb.append(" ");
            }
            value = null;
            // Null-check predicates replace the stored symbol and value, producing "is not
            // nullint" or "is nullint".
            if(symbol.equals(Predicate.OPER_NOTNULL))
            {
                symbol = "is not";
                value = "nullint";
            } 
            else if(symbol.equals(Predicate.OPER_ISNULL))
            {
                symbol = "is";
                value = "nullint";
            } 
            else
            {
                value = (String)values.elementAt(i);
            }
            sb.append(alias);
            sb.append(name);
            sb.append(" ");
            sb.append(symbol);
            sb.append(" ");
            sb.append(value);
        }

        if(isRepeating)
        {
            sb.insert(0, "ANY (");
            sb.append(")");
        }
        return sb.toString();
    }
}
