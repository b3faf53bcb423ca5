/*
 * Search attribute that filters on a content-size attribute, defaulting to r_full_content_size,
 * through a drop-down of size ranges instead of a free operator choice. Each option value packs an
 * operation code and a byte size as "op/bytes". updateSearchCriteria turns the selected option
 * into the first input value, and getSearchOperation reads the code from it. bindExpression goes
 * the other way, picking the option nearest a bound query's value. The drop-down is created
 * lazily; clear and removeContainedControls drop it so that the next getSizeRangeDropDown builds
 * it again from the cached option set.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SearchSizeAttribute extends SearchAttribute
{
	public SearchSizeAttribute()
	{
	}

	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);

		if(getAttribute() == null)
			setAttribute("r_full_content_size");
		SearchDropDownList ddOperation = getSearchOperationDropDownList();
		// The operator list is hidden because the operation comes from the selected range, through
		// the getSearchOperation override.
		ddOperation.setVisible(false);
	}

	public SearchDropDownList getSizeRangeDropDown()
	{
		// The option set is built on first use from the searchsizeattributerange config element.
		// It falls back to the six default ranges when that element is absent or has no options.
		if(m_dropdownSizeRange == null)
		{
			m_dropdownSizeRange = (SearchDropDownList)createControl("sizerangeDD", SearchDropDownList.class);
			if(m_optionsRangeSet == null)
			{
				m_optionsRangeSet = buildCustomRangeSet();
				if(m_optionsRangeSet == null)
					m_optionsRangeSet = buildDefaultRangeSet();
			}
			m_dropdownSizeRange.setOptionsFromScrollableResultSet(m_optionsRangeSet);
			m_dropdownSizeRange.ensureValidValue();
			m_dropdownSizeRange.setToolTip(getString("MSG_SIZE_TIP"));
		}
		// Width is reapplied on every call, not only at creation, so the drop-down follows later
		// width changes.
		m_dropdownSizeRange.setWidth(getWidth());
		return m_dropdownSizeRange;
	}

	private SizeRangeResultSet buildDefaultRangeSet()
	{
		SizeRangeResultSet optionsSet = new SizeRangeResultSet();
		// The -1 entry means any size: updateSearchCriteria treats a negative byte size as no
		// criterion. Codes 4 and 3 are the ones parseOperatorName maps from LT and GT. Here a
		// megabyte is 1000 × 1024 = 1024000 bytes.
		optionsSet.addRange(4, -1L, getString("MSG_ANYSIZE"));
		optionsSet.addRange(4, 102400L, getString("MSG_LE_100KB"));
		optionsSet.addRange(4, 1024000L, getString("MSG_LE_1MB"));
		optionsSet.addRange(4, 10240000L, getString("MSG_LE_10MB"));
		optionsSet.addRange(3, 10240000L, getString("MSG_GE_10MB"));
		optionsSet.addRange(3, 102400000L, getString("MSG_GE_100MB"));
		return optionsSet;
	}

	private SizeRangeResultSet buildCustomRangeSet()
	{
		Object resultSet = null;
		IConfigElement element = lookupConfigElement("searchsizeattributerange");
		if(element != null)
		{
			resultSet = new SizeRangeResultSet();
			String rangeLabel = null;
			for(Iterator e = element.getChildElements("option"); e.hasNext();)
			{
				IConfigElement optionDefinition = (IConfigElement)e.next();
				int operator = parseOperatorName(optionDefinition);
				long size = parseSizeValue(optionDefinition);
				IConfigElement labelDefinition = optionDefinition.getChildElement("label");
				String nlsid = labelDefinition.getChildValue("nlsid");
				if(nlsid == null)
					rangeLabel = labelDefinition.getValue();
				else
					rangeLabel = getString(nlsid);
				((SizeRangeResultSet)resultSet).addRange(operator, size, rangeLabel);
			}

			// An element with no option children yields null, so the defaults are used.
			if(((SizeRangeResultSet)resultSet).getResultsCount() == 0)
				resultSet = null;
		}
		return (SizeRangeResultSet)resultSet;
	}

	private long parseSizeValue(IConfigElement optionDefinition)
	{
		// A non-numeric value leaves size at 1 before scaling. Example: value 5 with unit MB gives
		// 5 × 1024000 = 5120000 bytes, and with KB gives 5 × 1024 = 5120. Any other unit keeps the
		// number as bytes.
		long size = 1L;
		try
		{
			size = optionDefinition.getChildValueAsInteger("value");
		}
		catch(NumberFormatException e) { }
		String unit = optionDefinition.getChildValue("unit");
		if("MB".equals(unit))
			size *= 1024000L;
		else
		if("KB".equals(unit))
			size *= 1024L;
		return size;
	}

	private int parseOperatorName(IConfigElement optionDefinition)
	{
		String operatorName = optionDefinition.getChildValue("operator");
		// Any name other than GT, including a missing one, yields code 4.
		int operator = 4;
		if("LT".equals(operatorName))
			operator = 4;
		else
		if("GT".equals(operatorName))
			operator = 3;
		return operator;
	}

	public void clear()
	{
		Form form = getForm();
		// Nulling the field makes the next getSizeRangeDropDown create a fresh control.
		if(m_dropdownSizeRange != null)
		{
			m_dropdownSizeRange.setIsRemovable(true);
			form.remove(m_dropdownSizeRange);
			m_dropdownSizeRange = null;
		}
		super.clear();
	}

	public boolean updateSearchCriteria()
	{
		boolean rv = super.updateSearchCriteria();
		SearchDropDownList ddRange = getSizeRangeDropDown();
		// Example: option "4/102400" sets 102400 as the first input value, while "4/-1" gives a
		// negative size, so the input is cleared.
		long sizeInBytes = SizeRangeResultSet.getSearchByteSize(ddRange.getValue());
		if(sizeInBytes < 0L)
			setFirstInputValue(null);
		else
			setFirstInputValue(sizeInBytes);
		return rv;
	}

	public int getSearchOperation()
	{
		SearchDropDownList ddRange = getSizeRangeDropDown();
		return SizeRangeResultSet.getSearchOperation(ddRange.getValue());
	}

	protected int bindSearchOperation(IDfQueryBuilder qb, SearchBindingInfo bindingInfo, ISearchControl currentControl, int state, int phase, Set queryset, 
			Map resultToTypeMap)
	throws Exception
	{
		int iRC = 400;
		// The operation is taken from the query's first expression rather than from an operator
		// control. Below state 300 the call returns 400 and changes nothing.
		if(state >= 300)
		{
			SearchBindingInfo currentBindingInfo = bindingInfo;
			setSearchOperation(currentBindingInfo.getFirstExpr().getSearchOperationCode());
			iRC = 500;
		}
		return iRC;
	}

	public int bindExpression(IDfQueryBuilder qb, IDfExpressionSet exprSet, ISearchControl currentControl, IDfExpression newExpr, int state, int phase, Set queryset, Map resultToTypeMap)
	throws Exception
	{
		int iRC = 400;
		// Only the first expression that binds with a non-null input value is taken; after that,
		// calls return 400 without delegating.
		if(!m_fBound)
		{
			iRC = super.bindExpression(qb, exprSet, currentControl, newExpr, state, phase, queryset, resultToTypeMap);
			if(iRC == 500 && getFirstInputValue() != null)
			{
				m_fBound = true;
				queryset.add(newExpr);
				int matches4Operators[] = null;
			    matches4Operators = null;
			    // The super version is called because this class's override reads the drop-down,
			    // whose value is what this block sets. Codes 6 and 4 form one pair and 5 and 3
			    // another, so an option with either code of the pair can match.
			    int op = super.getSearchOperation();
			    if(op == 6 || op == 4)
			        matches4Operators = (new int[] {
			            6, 4
			        });
			    else
			    if(op == 5 || op == 3)
			        matches4Operators = (new int[] {
			            5, 3
			        });
			    
				if(matches4Operators != null)
				{
					SearchDropDownList ddRange = getSizeRangeDropDown();
				
					String bestValue = null;
					double diff = 1.7976931348623157E+308D;
					double value = Double.parseDouble(getFirstInputValue().toString());
					Option currentOption = null;
					String currentOptionVal = null;
					int currentOptionOp = -1;
					// Among options whose code is in the pair, the one whose byte size is closest
					// to the bound value wins, and ties keep the earlier option. Example: for
					// value 200000 under code 4, the candidates -1, 102400, 1024000 and 10240000
					// differ by 200001, 97600, 824000 and 10040000, so "4/102400" is chosen.
					for(Iterator optionIKey = ddRange.getOptions().iterator(); optionIKey.hasNext();)
					{
						currentOption = (Option)optionIKey.next();
						currentOptionVal = currentOption.getValue();
						currentOptionOp = SizeRangeResultSet.getSearchOperation(currentOptionVal);
						long valueInBytes = SizeRangeResultSet.getSearchByteSize(currentOptionVal);
						for(int opi = 0; opi < matches4Operators.length; opi++)
							if(currentOptionOp == matches4Operators[opi])
							{
								double newDiff = Math.abs(value - valueInBytes);
								if(newDiff < diff)
								{
									bestValue = currentOptionVal;
									diff = newDiff;
									break;
								}
							}

					}

					if(bestValue != null)
						ddRange.setValue(bestValue);
				}
			}
		}
		return iRC;
	}

	public void removeContainedControls()
	{
		// The cached option set is kept; only the control is released.
		releaseControl(m_dropdownSizeRange);
		m_dropdownSizeRange = null;
		super.removeContainedControls();
	}

	private SearchDropDownList m_dropdownSizeRange;
	private SizeRangeResultSet m_optionsRangeSet;
	private boolean m_fBound;
	private static final long KB_VALUE = 1024L;
	private static final long MB_VALUE = 1024000L;
	private static final String LT_PROP_VALUE = "LT";
	private static final String GT_PROP_VALUE = "GT";
	private static final String MB_PROP_VALUE = "MB";
	private static final String KB_PROP_VALUE = "KB";
	private static final String SIZE_RANGE_ELEMENT = "searchsizeattributerange";
	private static final String OPTION_ELEMENT = "option";
	private static final String LABEL_ELEMENT = "label";
	private static final String OPERATOR_ELEMENT = "operator";
	private static final String VALUE_ELEMENT = "value";
	private static final String UNIT_ELEMENT = "unit";
	private static final String NLSID_ELEMENT = "nlsid";
	private static final String DEFAULT_ATTRIBUTE = "r_full_content_size";
	private static final String SIZE_RANGE_DD_CONTROL_NAME = "sizerangeDD";

	{
		m_fBound = false;
	}
	
	/**
	 * Two-column result set (range, label_text) whose range column holds "op/bytes" strings built
	 * by addRange and split back by the two static parsers. Example: addRange(3, 10240000L, label)
	 * stores "3/10240000", which parses to operation 3 and 10240000 bytes.
	 */
	public static class SizeRangeResultSet extends TableResultSet
	{
		public void addRange(int operation, long value, String label)
		{
			// Range value is encoded as "<operation>/<byte size>".
			String rangeValue = Integer.toString(operation) + '/' + Long.toString(value);
			String instanceValue[] = {
				rangeValue, label
			};
			super.add(instanceValue);
		}

		public static int getSearchOperation(String range)
		{
			// A value without a slash makes substring throw.
			int operation = Integer.parseInt(range.substring(0, range.indexOf('/')));
			return operation;
		}

		public static long getSearchByteSize(String range)
		{
			long value = Long.parseLong(range.substring(range.indexOf('/') + 1));
			return value;
		}

		public SizeRangeResultSet()
		{
			super(	new String[] { "range", "label_text" });
		}
	}

}
