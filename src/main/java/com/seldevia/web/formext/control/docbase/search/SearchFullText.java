package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;

import java.util.Map;
import java.util.Set;

/**
 * Searchable control for the full text portion of the desktop search forms.
 */
public class SearchFullText extends SearchText {
	/**
	 * Set once a fixed-value or any-value bind succeeds, so only the first matching full-text
	 * expression is bound. The merge-all mode does not set it.
	 */
	private boolean m_fBound = false; // tracks whether the full text function has been bound

	public SearchFullText() {
		super();
	}

	/**
	 * Add the actual full text expression to the query builder
	 */
	public void buildQuery(IDfQueryBuilder queryBuilder, IDfExpressionSet expressions)
		throws DfException {

		// A disabled control adds nothing to the query.
		if (isEnabled() == true)
		{
			String strFullText = getValue();
	
			if (strFullText != null)
			{
				strFullText = strFullText.trim();
				if (strFullText.length() > 0)
					expressions.addFullTextExpression(strFullText);
			}
		}
	}

	/**
	 * Return the full-text string trimmed of all leading and trailing whitespace.
	 */
	public String getValue() {
		String strValue = super.getValue();
		
		if (strValue != null)
		{
			strValue = strValue.trim();
			// Whitespace-only input counts as no value. Callers therefore see either null or a
			// trimmed, non-empty string.
			if (strValue.length() == 0)
				strValue = null;
		}

		return strValue;
	}

	/**
	 * Bind this control to the specified full text expression when the bind type is 200
	 * and the full text string of the expression matches the control's value.
	 *
	 * This method returns true if the control was bound to the expression, and false otherwise.
	 */
	protected boolean bindExpressionToFixedValue(IDfQueryBuilder queryBuilder,
	                                             IDfFullTextExpression expression,
	                                             int xbindTypePartial, int xbindModeNone,
	                                             Set xboundExpression) throws Exception {
		boolean fBoundExpression = false;

		// Applies only in mode 200, when the control has a value and the expression is not already
		// bound to another control.
		if (m_fBound == false && xbindTypePartial == 200
		 && getValue() != null && !xboundExpression.contains(expression))
		{
			// The control has a fixed value specified and the numeric type of the passed
			// in expression is correct.
			String strControlValue = (String)getValue();
			String strExpValue = expression.getValue();
			if (strExpValue != null && strExpValue.equals(strControlValue))
			{
				// The passed in expression is a fixed full text value equal to this control's value.
				xboundExpression.add(expression);
				setValue(strExpValue);
				fBoundExpression = m_fBound = true;
			}
			else if (isVisible() == false && xbindModeNone != 600)
			{
				// A hidden control whose value does not match the expression cannot be bound.
				throw new WrapperRuntimeException(SearchControl.getString("MSG_BINDERR_HIDDEN_FULLTEXT", this));
			}
		}

		return fBoundExpression;
	}

	protected boolean bindExpressionToAnyValue(IDfQueryBuilder queryBuilder,
	                                           IDfFullTextExpression expression,
	                                           int xbindTypePartial, int xbindModeNone,
	                                           Set xboundExpression) throws Exception {
		boolean fBoundExpression = false;

		// Mode 400 takes the value of the first unbound full-text expression it meets.
		if (m_fBound == false && xbindTypePartial == 400
		 && !xboundExpression.contains(expression))
		{
			// No full text expression has been bound yet; take the value of this one.
			xboundExpression.add(expression);
			setValue(expression.getValue());
			fBoundExpression = m_fBound = true;
		}

		return fBoundExpression;
	}

	protected boolean bindAllExpressions(IDfQueryBuilder queryBuilder,
	                                     IDfFullTextExpression expression,
	                                     int xbindTypePartial, int xbindModeNone,
	                                     Set xboundExpression) throws Exception {
		boolean fBoundExpression = false;

		// Mode 500 joins the values of every unbound full-text expression with single spaces. For
		// example, "foo" then "bar" gives "foo bar".
		if (xbindTypePartial == 500
		 && !xboundExpression.contains(expression))
		{
			// Tie all full text expressions together.
			String strValue = (String)getValue();

			if (strValue == null) strValue = "";
			xboundExpression.add(expression);
			String strExpValue = expression.getValue();
			if (strExpValue != null && strExpValue.length() > 0)
			{
				// Append the expression's string value to whatever currently exists.
				if (strValue.length() > 0)
					strValue += ' ';
				strValue += strExpValue;
			}

			// Set the full text value to be the combination of all expressions.
			setValue(strValue);
			fBoundExpression = true;
		}

		return fBoundExpression;
	}

	/**
	 * Binds this control to the specified full text expression, setting the control's
	 * state to reflect the expression. Returns 500 if the expression was bound, 400 otherwise.
	 */
	public int bindExpression(IDfQueryBuilder queryBuilder, IDfExpressionSet exprset,
	                          ISearchControl controlToExclude,
	                          IDfExpression expression, int xbindTypePartial,
	                          int xbindModeNone, Set xboundExpression,
	                          Map newBoundVals) throws Exception {
		boolean fBoundExpression = false;
		// The return value is the bind type for the next pass. It is 500 after a bind and 400
		// otherwise.
		int nextBindTypePartial = 400;

		if (isEnabled() == false || !(expression instanceof IDfFullTextExpression))
		{
			// Ignore non-full text expressions.
			return nextBindTypePartial;
		}

		// Save the state of the control in case it must be reset because of a fixed
		// mismatched full-text value.
		String strOldValue = getValue();
		boolean fOldBound = m_fBound;

		// First check to see if this full text expression exactly matches the fixed (if present)
		// value of the control.

		// Bind to a fixed value
		if (bindExpressionToFixedValue(queryBuilder, (IDfFullTextExpression)expression,
			xbindTypePartial, xbindModeNone, xboundExpression))
		{
			nextBindTypePartial = 500;
			fBoundExpression = true;
		}
		// Bind to any value
		if (fBoundExpression == false
		 && bindExpressionToAnyValue(queryBuilder, (IDfFullTextExpression)expression,
			xbindTypePartial, xbindModeNone, xboundExpression))
		{
			nextBindTypePartial = 500;
			fBoundExpression = true;
		}
		// Bind to all functions
		if (fBoundExpression == false
		 && bindAllExpressions(queryBuilder, (IDfFullTextExpression)expression,
			xbindTypePartial, xbindModeNone, xboundExpression))
		{
    		nextBindTypePartial = 500;
			fBoundExpression = true;
		}

		// A failed attempt may have changed the value, so the saved state is restored.
		if (fBoundExpression == false)
		{
			// Not bound: restore the control's previous state.
			setValue(strOldValue);
			m_fBound = fOldBound;
		}

		return nextBindTypePartial;
	}
}
