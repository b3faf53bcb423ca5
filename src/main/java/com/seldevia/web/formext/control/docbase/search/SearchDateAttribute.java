package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.IConfigElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Handles the way that the date/date range value inputs,
 * and the date radio buttons are handled. <BR>
 * <P>
 * Elements contained:<DL>
 * <DT> * Dateinput: DateInput
 * <DT> * Dateinput: DateInput
 * <DT> * Radio: Radio
 * <DT> * Radio: Radio
 * <DT> * Dropdown: SearchDropDownList
 * </DL>
 */
public class SearchDateAttribute extends SearchAttribute
{

	// create all variables used by the control
    private DateInput m_dateinputFrom;
    private DateInput m_dateinputTo;
    private Radio m_radioDateRange;
    private Radio m_radioBetween;
    private SearchDropDownList m_dropdownDateRange;

    /**
     * used to indicate whether this control has been bound to an expression
     * on its first binding (bindExpression() method).
     * after a bind, dont rebind anything, because the date range expression
     * might exceed two expressions, negative operations might be included,
     * so only the first bind is valid.
     */
    private boolean m_fBound = false;

    // static strings containing names of the controls
    private final static String DATERANGE_DD_CONTROL_NAME = "daterangeDD";
    private final static String DATERANGE_RADIO_CONTROL_NAME = "daterangeradio";
    private final static String DATEBETWEEN_RADIO_CONTROL_NAME = "datebetweenradio";
    private final static String FROMDATE_CONTROL_NAME = "fromDate";
    private final static String TODATE_CONTROL_NAME = "toDate";
    private final static String RADIOGROUP_SUFFIX = "_radiogroup";

    /**
     * This is called when the control is initialized.<BR>
     * Hides the search operation dropdown.
     *
     * @param arguments the init arguments
     */
    public void onInit(ArgumentList arguments)
    {

        // call base class first
        super.onInit(arguments);

        // for this control, the operations box will not be visible
        getSearchOperationDropDownList().setVisible(false);
    }

    /**
     * Returns the Dropdown List control containing the Date range options
     *
     * @return    com.seldevia.web.form.control.SearchDropDownList
     */
    protected SearchDropDownList getDateRangeDropDown()
    {

        if (m_dropdownDateRange == null)
            m_dropdownDateRange = (SearchDropDownList)this.createControl(DATERANGE_DD_CONTROL_NAME, SearchDropDownList.class);

        // The option list is rebuilt on every call, not only on creation, so the dropdown always
        // reflects the current "inthenextdate" setting. Each value has the form sign plus unit,
        // for example "-w" or "+m", or "0" for anytime.
        m_dropdownDateRange.setOptionsFromScrollableResultSet(new DateRangeResultSet(this.getShowFutureDateFromResource()));

        if (getHeight() != null)
            m_dropdownDateRange.setHeight(getHeight());

        if (getWidth() != null)
            m_dropdownDateRange.setWidth(getWidth());

        // The dropdown is enabled only while the date range radio is checked. Calling
        // getDateRangeRadio() here creates that radio on first use, and it starts checked.
        m_dropdownDateRange.setEnabled(this.isEnabled() && getDateRangeRadio().getValue());

        m_dropdownDateRange.setToolTip(this.getString("MSG_DATERANGE_TIP"));

        return (m_dropdownDateRange);
    }

    /**
     * Returns the group name of the radio buttons
     *
     * @return  java.lang.String
     */
    protected String getRadioGroup()
    {
        return this.getName() + RADIOGROUP_SUFFIX;
    }

    /**
     * Returns <code>radio</code> button of daterange radio
     *
     * @return    com.seldevia.web.form.control.Radio
     */
    protected Radio getDateRangeRadio()
    {

        if (m_radioDateRange == null)
        {
            m_radioDateRange = (Radio)this.createControl(DATERANGE_RADIO_CONTROL_NAME, Radio.class);

            // set the group of this radio button
            m_radioDateRange.setGroup(getRadioGroup());

            // set the event handler and check this radio by default,
            // so the search is a daterange search
            m_radioDateRange.setEventHandler("onclick", "onClickDateRadio", this);
            // The date range radio starts checked only when it is first created. Later calls leave
            // the user's choice alone, and bindRadioButtons() can still override it.
            m_radioDateRange.setValue(true);
        }

        m_radioDateRange.setEnabled(this.isEnabled());

        m_radioDateRange.setToolTip(this.getString("MSG_DATE_RANGE"));

        return (m_radioDateRange);
    }

    /**
     * returns the second radio button for "between" option
     *
     * @return  com.seldevia.web.form.control.Radio
     */
    protected Radio getBetweenRadio()
    {

        if (m_radioBetween == null)
        {
            m_radioBetween = (Radio)this.createControl(DATEBETWEEN_RADIO_CONTROL_NAME, Radio.class);

            // set the group of this radio button
            m_radioBetween.setGroup(getRadioGroup());

            // we set the event handler
            m_radioBetween.setEventHandler("onclick", "onClickDateRadio", this);
        }

        //now handle rendering
        m_radioBetween.setEnabled(this.isEnabled());
        // The between radio takes no state of its own. Its value is recomputed on every call as
        // the opposite of the date range radio, so the two always stay exclusive.
        m_radioBetween.setValue(!getDateRangeRadio().getValue());

        m_radioBetween.setToolTip(this.getString("MSG_DATE_BETWEEN"));

        return (m_radioBetween);
    }

    /**
     * Returns an instance of {@link DateInput}.
     *
     * @return    com.seldevia.web.form.control.DateInput
     */
    protected DateInput getFromDate()
    {

        if (m_dateinputFrom == null)
            m_dateinputFrom = (DateInput)this.createControl(FROMDATE_CONTROL_NAME, DateInput.class);

        if (getWidth() != null)
            m_dateinputFrom.setWidth(getWidth());

        // The from date input is enabled only in between mode. getBetweenRadio() also re-syncs the
        // between radio's value as a side effect.
        m_dateinputFrom.setEnabled(this.isEnabled() && getBetweenRadio().getValue());

        m_dateinputFrom.setToolTip(this.getString("MSG_FROM_DATE"));

        return (m_dateinputFrom);
    }

    /**
     * Returns an instance of {@link DateInput}.
     *
     * @return    com.seldevia.web.form.control.DateInput
     */
    protected DateInput getToDate()
    {

        if (m_dateinputTo == null)
            m_dateinputTo = (DateInput)this.createControl(TODATE_CONTROL_NAME, DateInput.class);

        if (getWidth() != null)
            m_dateinputTo.setWidth(getWidth());

        // This follows the same rule as the from date. The to date input is editable only when the
        // between radio is checked.
        m_dateinputTo.setEnabled(this.isEnabled() && getBetweenRadio().getValue());

        m_dateinputTo.setToolTip(this.getString("MSG_TO_DATE"));

        return (m_dateinputTo);
    }

    /**
     * Reads the "inthenextdate" config value for this attribute. If it is true it means that the future range options have
     * to be added, otherwise it only has the past range options.
     *
     * @return    boolean
     */
    protected boolean getShowFutureDateFromResource()
    {

    	boolean fResult = false;
        String attributeName = getAttribute();
        IConfigElement config = lookupConfigElement("inthenextdate." + attributeName);

        if (config != null)
        {
            String futureString = config.getValue();

            // Only a case-insensitive "true" turns on the future options. A missing element, a
            // null value or any other text leaves only the past options.
            if ((futureString != null) && (futureString.equalsIgnoreCase("true")))
                fResult = true;
        }

        return fResult;
    }

    /**
     * This is called when the user clicks on a date radio button (daterange or between). This handler
     * sets the input focus on the clicked radio button.
     *
     * @param r the Radio which was clicked
     * @param lst the event arguments
     */
    public void onClickDateRadio(Radio r, ArgumentList lst)
    {

        // we assume that this radio button is checked. by just focusing it, this is done
        // automatically
        r.setFocus();
    }

    /**
     * Returns the current operation of this control
     * defaults to operation 13 ("in the next") if none is set
     *
     * @return    int
     */
    public int getSearchOperation()
    {

    	// note that the operation is always in the next days/weeks
    	// it cannot be "on" or "not on" etc.
        int operation = super.getSearchOperation();

        // if no operation set (0), just set it to anything ("in the next")
        // this is necessary for calling validate later
        if (operation == 0)
            operation = 13;

        return operation;
    }

    /**
     * Updates the {@link ISearchControl}
     *
     * @return    boolean
     */
    public boolean updateSearchCriteria()
    {

        // first update the operation group first,  so we know the results
        //
        boolean fSuccess = super.updateSearchCriteria();

        // In date range mode both inputs are cleared to null. Stale between dates are then never
        // carried into the criteria.
        if (getBetweenRadio().getValue() == true)
        {

            // when between option is set,set the from and to dates, otherwise they are null
            setFirstInputValue(getFromDate().toDate());
            setSecondInputValue(getToDate().toDate());
        }
        else
        {
            setFirstInputValue(null);
            setSecondInputValue(null);
        }
        return fSuccess;
    }

    /**
     * Parses the unit from the relative date, i.e. for -1y,
     * it's 'y' for year, or +5d, 'd' for days.
     *
     * @param relativeDate the string which has the relative date
     * @return the unit as a Calendar field
     */
    private int parseRelativeUnit(String relativeDate)
    {

        int val;

        // Only the last character is read. Any character other than d, w or m, including the "0"
        // anytime value, falls to YEAR. An empty string would throw here.
        switch (relativeDate.charAt(relativeDate.length() - 1))
        {
        case 'd':
            val = Calendar.DATE;
            break;

        case 'w':
            val = Calendar.WEEK_OF_MONTH;
            break;

        case 'm':
            val = Calendar.MONTH;
            break;

        default:
            val = Calendar.YEAR;
        }

        return (val);
    }

    /**
     * Converts the int value representing the unit into a char (y,m,d or w).
     * This is the opposite of {@link #parseRelativeUnit(String)}
     *
     * @param nUnit the unit as a Calendar field
     * @return the unit character
     */
    private char getRelativeUnit(int nUnit)
    {

        char val;

        switch (nUnit)
        {
        case Calendar.DATE:
            val = 'd';
            break;

        case Calendar.WEEK_OF_MONTH:
            val = 'w';
            break;

        case Calendar.MONTH:
            val = 'm';
            break;

        default:
            val = 'y';
            break;
        }

        return (val);
    }

    /**
     * Parses the relative time from the relative date, i.e. for -1d, it will be -1.
     * for 'at the beginning (anytime)', this will be 0,
     * and for +1d, it will be 1.
     *
     * @param relativeDate the string which has the relative date
     * @return The relative date, i.e. -1,0, or 1 (for -1d,0d, +1d)
     */
    private int parseRelativeTime(String relativeDate)
    {

        int val = 1;

        // Only the sign is read, never a magnitude. "-d" gives -1, "0" gives 0, and "+y" or any
        // other first character gives 1. An empty string would throw.
        if (relativeDate.charAt(0) == '-')
            val = -1;
        else if (relativeDate.charAt(0)=='0')
            val = 0;

        return (val);
    }

    private String getStringAmount(int nAmount)
    {
        // This is the inverse of parseRelativeTime(), and it keeps only the sign. An amount of -3
        // gives "-" and 3 gives "+", so after binding, -3 days matches the same option as -1 day
        // ("-d").
        String val = "-";

        if (nAmount > 0)
            val = "+";
        else if (nAmount==0)
            val = "0";
        return val;
    }

    /**
     * Clears the contents of this control
     */
    public void clear()
    {

        Form f = getForm();

        if (m_dateinputFrom != null)
        {
            // Each child is marked removable before Form.remove() and then dropped. The next
            // getter call then creates a fresh control with default values.
            m_dateinputFrom.setIsRemovable(true);
            f.remove(m_dateinputFrom);
            m_dateinputFrom = null;
        }

        if (m_dateinputTo != null)
        {
            m_dateinputTo.setIsRemovable(true);
            f.remove(m_dateinputTo);
            m_dateinputTo = null;
        }

        if (m_radioDateRange != null)
        {
            m_radioDateRange.setIsRemovable(true);
            f.remove(m_radioDateRange);
            m_radioDateRange = null;
        }

        if (m_radioBetween != null)
        {
            m_radioBetween.setIsRemovable(true);
            f.remove(m_radioBetween);
            m_radioBetween = null;
        }

        if (m_dropdownDateRange != null)
        {
            m_dropdownDateRange.setIsRemovable(true);
            f.remove(m_dropdownDateRange);
            m_dropdownDateRange = null;
        }

        m_fBound = false;

        // Children are cleared before the base class clear runs.
        super.clear();
    }

    /**
     * Generates a date range query. If the date range radio is selected,
     * this constructs the RELATIVE DATE expressions from the daterange dropdown item,
     * otherwise the base class builds the "between" query.
     * <p>
     * sample for "previous day":
     * <PRE>
     * attribute &gt;= NOW - 1d
     * AND
     * attribute &lt;= NOW
     * </PRE>
     *
     * @param builder the query builder
     * @param newSet the expression set to add the expressions to
     * @throws DfException
     */
    protected void buildDateRangeQuery(IDfQueryBuilder builder, IDfExpressionSet newSet) throws DfException
    {

        IDfExpressionSet setDateRange;

        // if the date range radio button was selected, construct a query
        // from the dropdown value, otherwise do the "between" query
        if ((getDateRangeRadio().getValue() == true))
        {

        	// save the repetition of the call
        	String attributeName = this.getAttribute();
        	RepositorySearch search = this.getRepositorySearch();
            boolean fRepeats = search.getSearchMetadataMgr().getTypeAssistant(search.getObjectType())
                    .isAttributeRepeated(attributeName);

                // parse the daterange combobox selection,
                // which is in the form +d,0,-w,etc
                String sDate = getDateRangeDropDown().getValue();
                int nTime = parseRelativeTime(sDate);
                int nUnit = parseRelativeUnit(sDate);

                // the date range operations (operation codes 5 and 6)
                // default is a past range: "op 5 with NOW - n AND op 6 with NOW"
                int curop = 5;
                int nextop = 6;

                // "Anytime" adds no expression at all, so the attribute places no constraint on
                // the query.
                if (nTime != 0) // not 'anytime'
                {

                    // a future date range: swap the operators
                    if (nTime > 0)
                    {
                        curop = 6;
                        nextop = 5;
                    }

                    // Both limits go into one nested set at index 0. Example "-w": nTime -1, unit
                    // WEEK_OF_MONTH, op 5 with -1 and op 6 with 0. Example "+m": op 6 with +1 and
                    // op 5 with 0.
                    setDateRange = newSet.addExpressionSet(0);
                    setDateRange.addRelativeDateExpression(attributeName, curop, fRepeats, nTime, nUnit);
                    // The second limit is always NOW (relative time 0).
                    // getNotNowRelativeLimitExpression() relies on this when it picks the non-NOW
                    // limit back out.
                    setDateRange.addRelativeDateExpression(attributeName, nextop, fRepeats, 0, nUnit);
                }

                // else, no date ranges are used, just return (no date)
        }
        else // if no daterange option is set, do the query with only the "between" query
            super.buildDateRangeQuery(builder, newSet);
    }

    /**
     * This is a very complex method doing more or less the reverse of
     * {@link #buildDateRangeQuery}.
     * We get an expression, and determine whether it matches a previously
     * constructed relative date range or a "between" query, so that we can correctly
     * set up the control values for this control and its children.
     * The relative date range is checked first, then the base class binding
     * for the "between" part.
     *
     * @param builder the query builder
     * @param builderSet the query builder expression set
     * @param control the ISearchControl
     * @param expression the expression which needs to be analyzed
     * @param scope the scope to use
     * @param boundControls passed on to the base class
     * @param usedExpressions the expressions that were used
     * @param params passed on to the base class
     * @return the return status (400 if not bound, 500 if bound)
     * @throws Exception
     */
    public int bindExpression(IDfQueryBuilder builder, IDfExpressionSet builderSet, ISearchControl control,
    		IDfExpression expression, int scope, int boundControls, Set usedExpressions, Map params) throws Exception
    {

    	// 400: cannot bind
    	int nStatus = 400;

    	// DO NOT BIND AGAIN IF ALREADY BOUND
    	// read the reasoning at the declaration of m_fBound.
    	if (m_fBound == false)
    	{
    		// Candidate expressions are collected in a scratch set. They are merged into
    		// usedExpressions only when binding succeeds, so a failed attempt marks nothing as
    		// used.
    		Set tmpUsedExpressions = new HashSet();
    		IDfRelativeDateExpression relDateExpr = getBindableRelativeExpression(expression, tmpUsedExpressions);
    		if (relDateExpr != null)
    		{
    			int iAmount = relDateExpr.getRelativeTime();
    			int iUnit = relDateExpr.getTimeUnit();
    			String sAmount = getStringAmount(iAmount);
    			char cUnit = getRelativeUnit(iUnit);
    			// This rebuilds the dropdown value, for example amount -1 with DATE gives "-d". It
    			// can only match an option listed by DateRangeResultSet.
    			String sRelativeDate = sAmount + cUnit;
    			String cxAttrName = relDateExpr.getAttrName();
    			// now check
    			SearchDropDownList dd = this.getAttributeDropDownList();
    			// The attribute must be one of the attribute dropdown options. Otherwise 400 is
    			// returned and m_fBound stays false, so a later expression can still bind.
    			if (dd.containsOption(cxAttrName))
    			{
    				dd.setValue(cxAttrName);
    				SearchDropDownList dr = this.getDateRangeDropDown();
    				if (dr.containsOption(sRelativeDate))
    					dr.setValue(sRelativeDate);
    				else
    				{
    					// if not bindable, resume original selection
    					dd.setValue(dd.getDefaultValue());
    					// Returning early here leaves m_fBound false and usedExpressions
    					// unchanged. The attribute dropdown has already been set back to its
    					// default.
    					return 400;
    				}
    			}
    			else
    				return 400;

    			// Binding a relative range checks the date range radio and unchecks the between
    			// radio.
    			bindRadioButtons(true);
    			usedExpressions.addAll(tmpUsedExpressions);
    			m_fBound = true;
    			// 500: bound
    			nStatus = 500;
    		}
    		else
    		{
    			// The base class handles between-style expressions and fills the first and second
    			// input values used below.
    			nStatus = super.bindExpression(builder, builderSet, control, expression, scope, boundControls, usedExpressions, params) ;

    			// on success, set the between controls too
    			if (nStatus == 500)
    			{
    				Object oFrom = getFirstInputValue();
    				Object oTo   = getSecondInputValue();

    				if (oFrom != null)
    				{
    					// The value is read back through its toString() and parsed with the locale
    					// format. A ParseException is passed on to the caller, which is why the
    					// method declares Exception.
    					String sDate = oFrom.toString();
    					DateFormat df = getDateFormatObject();
    					Date varDate = df.parse(sDate);

    					// operation 6 with a single value is an upper bound only
    					if (getSearchOperation() == 6 && oTo == null)
    						getToDate().setValue(varDate);
    					else
    						getFromDate().setValue(varDate);
    				}

    				if (oTo != null)
    				{
    					DateFormat df = getDateFormatObject();
    					Date varDate = df.parse(oTo.toString());
    					getToDate().setValue(varDate);
    				}

    				bindRadioButtons(false);
    				// After any successful bind, later calls return 400 without looking at the
    				// expression.
    				m_fBound = true;
    			}
    		}
    	}
    	return nStatus;
    }

    private DateFormat getDateFormatObject()
    {
    	Locale currentLocale = LocaleService.getLocale();
    	String dateFormat = this.getDateFormat();
    	// A new formatter is built on each call, using the current locale, the control's date
    	// format pattern and the LocaleService time zone. Parsing then matches the format the
    	// inputs use.
    	SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,currentLocale);
    	formatter.setTimeZone(LocaleService.getTimeZone());
    	return formatter;
    }

    private IDfRelativeDateExpression getBindableRelativeExpression(IDfExpression q, Set usedExpressions) {
        IDfRelativeDateExpression yara = null;
        // The outer expression is recorded even when nothing binds. The caller discards this set
        // on failure.
        usedExpressions.add(q);

        int type = q.getExpressionType();

        // 6: relative date expression
        if (type == 6) {
            yara = (IDfRelativeDateExpression) q;
            return yara;
        }

        // 1: expression set
        if (type == 1) {
            IDfExpressionSet yaset = (IDfExpressionSet) q;
            // Only a set of exactly two expressions can match the pair written by
            // buildDateRangeQuery(). Any other count returns null.
            if (yaset.getExpressionCount() == 2) {
                IDfEnumeration yarator = yaset.getExpressions();

                IDfExpression yq1 = (IDfExpression) yarator.nextElement();
                IDfExpression yq2 = (IDfExpression) yarator.nextElement();

                usedExpressions.add(yq1);
                usedExpressions.add(yq2);

                int type1 = yq1.getExpressionType();
                int type2 = yq2.getExpressionType();

                if (type1 == 6 && type2 == 6) {

                	// reltime operand for binder substitution attempt
                	IDfRelativeDateExpression reltimeq1 = (IDfRelativeDateExpression) yq1;
                	int op1 = reltimeq1.getSearchOperationCode();

                	IDfRelativeDateExpression reltimeq2 = (IDfRelativeDateExpression) yq2;
                	int op2 = reltimeq2.getSearchOperationCode();

                	// the pair of operations 5 and 6 built by buildDateRangeQuery()
                	if (op1 == 5 && op2 == 6) {
                		yara = getNotNowRelativeLimitExpression(reltimeq1, reltimeq2);
                	} else if (op1 == 6 && op2 == 5) {
                		yara = getNotNowRelativeLimitExpression(reltimeq2, reltimeq1);
                	}
                }
            }
        }
        return yara;
    }

    private IDfRelativeDateExpression getNotNowRelativeLimitExpression(IDfRelativeDateExpression yq1, IDfRelativeDateExpression yq2) {
    	IDfRelativeDateExpression yara = null;
    	int yiTime1 = yq1.getRelativeTime();
    	int yiTime2 = yq2.getRelativeTime();

    	// one limit has to be NOW (relative time 0), return the other one
    	if (yiTime1 == 0 && yiTime2 > 0) {
    		yara = yq2;
    	} else if (yiTime1 < 0 && yiTime2 == 0) {
    		yara = yq1;
    	}

    	return yara;
    }

    /**
     * Used by bindExpression() to determine which radio buttons to check when binding
     *
     * @param val true to check the daterange radio, false to check the between radio
     */
    private void bindRadioButtons(boolean val)
    {
    	Radio radioDate = this.getDateRangeRadio();
    	Radio radioBtween = this.getBetweenRadio();

    	// getBetweenRadio() already derives its value from the date range radio. Setting it here
    	// keeps both radios consistent before the next render.
    	radioDate.setValue(val);
    	radioBtween.setValue(!val);
    }

    /**
     * Release the contained controls from the page.<BR>
     * This function does not do the actual removal.
     * We could not rely on it since the release methods of
     * the base classes do it (Control.isRemovable)
     * and we do not know the order which the base classes
     * are called.
     */
    public void removeContainedControls()
    {

        // Each field is nulled after release so the getters do not hand back a released control.
        // The base class still does the actual removal.
        releaseControl(m_dateinputFrom);
        m_dateinputFrom = null;
        releaseControl(m_dateinputTo);
        m_dateinputTo = null;
        releaseControl(m_radioDateRange);
        m_radioDateRange = null;
        releaseControl(m_radioBetween);
        m_radioBetween = null;
        releaseControl(m_dropdownDateRange);
        m_dropdownDateRange = null;

        super.removeContainedControls();
    }

    /**
     * Implements the daterange resultset, which only lists the options
     * for the dropdown. it's only 2 columns, one for the actual value,
     * one for the label.
     * It's better not to implement the ScrollableResultSet through an
     * abstract class (this is a strong contract), but through a tablescrollableresultset
     */
    protected class DateRangeResultSet extends TableResultSet
    {

        /**
         * Constructs the resultset with appropriate values
         */
        public DateRangeResultSet(boolean fFuture)
        {

            // The column order must stay value first, then label. Values must keep the sign plus
            // unit form that parseRelativeTime() and parseRelativeUnit() read.
            super(new String[] { "range", "label_text" });

            // "0" must stay first. Its leading '0' is what parseRelativeTime() treats as anytime.
            add(new String[] { "0", SearchControl.getString("MSG_ANYTIME", SearchDateAttribute.this)});
            add(new String[] { "-d",  SearchControl.getString("MSG_PREVIOUS_DAY", SearchDateAttribute.this)});
            add(new String[] { "-w",  SearchControl.getString("MSG_PREVIOUS_WEEK", SearchDateAttribute.this)});
            add(new String[] { "-m",  SearchControl.getString("MSG_PREVIOUS_MONTH", SearchDateAttribute.this)});
            add(new String[] { "-y",  SearchControl.getString("MSG_PREVIOUS_YEAR", SearchDateAttribute.this)});

            // add the future options if required
            if (fFuture)
            {
                // The future options appear only when "inthenextdate" is true. Without them, a
                // future range cannot bind, and bindExpression() returns 400.
                add(new String[] { "+d", SearchControl.getString("MSG_NEXT_DAY", SearchDateAttribute.this)});
                add(new String[] { "+w", SearchControl.getString("MSG_NEXT_WEEK", SearchDateAttribute.this)});
                add(new String[] { "+m", SearchControl.getString("MSG_NEXT_MONTH", SearchDateAttribute.this)});
                add(new String[] { "+y", SearchControl.getString("MSG_NEXT_YEAR", SearchDateAttribute.this)});
            }
        }
    }
}
