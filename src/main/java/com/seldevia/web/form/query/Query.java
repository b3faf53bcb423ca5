/*
 * Assembles a SELECT statement as text from parts set on a Query instance: the select type, an
 * optional permit snippet, a select list keyed by alias, a FROM clause, where clauses, unions of
 * other Query objects and order-by attributes. Callers add parts, then prepare() joins them with
 * single spaces and caches the result in m_strStatement, which getStatement() returns.
 * getStatement() only builds when that cache is null, so later changes show up only after
 * prepare() runs again or setStatement(null) is called. Building the select list fills the alias
 * lists that the ORDER BY step reads, so within prepare() the select list must be built first.
 */
package com.seldevia.web.form.query;

import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.docbase.ServerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Query
		implements Serializable
{
	public static final String SELECT = "SELECT";
	public static final String SELECT_ALL_VALUES = "*";
	public static final String SELECT_ALL_OBJECTS = "ALL";
	public static final String SELECT_DISTINCT_OBJECTS = "DISTINCT";
	public static final String SELECT_AS = "AS";
	public static final String SELECT_FROM = "FROM";
	public static final String SELECT_WHERE = "WHERE";
	public static final String SELECT_ORDER_BY = "ORDER BY";
	public static final String UNION = "UNION";
	public static final String SORT_ASC = "ASC";
	public static final String SORT_DESC = "DESC";
	/**
	 * Every part is joined with this separator even when the part is empty, so a statement with no
	 * WHERE clause holds consecutive spaces.
	 */
	public static final String SEPARATOR = " ";
	protected String m_strStatement = null;
	protected String m_strSelectType = SELECT_ALL_OBJECTS;
	protected String m_strSelectFor = "";
	protected String m_strFromClause = null;
	/**
	 * Maps alias to full attribute name. Keying by alias means a second attribute with the same
	 * alias replaces the first, and HashMap iteration order decides the column order in the select
	 * list.
	 */
	protected HashMap m_hashSelectValues = new HashMap(17);
	/**
	 * Parallel lists rebuilt on each build: index i of both lists describes the same select
	 * column, and prepareOrderBySnippet turns that index into a 1-based column position.
	 */
	private ArrayList m_selectedAttributeAlias = new ArrayList(5);
	private ArrayList m_selectedAttributeFullName = new ArrayList(5);
	protected ArrayList m_vectWhereClauses = new ArrayList(10);
	protected ArrayList m_vectGroupByAttr = new ArrayList(5);
	protected ArrayList m_vectHavingClauses = new ArrayList(5);
	protected ArrayList m_vectUnions = new ArrayList(5);
	protected ArrayList m_vectOrderByAttr = new ArrayList(5);
	protected boolean m_bCountResults = false;

	public void setStatement (String statement)
	{
		m_strStatement = statement;
	}

	public String getStatement ()
	{
		// Builds lazily, so a cached statement, including one passed to setStatement, is returned
		// unchanged.
		if (m_strStatement == null)
			prepare();

		if (Trace.DATABOUND)
			Trace.println("Query object built: " + m_strStatement);
	
		return m_strStatement;
	}

	public void prepare ()
	{
		StringBuffer sb = new StringBuffer(1024);

		sb.append(SELECT);
		sb.append(SEPARATOR);

		// A count query drops the permit snippet, select type and select list, and writes no
		// ORDER BY, since the alias lists are not refreshed for it.
		if (!m_bCountResults)
		{
			sb.append(getSelectForPermitSnippet());
			sb.append(SEPARATOR);
			sb.append(getSelectType());
			sb.append(SEPARATOR);
			sb.append(prepareSelectValuesSnippet());
		}
		else
		{
			sb.append("count (*)");
		}
	
		sb.append(SEPARATOR);

		sb.append(SELECT_FROM);
		sb.append(SEPARATOR);
		// The FROM clause should be set before building, since a null value is appended as the
		// text null.
		sb.append(getFromClause());
		sb.append(SEPARATOR);
		sb.append(prepareWhereClauseSnippet());
		sb.append(SEPARATOR);

		// prepare and build all the union queries
		prepareUnions(sb);
		// Unions are appended after the WHERE text, so the outer ORDER BY text comes last, after
		// every union member.
		if (!m_bCountResults)
		{
			sb.append(SEPARATOR);
			sb.append(prepareOrderBySnippet());
		}
		m_strStatement = sb.toString();
	}

	public void setCountResults (boolean b)
	{
		m_bCountResults = b;
	}

	public boolean getCountResults ()
	{
		return m_bCountResults;
	}

	public void setSelectType (String selectType)
	{
		m_strSelectType = selectType;
	}

	public String getSelectType ()
	{
		return m_strSelectType;
	}

	public void setSelectForPermitSnippet (String snippet)
	{
		// The snippet is stored only when ServerUtil.compareDocbaseVersion(5, 2) returns true;
		// otherwise the earlier value, empty by default, stays.
		if (ServerUtil.compareDocbaseVersion(5, 2))
			m_strSelectFor = snippet;
	}

	public String getSelectForPermitSnippet ()
	{
		return m_strSelectFor;
	}

	public void addSelectValue (String strAttr, String strAlias)
	{
		// With no alias, the alias becomes the text after the first dot. For "d.object_name",
		// indexOf gives 1, so the alias is "object_name"; a name without a dot, or one starting
		// with a dot, keeps itself as the alias.
		if (strAlias == null || strAlias.length() == 0)
		{
			strAlias = strAttr;
			int nAt = strAlias.indexOf('.');
	
			if (nAt > 0)
				strAlias = strAlias.substring(nAt + 1);
		}
	
		m_hashSelectValues.put(strAlias, strAttr);
	}

	public void addSelectValues (String [] rgstrAttrs)
	{
		// Each attribute gets its derived alias, so two attributes with the same text after the
		// dot leave only the later one.
		for (int i = 0; i < rgstrAttrs.length; i++)
			addSelectValue(rgstrAttrs[i], null);
	}

	public void removeAllSelectValues ()
	{
		m_hashSelectValues.clear();
	}

	protected String prepareSelectValuesSnippet ()
	{
		int i = 0;
		StringBuffer sb = new StringBuffer(128);

		// Cleared first so that positions from a previous build never leak into this build's ORDER
		// BY.
		m_selectedAttributeAlias.clear();
		m_selectedAttributeFullName.clear();

		if (m_hashSelectValues != null && m_hashSelectValues.size() > 0)
		{
			Iterator iter = m_hashSelectValues.keySet().iterator();

			while (iter.hasNext())
			{
				if (i > 0)
					sb.append(", ");

				String strAlias = (String) iter.next();
				String strAttr = (String) m_hashSelectValues.get(strAlias);
				m_selectedAttributeAlias.add(strAlias);
				m_selectedAttributeFullName.add(strAttr);

				sb.append(strAttr);

				// AS is written only when alias and attribute differ: the pair ("d.object_name",
				// "object_name") yields d.object_name AS object_name, while ("subject", "subject")
				// yields just subject.
				if (!strAlias.equals(strAttr))
				{
					sb.append(SEPARATOR).append(SELECT_AS).append(SEPARATOR).append(strAlias);
				}
	        
				i++;
			}
		}
		else
			sb.append(SELECT_ALL_VALUES);
	
		return sb.toString();
	}

	public void setFromClause (String fromClause)
	{
		m_strFromClause = fromClause;
	}

	public String getFromClause ()
	{
		return m_strFromClause;
	}

	public void addWhereClause (String strOperator, Expression e)
	{
		// The operator stored with a clause joins it to the clause written before it, so
		// prepareWhereClauseSnippet leaves it out for the first clause written.
		m_vectWhereClauses.add(new Clause(e, strOperator));
	}

	public void addWhereClause (LogicalOperator op, Expression e)
	{
		addWhereClause(op.sqlValue(), e);
	} 

	public void addWhereClause (String strOperator, ExpressionSet e)
	{
		m_vectWhereClauses.add(new Clause(e, strOperator));
	}

	public void addWhereClause (LogicalOperator op, ExpressionSet e)
	{
		addWhereClause(op.sqlValue(), e);
	} 

	public int whereClauseCount ()
	{
		return m_vectWhereClauses.size();
	}

	/**
	 *  This function counts the number of expressions in the
	 *  for any given clause List. It does this by recursively
	 *  drilling down into the list looking for leaf expressions
	 *  (expressions that aren't ExpressionSets, and so are actual
	 *  atoms in the expression).
	 *
	 *  @param clauses the list of clauses from which to count expressions
	 *  @param count the current count of expressions to build on
	 *  @return the current count
	 */
	public static int expressionCount (List clauses, int count)
	{
		Iterator iter = clauses.iterator();
		// iterate over the clause list
		while (iter.hasNext())
		{
			// get the expression for this clause
			Clause clause = (Clause) iter.next();
			Expression expr = clause.getExpression();

			if (expr != null)
			{
				// if the expression is an expression set, recursively count its
				// parts, otherwise just increment the count
				if (expr instanceof ExpressionSet)
					count = expressionCount
					(((ExpressionSet) expr).getExpressionSet(), count);
				else
					count++;
			}
		}
	
		return count;
	}

	public void removeWhereClause (Expression e)
	{
		// Scans from the end and stops at the first match, so only the most recently added clause
		// whose expression isEqual to e is removed.
		for (int i = m_vectWhereClauses.size() - 1; i >= 0; i--)
		{
			if (((Clause) m_vectWhereClauses.get(i)).getExpression().isEqual(e))
			{
				m_vectWhereClauses.remove(i);
				break;
			}
		}
	}

	public void removeAllWhereClauses ()
	{
		m_vectWhereClauses.clear();
	}

	protected String prepareWhereClauseSnippet ()
	{
		Clause c = null;
		Expression expr = null;
		LogicalOperator op = null;
		StringBuffer sb = new StringBuffer(100);
		int clauseCount = 0;

		// When no leaf expression exists anywhere, including where-lists made only of empty
		// ExpressionSets, the snippet is empty and no WHERE keyword is written.
		if (expressionCount(m_vectWhereClauses, 0) > 0)
		{
			sb.append(SELECT_WHERE);

			for (int i = 0; i < m_vectWhereClauses.size(); i++)
			{
				c = (Clause) m_vectWhereClauses.get(i);
				expr = c.getExpression();
				op = c.getOperator();
				int numExprs = 1;

				// if this is an ExpressionSet, get the number of actual expressions
				// in the set
				if (expr instanceof ExpressionSet)
					numExprs = expressionCount(((ExpressionSet) expr).getExpressionSet(), 0);

				// An ExpressionSet with no leaves is skipped without changing clauseCount.
				if (numExprs > 0)
				{
					String exprString = expr.getExpression();

					if (exprString != null && exprString.length() > 0)
					{
						// clauseCount counts the clauses actually written, not list positions. If
						// clause 0 is skipped, clause 1 is written without its operator, so no
						// leading AND appears.
						if (clauseCount > 0)
							sb.append(SEPARATOR).append(op.sqlValue());

						sb.append(SEPARATOR).append(expr.getExpression());
						clauseCount++;
					}
				}
			}
		}
	
		return sb.toString();
	}

	public ArrayList getWhereClauses ()
	{
		// Returns the live list, so changes made by the caller alter later builds.
		return m_vectWhereClauses;
	}

	public void addGroupByAttribute (String attribute)
	{
		m_vectGroupByAttr.add(attribute);
	}

	public void removeAllGroupByAttributes ()
	{
		m_vectGroupByAttr.clear();
	}

	public void addHavingClause (Expression e, String strOperator)
	{
		m_vectHavingClauses.add(new Clause(e, strOperator));
	}

	public void removeAllHavingClauses ()
	{
		m_vectHavingClauses.clear();
	}

	public void addUnion (Query q)
	{
		m_vectUnions.add(q);
	}

	public void removeAllUnions ()
	{
		m_vectUnions.clear();
	}

	public void addOrderByAttribute (String strAttr, String strOrder)
	{
		m_vectOrderByAttr.add(new KeyValue(strAttr, strOrder));
	}

	public void removeAllOrderByAttributes ()
	{
		m_vectOrderByAttr.clear();
	}

	protected String prepareOrderBySnippet ()
	{
		StringBuffer sb = new StringBuffer(100);

		if (m_vectOrderByAttr.size() > 0)
		{
			sb.append(SELECT_ORDER_BY);
			sb.append(SEPARATOR);
	    
			KeyValue kv = null;

			for (int i = 0; i < m_vectOrderByAttr.size(); i++)
			{
				// Entries are separated by a comma with no space, for example ORDER BY 1,2 DESC.
				if (i > 0)
					sb.append(',');

				kv = (KeyValue) m_vectOrderByAttr.get(i);

				String attrName = kv.getKey();
				String attrOrder = kv.getValue();

				// find the attribute's position in the select clause (by alias,
				// then by full name) and order by that position
				int  pos = m_selectedAttributeAlias.indexOf(attrName);
				if(pos < 0)
					pos = m_selectedAttributeFullName.indexOf(attrName);
                // Example: with aliases [r_object_id, object_name] and an order-by on object_name,
                // pos is 1 and the text written is 2. An attribute missing from the select list,
                // or any attribute when the select list is *, is written by name.
                if (pos >= 0)
                {
                    sb.append("" + (pos + 1));
                }
				else
				{
               	  	// just append the attribute name as is
               	  	sb.append(attrName);
                }
               
				// add the sort order
				if (attrOrder != null && attrOrder.length() > 0)
					sb.append(SEPARATOR).append(attrOrder);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Clears where clauses, having clauses and unions only; select values, FROM, group-by and
	 * order-by attributes stay.
	 */
	public void removeAllClauses ()
	{
		removeAllWhereClauses();
		removeAllHavingClauses();
		removeAllUnions();
	}

	protected void prepareUnions (StringBuffer sb)
	{
		for (int i = 0; i < m_vectUnions.size(); i++)
		{
			Query q = (Query) m_vectUnions.get(i);
			// Each union member is rebuilt before its text is read, so its getStatement() never
			// returns a stale cache. Members build their own unions and ORDER BY the same way.
			q.prepare();
			sb.append(SEPARATOR).append(UNION).append(SEPARATOR).append(q.getStatement());
		}
	}

	public static void main (String[] args)
	{
		Query q = new Query();

		q.addSelectValue("r_object_id", "");
		q.addSelectValue("object_name", "");
		q.addSelectValue("subject", "");

		// Count mode means the printed statement holds count (*) and no ORDER BY, even though
		// select values and order-by attributes were added.
		q.setCountResults(true);

		LogicalOperator and = new LogicalOperator("AND");

		q.addWhereClause
				(
						and,
						new SimpleExpression
								(
										and,
										"object_name",
										new Predicate ( "sw" ),
										"d"
								)
				);

		q.setFromClause("dm_document");
		q.addOrderByAttribute("r_object_id", "");
		q.addOrderByAttribute("object_name", "");
		q.prepare();
		System.out.println(q.getStatement());
		System.out.println();
	} // end of main()

	/**
	 * Pairs an order-by attribute name with its sort direction, which may be empty to leave the
	 * direction out.
	 */
	private class KeyValue
			implements Serializable
	{
		private String m_strKey;
		private String m_strValue;
	
		public KeyValue (String strKey, String strValue)
		{
			m_strKey = strKey;
			m_strValue = strValue;
		}
	    
		public String getKey ()
		{
			return m_strKey;
		}
	    
		public String getValue ()
		{
			return m_strValue;
		}
	} // end of inner class KeyValue
}
