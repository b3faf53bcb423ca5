package com.seldevia.web.form.query;

import java.util.Vector;

/**
	Class SimpleExpression specifies the generation of a complete expression,
	consisting of attribute name, predicate, and value.
*/
public class SimpleExpression extends AttributeExpression
{
	/**
	 * Leaves attribute, predicate and values unset; getExpression cannot run until they are
	 * supplied.
	 */
	public SimpleExpression()
	{
	}
   
	public SimpleExpression (LogicalOperator loperator, String sAttrName, Predicate predicate, Vector vector)
	{
		this(loperator, new Attribute(sAttrName), predicate, vector);
	}

	public SimpleExpression (LogicalOperator operator, Attribute a, Predicate predicate, Vector vector)
	{
		super(operator);
		// set the base class members
		setAttribute(a);
		setPredicate(predicate);
		setValues(vector);
	}

	public SimpleExpression (LogicalOperator loperator, String sAttrName, Predicate predicate, String value)
	{
		this(loperator, new Attribute(sAttrName), predicate, value);
	}
   
	public SimpleExpression (LogicalOperator loperator, Attribute a, Predicate predicate, String value)
	{
		super(loperator);
		// set the base class members
		setAttribute(a);
		setPredicate(predicate);
		// add the single value to the Vector
		Vector v = new Vector();
		v.addElement(value);
		// set the full Vector on the base class
		setValues(v);
	}
      
	/**
		Registers the predicates that are valid for use with this class.
	*/
	@Override
	public void registerPredicates ()
	{
		registerPredicate(new Predicate("="));
		registerPredicate(new Predicate("!="));
		registerPredicate(new Predicate("co"));
		registerPredicate(new Predicate("nc"));
		registerPredicate(new Predicate("sw"));
		registerPredicate(new Predicate("ew"));
	}

	/**
		Gets the expression string from this instance
		of SimpleExpression. E.g.
				object_name = 'wind'
	*/
	@Override
	public String getExpression ()
	{
		StringBuffer sb = new StringBuffer(64);

		String sAttr = getAttribute().getAttribute();
		String sOp = getPredicate().getSymbol();
		String sTemp;
		String sOp2 = null;
		// LIKE forms end with an ESCAPE clause naming backslash; the = and != branches clear it.
		// The variable is set only once, so after an = or != value later values get no escape.
		String strEscape = " ESCAPE '\\' ";

		Vector vValues = getValues();

		for (int i = 0; i < vValues.size(); i++)
		{
			// Several values are joined by this expression's own logical operator, e.g. "a = 'x'
			// OR a = 'y'".
			if (i > 0)
				sb.append(" ").append(getLogicalOperator().sqlValue()).append(" ");

			// The value is passed through quote before escape and wildcards are added, and only
			// then wrapped in single quotes below.
			sTemp = quote((String) vValues.elementAt(i));

			if (sOp.equals("="))
			{
				sOp2 = "=";
				strEscape = "";
			}
			else if (sOp.equals("!="))
			{
				sOp2 = "!=";
				strEscape = "";
			}
			else if (sOp.equals("co"))
			{
				sOp2 = "LIKE";
				sTemp = "%" + escape(sTemp) + "%";
			}
			else if (sOp.equals("nc"))
			{
				sOp2 = "NOT LIKE";
				sTemp = "%" + escape(sTemp) + "%";
			}
			else if (sOp.equals("sw"))
			{
				sOp2 = "LIKE";
				sTemp = escape(sTemp) + "%";
			}
			else if (sOp.equals("ew"))
			{
				sOp2 = "LIKE";
				sTemp = "%" + escape(sTemp);
			}

			// An unregistered predicate leaves sOp2 null on the first value, writing the text
			// "null" as the operator.
			sb.append(sAttr).append(" ").append(sOp2).append(" '").append(sTemp).
			append("'").append(strEscape);
		}

		return sb.toString();
	}
}
