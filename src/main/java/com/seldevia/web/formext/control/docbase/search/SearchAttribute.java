package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.IConfigElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * SearchAttribute is the container control for one property in search page.
 *
 */
public class SearchAttribute extends SearchControl implements IValidator
{
	// HTML to allow label string for attribute selection user interface,
	// otherwise, the default attribute label will be used.
	private String m_strAttribute = null;
	/**
	 * Label cache. getLabel fills it from the type assistant when it is null, and setLabel
	 * overrides it.
	 */
	private String m_strAttributeUIName = null;

	/**
	 * Child drop-downs are created on first use by their getters and set back to null by
	 * removeContainedControls, so the next getter call rebuilds them.
	 */
	private SearchDropDownList m_ddlistAttributes = null;
	private SearchDropDownList m_ddlistOperation = null;

	/**
	 * Transient value tags, built by getFirstValueTag and getSecondValueTag. The second tag exists
	 * only while the operation is 13, the two-value range case.
	 */
	private transient ISearchAttributeValueTag m_valueFirstCtrlTag;
	private transient ISearchAttributeValueTag m_valueSecondCtrlTag;

	/**
	 * Snapshot taken at the end of updateSearchCriteria. A null type means there is no snapshot
	 * yet, which makes hasChanged report a change; bindExpression clears the snapshot to force its
	 * bind steps to rebuild the tags.
	 */
	protected String m_strPrevType = null;
	protected String m_strPrevAttribute = null;

	/**
	 * 0 here matches what getSearchOperation returns when nothing is selected.
	 */
	protected int m_nPrevSearchOperation = 0;
	protected int m_nPrevAttributeType = IDfType.DF_UNDEFINED;

	/**
	 * Last values read from the value tags. recreateValueTag writes them into a freshly built tag,
	 * so a value survives when its tag is rebuilt.
	 */
	private Object m_objFirstValue = null;
	private Object m_objSecondValue = null;

	/**
	 * The and/or drop-down and the match-case checkbox are created lazily, like the other
	 * children.
	 */
	private SearchDropDownList m_ddAndOr = null;
	private Checkbox m_checkboxMatchCase = null;

	/**
	 * Decides only whether the match-case checkbox is visible; whether it is enabled is computed
	 * separately on every call to getMatchCaseCheckbox.
	 */
	private boolean m_isCaseVisible = false;

	private String m_logicalOperatorPos = null;

	/**
	 * The remove link and an optional delegate for removal. m_isRemoved is set by onExit and
	 * suppresses the link from then on; m_fRemovable mirrors setIsRemovable.
	 */
	private Link m_rmControl;
	private Control m_controlRemoveHandler = null;
	private String m_strMethodRemoveHandler = null;
	private boolean m_isRemoved = false;
	private boolean m_fRemovable = false;

	/**
	 * Public, non-final defaults copied into m_strSize and m_strWidth when each instance is
	 * constructed. The width is also pushed onto both drop-downs.
	 */
	public static String DEFAULT_FIELD_WIDTH = "260";
	public static String DEFAULT_FIELD_SIZE = "40";
	private String m_strSize = DEFAULT_FIELD_SIZE;
	private String m_strWidth = DEFAULT_FIELD_WIDTH;
	private String m_strValueWidth = null;
	private String m_strHeight = null;

	/**
	 * Caches whose "not computed" markers are null and DF_UNDEFINED. m_bCachedHasVA is a tri-state
	 * Boolean so that a computed FALSE can be told apart from a value that was never computed.
	 */
	private Boolean m_bCachedHasVA = null;
	private int m_nCachedAttributeDataType = IDfType.DF_UNDEFINED;
	/*
	 * This keeps a cached value for not having to recompute the tag class every time 'getValueTagClass()' is called. This
	 * value needs to be cleared when the attribute or search op type changes.
	 */
	private Class m_cachedValueTagClass = null;
	/**
	 * Both caches are nulled and refilled on every updateSearchCriteria.
	 */
	private SearchAttribute[] m_cachedSiblingSearchAttribute = null;
	private ISearchControl m_cachedParentLogicalBlockControl = null;

	/**
	 * The flag indicates if the attribute control is boud.
	 */
	private boolean m_fBound = false;
	/**
	 * Pattern used by toExpressionValue to format Date values and set on every date expression.
	 * bindSearchValue replaces it with the bound expression's own format.
	 */
	private String m_strDateFormat = IDfExpression.DATE_FORMAT_DEFAULT;

	/**
	 * Local names of the children. createControl prefixes each with this control's name and '_',
	 * so a row named attr1 gets attr1_ctrlAttrDD, which keeps the names of different rows apart
	 * within the form.
	 */
	private static final String REMOVE_LINK_CONTROL_NAME = "ctrlRemoveLnK";
	private static final String MATCHCASE_CB_CONTROL_NAME = "ctrlCaseCB";
	private static final String ANDOR_DD_CONTROL_NAME = "ctrlAndOrDD";
	private static final String ATTRIBUTE_DD_CONTROL_NAME = "ctrlAttrDD";
	private static final String OPERATION_DD_CONTROL_NAME = "ctrlOperationDD";
	private static final String FIRST_VALUE_CONTROL_NAME = "ctrlFirstV";
	private static final String SECOND_VALUE_CONTROL_NAME = "ctrlSecondV";
	private static final String DEF_MATCHCASE_ELEMENT_KEY = "defaultmatchcase";

	/**
	 * Initial value of the attribute drop-down. Because that drop-down starts hidden, getAttribute
	 * ignores this value until the drop-down is made visible.
	 */
	private static final String DEFAULT_ATTRIBUTE_VALUE = "object_name";

	private static final String MSG_AND_NLS_ID = "MSG_AND";
	private static final String MSG_OR_NLS_ID = "MSG_OR";
	private static final String MSG_MATCH_CASE_NLS_ID = "MSG_MATCH_CASE";
	private static final String MSG_REMOVE_PROPERTY_STR_NLS_ID = "MSG_REMOVE_PROPERTY";
	private static final String MSG_REMOVE_PROPERTY_TOOLTIP_NLS_ID = "MSG_REMOVE_PROPERTY_TOOLTIP";

	private static final String STRING_TRUE = "true";
	private static final String STRING_FALSE = "false";
	private static final String STRING_AND = "and";
	private static final String STRING_OR = "or";

	public SearchAttribute()
	{
		super();
	}

	/**
	 * Gets the attribute value selected by the user. If the attribute list control is visible, the current selection will
	 * be returned. Otherwise the default value specified in <CODE>setAttribute</CODE> is returned.
	 *
	 * @return
	 */
	public String getAttribute()
	{
		// A visible drop-down wins, and its validated value is also stored in m_strAttribute. A
		// hidden drop-down means the value last given to setAttribute is returned.
		SearchDropDownList dd = getAttributeDropDownList();
		if (dd.isVisible())
			m_strAttribute = dd.ensureValidValue();
		return m_strAttribute;
	}

	protected int getAttributeType()
	{
		// The result is cached. It stays DF_UNDEFINED when there is no attribute or the assistant
		// does not know it, so the metadata lookup then repeats on each call. A DfException is
		// rethrown unchecked.
		if (m_nCachedAttributeDataType == IDfType.DF_UNDEFINED)
		{
			try
			{
				String attribute = getAttribute();
				if (attribute != null)
				{
					RepositorySearch repositorysearch = getRepositorySearch();
					IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
					IDfSearchTypeAssistant assistant = manager.getTypeAssistant(repositorysearch.getObjectType());
					if (assistant != null && assistant.hasAttribute(attribute))
						m_nCachedAttributeDataType = assistant.getAttrDataType(attribute);

				}
			}
			catch (DfException dfexception)
			{
				throw new WrapperRuntimeException(dfexception);
			}
		}
		return m_nCachedAttributeDataType;
	}

	/**
	 * Sets the string value of the selected attribute.
	 *
	 * @param strAttribute
	 *            the attribute value.
	 */
	public void setAttribute(String strAttribute)
	{
		// Writes both the field and the drop-down so getAttribute agrees whichever way the
		// drop-down is shown. Caches are not touched here; updateSearchCriteria invalidates them.
		m_strAttribute = strAttribute;
		getAttributeDropDownList().setValue(strAttribute);
	}

	public String getLabel()
	{
		// Fetched at most once. After that, whether it was set here or through setLabel, the
		// stored label is returned as is.
		if (m_strAttributeUIName == null)
		{
			try
			{
				String attributeName = getAttribute();
				if (attributeName != null)
				{
					RepositorySearch repositorysearch = getRepositorySearch();
					m_strAttributeUIName = (repositorysearch.getSearchMetadataMgr().getTypeAssistant(repositorysearch.getObjectType())).getAttributeLabel(attributeName);
				}
			}
			catch (DfException dfexception)
			{
				throw new WrapperRuntimeException(dfexception);
			}
		}
		return m_strAttributeUIName;
	}

	public void setLabel(String strLabel)
	{
		m_strAttributeUIName = strLabel;
	}

	public void setSize(String strSize)
	{
		m_strSize = strSize;
	}

	public String getSize()
	{
		return m_strSize;
	}

	public void setWidth(String strWidth)
	{
		m_strWidth = strWidth;
	}

	public String getWidth()
	{
		return m_strWidth;
	}

	public void setValueWidth(String strWidth)
	{
		m_strValueWidth = strWidth;
	}

	public String getValueWidth()
	{
		// With no explicit value width, the current general width is copied in and kept from then
		// on.
		if (m_strValueWidth == null)
			m_strValueWidth = getWidth();
		return m_strValueWidth;
	}

	public String getHeight()
	{
		return m_strHeight;
	}

	public void setHeight(String strHeight)
	{
		m_strHeight = strHeight;
	}

	public void setCaseVisible(boolean caseVisible)
	{
		m_isCaseVisible = caseVisible;
	}

	public boolean isCaseVisible()
	{
		return m_isCaseVisible;
	}

	public void setLogicalOperatorPos(String logicalOplocation)
	{
		m_logicalOperatorPos = logicalOplocation;
	}

	public String getLogicalOperatorPos()
	{
		return m_logicalOperatorPos;
	}

	public SearchDropDownList getSearchOperationDropDownList()
	{
		// Built once, but height, width, enabled state and tooltip are reapplied on every call, so
		// later changes to this row reach the drop-down.
		if (m_ddlistOperation == null)
		{
			m_ddlistOperation = (SearchDropDownList) createControl(OPERATION_DD_CONTROL_NAME, SearchDropDownList.class);
			m_ddlistOperation.setEventHandler("onselect", "onSelectSearchOperation", this);

			// Groups of operations that are compatible with each other on selection
			String[][] compatibleOperationGroups = {
		        {
		        Integer.toString(1), Integer.toString(2)
		        },

		        {
		        Integer.toString(13)
		        },

		        {
		        Integer.toString(14), Integer.toString(15)
		        },

		        {
		        "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
		        }
		    };
			// Groups of operation codes, the same numbers this class uses elsewhere: 13 for
			// ranges, 14 and 15 for value-less tests, 1 and 2 for the codes that get value
			// assistance. How the groups affect selection is decided inside SearchDropDownList.
			m_ddlistOperation.setCompatiableOnSelectValues(compatibleOperationGroups);
		}
		if (getHeight() != null)
			m_ddlistOperation.setHeight(getHeight());
		if (getWidth() != null)
			m_ddlistOperation.setWidth(getWidth());
		m_ddlistOperation.setEnabled(isEnabled());
		m_ddlistOperation.setToolTip(getString("MSG_OPERATIONS_TIP"));
		return m_ddlistOperation;
	}

	public SearchDropDownList getAttributeDropDownList()
	{
		// Created hidden, so by default the row searches the single attribute given through
		// setAttribute.
		if (m_ddlistAttributes == null)
		{
			m_ddlistAttributes = (SearchDropDownList) createControl(ATTRIBUTE_DD_CONTROL_NAME, SearchDropDownList.class);
			m_ddlistAttributes.setValue(DEFAULT_ATTRIBUTE_VALUE);
			m_ddlistAttributes.setEventHandler("onselect", "onSelectAttribute", this);
			m_ddlistAttributes.setVisible(false);
		}
		if (getHeight() != null)
			m_ddlistAttributes.setHeight(getHeight());
		if (getWidth() != null)
			m_ddlistAttributes.setWidth(getWidth());
		// Enabled state is reapplied on every call so that it follows this row.
		m_ddlistAttributes.setEnabled(isEnabled());
		return m_ddlistAttributes;
	}

	public boolean updateSearchCriteria()
	{
		// Check if the scope has changed.
		boolean isScopeChanged = getRepositorySearch().hasSearchScopesChanged();
		SearchDropDownList dropdownlist = getAttributeDropDownList();
		if (dropdownlist.isVisible())
			setAttribute(dropdownlist.getValue());
		String strAttrValue = getAttribute();
		boolean isCriteriaChanged = false;
		// The criteria count as changed when there is no snapshot, the scope changed, or
		// hasChanged(String,String) reports a different attribute. That helper treats a null new
		// attribute as no change: prev title and now null gives false.
		if (m_strPrevType != null && !isScopeChanged && !hasChanged(m_strPrevAttribute, strAttrValue))
			;
		else
			isCriteriaChanged = true;
		if (isCriteriaChanged)
		{
			// The type cache is reset before it is re-read so the new attribute's data type is
			// fetched; the operation list is then refilled for that type.
			m_nCachedAttributeDataType = IDfType.DF_UNDEFINED;
			getAttributeType();
			autoPopulateSearchOperations();
		}
		// Current values are pulled from the tags before the tags can be rebuilt below, so
		// recreateValueTag can restore them.
		if (m_valueFirstCtrlTag != null)
			m_objFirstValue = m_valueFirstCtrlTag.getSearchValue();
		if (m_valueSecondCtrlTag != null)
			m_objSecondValue = m_valueSecondCtrlTag.getSearchValue();

		// A change of operation alone also invalidates value assistance and the tag class, since
		// both depend on the operation (only 1 and 2 can have assistance).
		if (isCriteriaChanged || m_nPrevSearchOperation != getSearchOperation())
		{
			m_cachedValueTagClass = null;
			m_bCachedHasVA = null;
			hasValueAssistance();
			// These getters decide to rebuild through hasChanged(), which compares against the old
			// snapshot, so they must run before the snapshot is updated below.
			getValueTagClass();
			getFirstValueTag();
			getSecondValueTag();
		}

		// Parent block and sibling caches are always refreshed, because containers may have been
		// enabled, disabled or rearranged since the last call.
		m_cachedParentLogicalBlockControl = null;
		m_cachedSiblingSearchAttribute = null;
		getParentLogicalBlockControl();
		getSiblingSearchAttribute();

		// Snapshot taken after the rebuild; hasChanged() and the next call compare against it.
		m_strPrevType = getRepositorySearch().getObjectType();
		m_strPrevAttribute = getAttribute();
		m_nPrevSearchOperation = getSearchOperation();
		m_nPrevAttributeType = getAttributeType();

		// A row with no attribute is disabled, and the child getters copy isEnabled() onto their
		// controls.
		boolean shouldEnable = true;
		if (strAttrValue == null)
			shouldEnable = false;
		setEnabled(shouldEnable);
		super.updateSearchCriteria();
		// Always returns false.
		return false;
	}

	// Updates the operations dropdown control with all the search operations
	// valid for this attribute type
	protected void autoPopulateSearchOperations()
	{
		try
		{
			// The prior operation is captured before the options are cleared, so the default is
			// applied only when nothing was chosen before (0).
			int nInitialOp = getSearchOperation();
			SearchDropDownList searchopdd = getSearchOperationDropDownList();
			// Made mutable before clearing and refilling the options.
			searchopdd.setMutable(true);
			searchopdd.clearOptions();
			RepositorySearch repositorysearch = getRepositorySearch();
			IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
			IDfSearchTypeAssistant assistant = manager.getTypeAssistant(repositorysearch.getObjectType());
			String strAttrValue = getAttribute();
			if (strAttrValue != null)
			{
				// Options come from the assistant's operations for this attribute, with the
				// assistant's labels.
				IDfEnumeration enumeration = assistant.getSearchOps(strAttrValue);
				while (enumeration.hasMoreElements())
				{
					Option option = new Option();
					String strDf6Op = (String) enumeration.nextElement();
					option.setValue(strDf6Op);
					String strLabel = assistant.getSearchOpLabel(strAttrValue, strDf6Op);
					option.setLabel(strLabel);
					searchopdd.addOption(option);
				}
				// Select the attribute's default operation when none was chosen yet
				if (nInitialOp == 0)
					searchopdd.setValue(assistant.getDefaultSearchOp(strAttrValue));
				// Keeps the selection if it is still offered, otherwise falls back to a valid one;
				// options are then sorted by their string form.
				searchopdd.ensureValidValue();
				searchopdd.sortAsStrings();
			}
		}
		catch (DfException dfexception)
		{
			throw new WrapperRuntimeException(dfexception);
		}
	}

	protected ISearchAttributeValueTag getFirstValueTag()
	{
		// Operations 14 and 15 take no value, so both tags are released, which also clears their
		// stored values.
		int nOperation = getSearchOperation();
		if (nOperation == 14 || nOperation == 15)
			releaseValueTag();
		else
		{
			// Rebuilt when missing or when type, attribute or operation differ from the snapshot.
			// The old tag's controls are removed from this row and the form before a replacement
			// with the same name is built.
			if (m_valueFirstCtrlTag == null || hasChanged())
			{
				if (m_valueFirstCtrlTag != null)
					releaseValueControls(m_valueFirstCtrlTag);
				m_valueFirstCtrlTag = recreateValueTag(m_valueFirstCtrlTag, m_objFirstValue, FIRST_VALUE_CONTROL_NAME);
				// Enabled state is passed as the string true or false.
				m_valueFirstCtrlTag.setEnabled(isEnabled() ? STRING_TRUE : STRING_FALSE);
			}
		}
		return m_valueFirstCtrlTag;
	}

	protected ISearchAttributeValueTag getSecondValueTag()
	{
		// The second tag exists only for operation 13. Any other operation releases it and forgets
		// its value. Unlike the first tag, its enabled state is refreshed on every call.
		if (getSearchOperation() == 13)
		{
			if (m_valueSecondCtrlTag == null || hasChanged())
			{
				if (m_valueSecondCtrlTag != null)
					releaseValueControls(m_valueSecondCtrlTag);
				m_valueSecondCtrlTag = recreateValueTag(m_valueSecondCtrlTag, m_objSecondValue, SECOND_VALUE_CONTROL_NAME);
			}
			m_valueSecondCtrlTag.setEnabled(isEnabled() ? STRING_TRUE : STRING_FALSE);
		}
		else
			releaseSecondValueTag();
		return m_valueSecondCtrlTag;
	}

	// Output: value formatted to the native docbase format.
	protected String toExpressionValue(Object objValue)
	{
		String strValue;
		// Dates are formatted with m_strDateFormat only for DF_TIME attributes. Any other object
		// for a time attribute falls through to its toString.
		if (getAttributeType() == IDfType.DF_TIME && objValue instanceof Date)
		{
			SimpleDateFormat dateformat = new SimpleDateFormat(m_strDateFormat);
			strValue = dateformat.format((Date) objValue);
		}
		else if (getAttributeType() == IDfType.DF_BOOLEAN)
		{
			// Boolean attributes map 1 to TRUE and 0 to FALSE, and other text passes unchanged.
			// objValue must be non-null, since every branch but the Date one calls toString on it.
			if ("1".equals(objValue.toString()))
				strValue = "TRUE";
			else if ("0".equals(objValue.toString()))
			{
				strValue = "FALSE";
			}
			else
			{
				strValue = objValue.toString();
			}
		}
		else
			strValue = objValue.toString();
		return strValue;
	}

	protected Object getFirstInputValue()
	{
		// Strings are trimmed and blank text becomes null, so " abc " yields abc and "   " yields
		// no value. Non-strings such as Date pass unchanged.
		Object objValue = m_objFirstValue;
		if (objValue != null && objValue instanceof String)
			objValue = trimInputValue((String) objValue);
		return objValue;
	}

	protected void setFirstInputValue(Object firstValue)
	{
		m_objFirstValue = firstValue;
	}

	protected Object getSecondInputValue()
	{
		Object objValue = m_objSecondValue;
		if (objValue != null && objValue instanceof String)
			objValue = trimInputValue((String) objValue);
		return objValue;
	}

	protected void setSecondInputValue(Object secondValue)
	{
		m_objSecondValue = secondValue;
	}

	public int getSearchOperation()
	{
		int nOperation = 0;

		// An empty or missing selection yields 0, which the rest of the class treats as no
		// operation. Non-numeric option values would make parseInt throw.
		String strOperation = getSearchOperationDropDownList().ensureValidValue();
		if (strOperation != null && strOperation.length() > 0)
			nOperation = Integer.parseInt(strOperation);
		return nOperation;
	}

	public void setSearchOperation(int nOperationa)
	{
		SearchDropDownList dropdownlist = getSearchOperationDropDownList();
		// Validated after setting, so a code that is not among the options is replaced by a valid
		// selection.
		dropdownlist.setValue(Integer.toString(nOperationa));
		dropdownlist.ensureValidValue();
	}

	protected boolean hasValueAssistance()
	{
		// Only operations 1 and 2 can have value assistance; any other operation overwrites the
		// cache with FALSE. The cache is reset by updateSearchCriteria and getValueTagClass.
		int op = getSearchOperation();
		if (op == 1 || op == 2)
		{
			if (m_bCachedHasVA == null)
			{
				// Preset to FALSE so that a missing attribute, or a failed lookup, still leaves a
				// cached answer.
				m_bCachedHasVA = Boolean.FALSE;
				RepositorySearch repositorysearch = getRepositorySearch();
				IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
				String strObjectType = repositorysearch.getObjectType();
				String strAttrValue = getAttribute();
				if (strAttrValue != null)
				{
					try
					{
						IDfSearchTypeAssistant assistant = manager.getTypeAssistant(strObjectType);
						if (assistant.hasValueAssistance(strAttrValue))
							m_bCachedHasVA = Boolean.TRUE;
					}
					catch (DfException dfexception)
					{
						// A metadata failure is logged with type and repository and treated as no
						// assistance rather than raised.
						m_bCachedHasVA = Boolean.FALSE;
						String strDefaultDocbase = repositorysearch.getLookupDocbase();
						Trace.error(this,	"Failed to retrieve value assistance for attribute [" + strAttrValue + "] from type ["
								+ strObjectType + "] in docbase [" + strDefaultDocbase + "].", dfexception);
					}
				}
			}
		}
		else
		{
			m_bCachedHasVA = Boolean.FALSE;
		}
		return m_bCachedHasVA.booleanValue();
	}

	protected Class getValueTagClassFromConfig(String strValueClassName)
	{
		Class valueTagClass = null;
		// The key is searchvalueassistance. followed by the attribute name, so attribute title
		// looks up searchvalueassistance.title. Its value must be a loadable class name; a missing
		// or empty value yields null, and an unknown class is rethrown unchecked.
		IConfigElement ifconfigelement = lookupConfigElement("searchvalueassistance." + strValueClassName);
		if (ifconfigelement != null)
		{
			String strConfigValue = ifconfigelement.getValue();
			if (strConfigValue != null && strConfigValue.length() > 0)
				try
				{
					valueTagClass = Class.forName(strConfigValue);
				}
				catch (ClassNotFoundException classnotfoundexception)
				{
					throw new WrapperRuntimeException(classnotfoundexception);
				}
		}
		return valueTagClass;
	}

	/**
	 * Return the value tag class corresponding to the attribute and operation of this input.
	 */
	protected Class getValueTagClass()
	{
		// check cached value
		if (m_cachedValueTagClass == null)
		{
			// Cleared so that hasValueAssistance below recomputes. This method also sets the flag
			// itself: TRUE for a configured or boolean tag, FALSE for the date or text fallback.
			m_bCachedHasVA = null;
			String strAttrValue = getAttribute();
			int op = getSearchOperation();
			// Candidates, in order, for operations 1 and 2: a configured class, then the metadata
			// tag when the assistant has value assistance, then a TRUE/FALSE dropdown for boolean
			// attributes.
			if (strAttrValue != null && (op == 1 || op == 2))
			{
				// Check the config file value for the attribute name.
				m_cachedValueTagClass = getValueTagClassFromConfig(strAttrValue);
				if (m_cachedValueTagClass != null)
					m_bCachedHasVA = Boolean.TRUE;
				else if (hasValueAssistance())
					m_cachedValueTagClass = SearchMetaDataVATag.class;
				// show dropdown with TRUE/FALSE
				else if (getAttributeType() == IDfType.DF_BOOLEAN)
				{
					// use non-editable dropdown-list
					m_cachedValueTagClass = BooleanVATag.class;
					m_bCachedHasVA = Boolean.TRUE;
				}
			}
			// Fallback for every other case: DF_TIME gets the date tag and any other type the text
			// tag. For example, operation 3 on a DF_TIME attribute gives
			// SearchAttributeDateValueTag with assistance FALSE.
			if (m_cachedValueTagClass == null)
			{
				m_bCachedHasVA = Boolean.FALSE;
				if (getAttributeType() == IDfType.DF_TIME)
					m_cachedValueTagClass = SearchAttributeDateValueTag.class;
				else
					m_cachedValueTagClass = SearchAttributeTextValueTag.class;

			}
		}
		return m_cachedValueTagClass;

	}

	/**
	 * Recreate the tag based on the op and attribute and restore its cached value.
	 */
	protected ISearchAttributeValueTag recreateValueTag(ISearchAttributeValueTag valueTag, Object cachedValue, String strControlName)
	{
		// The incoming tag is discarded and a new instance is built each time, so the chosen class
		// needs an accessible no-argument constructor.
		valueTag = null;
		Class tagClass = getValueTagClass();

		try
		{
			valueTag = (ISearchAttributeValueTag) tagClass.newInstance();
			valueTag.setSearchAttribute(this);
			// The name is this row's name plus the local name, for example attr1_ctrlFirstV.
			valueTag.setName(getName() + '_' + strControlName);

			// A cached value is restored only when its string form is non-empty; otherwise the
			// attribute's metadata default is used, if any.
			if (cachedValue != null && cachedValue.toString().length() > 0) // restore cached value
				valueTag.setSearchValue(cachedValue);
			else
			{
				String strDefSearchValue = getDefaultSearchValue();
				if (strDefSearchValue != null)
				{
					valueTag.setSearchValue(strDefSearchValue);
				}
			}

		}
		catch (IllegalAccessException illegalaccessexception)
		{
			throw new WrapperRuntimeException(illegalaccessexception);
		}
		catch (InstantiationException instantiationexception)
		{
			throw new WrapperRuntimeException(instantiationexception);
		}

		return valueTag;
	}

	// Read the Default Search Value of the attribute from the type assistant
	private String getDefaultSearchValue()
	{
		// Lookup failures are only traced, and the method then returns null, so a tag without a
		// default stays empty.
		String defaultValue = null;
		RepositorySearch searchCtrl = getRepositorySearch();
		IDfSearchMetadataManager searchMetaDataMgr = searchCtrl.getSearchMetadataMgr();
		String attributeName = getAttribute();
		String typeName = searchCtrl.getObjectType();

		if (attributeName != null)
		{
			try
			{
				IDfSearchTypeAssistant searchTypeAssistant = searchMetaDataMgr.getTypeAssistant(typeName);
				if (searchTypeAssistant != null)
				{
					defaultValue = searchTypeAssistant.getDefaultValue(attributeName);
				}
			}
			catch (DfException e)
			{
				if (Trace.isTracingEnabled())
				{
					Trace.println(this, "Failed to read the Default Search Value for [" + attributeName + "] from [ " + typeName + "]");
				}
			}
		}
		return defaultValue;
	}

	public void clear()
	{
		// Tags and their stored values are dropped before the superclass clears the rest.
		releaseValueTag();
		super.clear();
	}

	public void removeContainedControls()
	{
		// Each child is released and its field nulled, so the lazy getters build new ones if the
		// row is used again.
		releaseValueTag();
		releaseControl(m_ddlistAttributes);
		m_ddlistAttributes = null;
		releaseControl(m_ddlistOperation);
		m_ddlistOperation = null;
		releaseControl(m_ddAndOr);
		m_ddAndOr = null;
		releaseControl(m_checkboxMatchCase);
		m_checkboxMatchCase = null;
		releaseControl(m_rmControl);
		m_rmControl = null;
		super.removeContainedControls();
	}

	protected void releaseValueTag()
	{
		releaseFirstValueTag();
		releaseSecondValueTag();
	}

	private void releaseFirstValueTag()
	{
		if (m_valueFirstCtrlTag != null)
		{
			releaseValueControls(m_valueFirstCtrlTag);
			m_valueFirstCtrlTag = null;
			m_objFirstValue = null;
		}
	}

	private void releaseSecondValueTag()
	{
		if (m_valueSecondCtrlTag != null)
		{
			releaseValueControls(m_valueSecondCtrlTag);
			m_valueSecondCtrlTag = null;
			m_objSecondValue = null;
		}
	}

	protected void releaseValueControls(ISearchAttributeValueTag searchAttributeValueTag)
	{
		// The tag's control is removed from the row and the form before the tag itself is
		// released.
		releaseControl(searchAttributeValueTag.getControl());
		searchAttributeValueTag.release();
	}

	protected void releaseControl(Control control)
	{
		// Null is ignored. The control is marked removable and emptied of its own children before
		// being detached from this row and from the form.
		if (control != null)
		{
			control.setIsRemovable(true);
			control.removeContainedControls();
			this.remove(control);
			getForm().remove(control);
		}
	}

	public void onSelectAttribute(SearchDropDownList searchdropdownlist, ArgumentList argumentlist)
	{
		// Walks up the container chain to the nearest SearchAttributeGroup and lets it handle the
		// new selection; nothing happens if there is none.
		Control control = getContainer();
		do
		{
			if (control == null)
				break;
			if (control instanceof SearchAttributeGroup)
			{
				((SearchAttributeGroup) control).onSelectAttribute(this);
				break;
			}
			control = control.getContainer();
		}
		while (true);
	}

	public boolean hasChanged()
	{
		// Also true when the type, attribute or operation differ from the snapshot. Before the
		// first updateSearchCriteria the null previous type alone makes this true.
		boolean rc = super.hasChanged();
		if (!rc && (hasChanged(m_strPrevType, getRepositorySearch().getObjectType()) || hasChanged(m_strPrevAttribute, getAttribute()) || m_nPrevSearchOperation != getSearchOperation()))
		{
			rc = true;
		}
		return rc;
	}

	protected boolean hasChanged(String str1, String str2)
	{
		// Precedence makes this str1 == null || (str2 != null && !equal): (null,x) and (null,null)
		// give true, (x,null) gives false, and (x,y) gives true.
		return str1 == null || str2 != null && !str1.equals(str2);
	}

	public void onSelectSearchOperation(SearchDropDownList dropdown, ArgumentList args)
	{
	}

	/**
	 * Indicate if the logical operator is supported by the control.
	 */
	public boolean isLogicalOperationSupported()
	{
		// getLogicalOperatorDropDown first copies this row's enabled state onto the drop-down
		// before its own state is read.
		return isEnabled() && getLogicalOperatorDropDown().isEnabled();
	}

	protected SearchDropDownList getLogicalOperatorDropDown()
	{
		// Built once with values and and or and localised labels; and is added first.
		if (m_ddAndOr == null)
		{
			m_ddAndOr = (SearchDropDownList) createControl(ANDOR_DD_CONTROL_NAME, SearchDropDownList.class);
			Option option = new Option();
			option.setValue(STRING_AND);
			option.setLabel(getString(MSG_AND_NLS_ID));
			m_ddAndOr.addOption(option);
			option = new Option();
			option.setValue(STRING_OR);
			option.setLabel(getString(MSG_OR_NLS_ID));
			m_ddAndOr.addOption(option);
		}
		m_ddAndOr.setEnabled(isEnabled());
		return m_ddAndOr;
	}

	protected ISearchControl getParentLogicalBlockControl()
	{
		// Walks up from the container and stops at the first disabled ancestor or the first
		// expression-set control. A null result is not cached, so the walk repeats on later calls.
		if (m_cachedParentLogicalBlockControl == null)
		{
			Control control;
			for (control = getContainer(); control != null; control = control.getContainer())
			{
				if (!control.isEnabled()) // no need to update
					break;
				if (control instanceof ISearchControl && ((ISearchControl) control).isExpressionSetControl())
				{
					m_cachedParentLogicalBlockControl = (ISearchControl) control;
					break;
				}
			}
		}
		return m_cachedParentLogicalBlockControl;
	}

	protected SearchAttribute[] getSiblingSearchAttribute()
	{
		// Rows of the parent block, cached until the next updateSearchCriteria. With no parent
		// block an empty array is returned.
		Control parent = (Control) getParentLogicalBlockControl();
		if (m_cachedSiblingSearchAttribute == null && parent != null)
			m_cachedSiblingSearchAttribute = getContainedSearchAttribute(parent);
		// Without a parent block there are no siblings.
		return (m_cachedSiblingSearchAttribute == null) ? new SearchAttribute[0] : m_cachedSiblingSearchAttribute;
	}

	/**
	 * This attribute can be ORed with others if an attribute before it in the same block supports logical operations.
	 */
	protected boolean canBeOred()
	{
		// True only when some row that comes before this one, in depth-first order within the same
		// block, supports logical operators. With rows A then B, A breaks at itself and gets
		// false, while B sees A and gets true.
		boolean rc = false;
		if (isLogicalOperationSupported())
		{
			// Iterate through the siblings and return true if there
			// are any independent attributes.
			Control container = (Control) getParentLogicalBlockControl();
			if (container != null)
			{
				SearchAttribute[] attributes = getContainedSearchAttribute(container);
				for (int i = 0; i < attributes.length; i++)
				{
					// Stop once we reach the current
					if (attributes[i] == this)
						break;

					if (attributes[i].isLogicalOperationSupported())
					{
						rc = true;
						break;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Find the search attributes among the children of the 'controlRoot'.
	 */
	protected SearchAttribute[] getContainedSearchAttribute(Control controlRoot)
	{
		// Visitor that collects enabled SearchAttribute rows. Disabled controls, and
		// expression-set blocks other than the root, answer false, which is how the depth-first
		// walk is told not to take them. A row is caught by the first branch even though it too
		// reports itself as an expression set.
		class VisitSearchAttribute implements IVisitor
		{
			ArrayList m_list = new ArrayList(10);
			Control m_container;

			public VisitSearchAttribute(Control source)
			{
				m_container = source;
			}

			public boolean visit(Control control)
			{
				boolean rc = control.isEnabled();

				if (rc)
				{
					if (control instanceof SearchAttribute)
					{
						m_list.add(control);
					}
					else
					{
						// Stop searching on a different block
						if (m_container != control && control instanceof ISearchControl && ((ISearchControl) control).isExpressionSetControl())
							rc = false;
					}
				}
				return rc;
			}
		}

		VisitSearchAttribute va = new VisitSearchAttribute(controlRoot);
		controlRoot.visitDepthFirst(va);
		SearchAttribute[] result = new SearchAttribute[va.m_list.size()];
		va.m_list.toArray(result);
		return result;
	}

	/**
	 * Indicates whether the logical operator selected for this attribute is OR.
	 */
	public boolean isLogicalOrOperation()
	{
		boolean rc = false;

		if (isLogicalOperationSupported())
		{
			// The selected value is compared case-insensitively with or.
			rc = getLogicalOperatorDropDown().getValue().equalsIgnoreCase(STRING_OR);

			if (rc && canBeOred())
				rc = true;
		}

		return rc;
	}

	public void buildQuery(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset) throws DfException
	{
		String strAttr = getAttribute();
		// A row without an attribute adds nothing.
		if (strAttr != null)
		{
			// 1 is used for OR and 0 otherwise. When this differs from the set's operator, a
			// nested set with the new operator is added and this row's expressions go into it; for
			// example, a set using 0 with this row on or gets a nested set using 1.
			int newLogicalOperator = 0;
			if (isLogicalOrOperation())
				newLogicalOperator = 1;
			if (newLogicalOperator != expressionset.getLogicalOperator())
				expressionset = expressionset.addExpressionSet(newLogicalOperator);
			int op = getSearchOperation();
			int attrType = getAttributeType();
			// The order matters: 14/15 value-less, then 11/12 lists, then any DF_TIME attribute
			// goes to date ranges whatever its operation, then 13 numeric ranges, then a single
			// simple expression that is added only when a first value exists.
			if (op == 14 || op == 15)
				buildNoValueQuery(expressionset);
			else if (op == 11 || op == 12)
				buildListQuery(querybuilder, expressionset);
			else if (attrType == IDfType.DF_TIME)
				buildDateRangeQuery(querybuilder, expressionset);
			else if (op == 13)
			{
				buildNumberRangeQuery(querybuilder, expressionset);
			}
			else if (getFirstInputValue() != null)
			{
				int nAttrType = getAttributeType();
				String attrName = getAttribute();
				String objectType = getRepositorySearch().getObjectType();
				IDfSearchMetadataManager manager = getRepositorySearch().getSearchMetadataMgr();
				IDfSearchTypeAssistant assistant = manager.getTypeAssistant(objectType);
				boolean is_attr_rep_value = assistant.isAttributeRepeated(attrName);
				IDfSimpleAttrExpression attrexpression = expressionset.addSimpleAttrExpression(attrName, nAttrType, op, isCaseSensitive(), is_attr_rep_value, toExpressionValue(getFirstInputValue()));
				attrexpression.setDateFormat(m_strDateFormat);
			}
		}
	}

	/**
	 * Build Query construct for attribute presence and absence validation.
	 */
	protected void buildNoValueQuery(IDfExpressionSet expressionset) throws DfException
	{
		int op = getSearchOperation();
		RepositorySearch repositorysearch = getRepositorySearch();
		String objectType = repositorysearch.getObjectType();
		IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
		IDfSearchTypeAssistant assistant = manager.getTypeAssistant(objectType);
		String attrName = getAttribute();
		// The value is null because these operations test for presence or absence only; the
		// repeating flag comes from the type definition.
		boolean is_global = assistant.getType().isTypeAttrRepeating(attrName);
		expressionset.addSimpleAttrExpression(attrName, getAttributeType(), op, isCaseSensitive(), is_global, null);
	}

	protected void buildListQuery(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset) throws DfException
	{
		// No expression is added when the input holds no tokens. Each token goes through
		// toExpressionValue, so a boolean 1 becomes TRUE.
		String inValues[] = getSearchInValues();
		if (inValues.length > 0)
		{
			int op = getSearchOperation();
			RepositorySearch repositorysearch = getRepositorySearch();
			String objectType = repositorysearch.getObjectType();
			IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
			IDfSearchTypeAssistant assistant = manager.getTypeAssistant(objectType);
			String attrName = getAttribute();
			boolean is_global = assistant.getType().isTypeAttrRepeating(attrName);
			IDfValueListAttrExpression valuelistattrexpression = expressionset.addValueListAttrExpression(attrName,
					getAttributeType(), op, isCaseSensitive(), is_global);
			for (int i = 0; i < inValues.length; i++)
				valuelistattrexpression.addValue(toExpressionValue(inValues[i]));

		}
	}

	protected void buildNumberRangeQuery(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset) throws DfException
	{
		int attrType = getAttributeType();
		// Only DF_DOUBLE and DF_INTEGER are accepted; anything else throws
		// IllegalArgumentException.
		if (attrType != IDfType.DF_DOUBLE && attrType != IDfType.DF_INTEGER)
			throw new IllegalArgumentException("'between' search operator can only apply to numbers here");
		Object objFrom = getFirstInputValue();
		Object objTo = getSecondInputValue();
		RepositorySearch repositorysearch = getRepositorySearch();
		String objectType = repositorysearch.getObjectType();
		String attrName = getAttribute();
		int nAttrType = getAttributeType();
		IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
		IDfSearchTypeAssistant assistant = manager.getTypeAssistant(objectType);
		boolean is_global = assistant.getType().isTypeAttrRepeating(attrName);

		if (objFrom != null || objTo != null)
		{
			// With one bound, a single expression is added: the upper value with 6 or the lower
			// value with 5. The comparisons are never case-sensitive.
			if (objFrom == null)
				expressionset.addSimpleAttrExpression(attrName, nAttrType, 6, false, is_global, toExpressionValue(objTo));
			else if (objTo == null)
				expressionset.addSimpleAttrExpression(attrName, nAttrType, 5, false, is_global, toExpressionValue(objFrom));
			else
			{
				// Both bounds are compared as doubles and swapped when reversed, so from 10 to 3
				// becomes lower 3 and upper 10 inside a nested set using operator 0. Non-numeric
				// text makes parseDouble throw.
				if (Double.parseDouble(objFrom.toString()) <= Double.parseDouble(objTo.toString()))
				{
					IDfExpressionSet expressionset1 = expressionset.addExpressionSet(0);
					expressionset1.addSimpleAttrExpression(attrName, nAttrType, 5, false, is_global, toExpressionValue(objFrom));
					expressionset1.addSimpleAttrExpression(attrName, nAttrType, 6, false, is_global, toExpressionValue(objTo));
				}
				else
				{
					IDfExpressionSet expressionset2 = expressionset.addExpressionSet(0);
					expressionset2.addSimpleAttrExpression(attrName, nAttrType, 5, false, is_global, toExpressionValue(objTo));
					expressionset2.addSimpleAttrExpression(attrName, nAttrType, 6, false, is_global, toExpressionValue(objFrom));
				}
			}
		}
	}

	protected void buildDateRangeQuery(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset) throws DfException
	{
		// Throws unless the attribute is DF_TIME; buildQuery routes every DF_TIME attribute here
		// except for operations 11 to 15.
		if (getAttributeType() != IDfType.DF_TIME)
			throw new IllegalArgumentException("'between' search operator can only apply to date/time here");
		Object objStartDate = getFirstInputValue();
		Object objEndDate = getSecondInputValue();
		RepositorySearch repositorysearch = getRepositorySearch();
		String strObjectType = repositorysearch.getObjectType();
		IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
		IDfSearchTypeAssistant assistant = manager.getTypeAssistant(strObjectType);
		// With one date, the operation comes from a visible drop-down, or else defaults to 6 for
		// an end date and 5 for a start date; the time is then snapped by getDateForOperation.
		if (objStartDate != null || objEndDate != null)
			if (objStartDate == null)
			{
				Date end = (Date) objEndDate;
				int nOperation = getExpressionOperation(6);
				addSimpleDateExpression(expressionset, nOperation, assistant,
						getDateForOperation(nOperation, end));

			}
			else if (objEndDate == null)
			{
				Date start = (Date) objStartDate;
				int nOperation = getExpressionOperation(5);
				addSimpleDateExpression(expressionset, nOperation, assistant,
						getDateForOperation(nOperation, start));
			}
			else if (objStartDate instanceof Date && objEndDate instanceof Date)
			{
				// With two Dates the range covers whole days: start 5/20 and end 5/22 become 5/20
				// 00:00:00 to 5/22 23:59:59. When start is not before end they are swapped, and
				// equal dates span that single day.
				if (((Date) objStartDate).before((Date) objEndDate))
				{
					Date end = getMaximumSecondOfDay((Date) objEndDate);
					buildDateExpressions(querybuilder, expressionset, assistant, getMinimumSecondOfDay((Date) objStartDate),
								end);
				}
				else
				{
					// Start date is after end date: swap them
					Date end = getMaximumSecondOfDay((Date) objStartDate);
					buildDateExpressions(querybuilder, expressionset, assistant, getMinimumSecondOfDay((Date) objEndDate),
								end);
				}
			}
			else
				buildDateExpressions(querybuilder, expressionset, assistant, objStartDate, objEndDate);
	}

	private Date getDateForOperation(int nOperation, Date dateValue)
	{
		Date date;
		if (shouldSetMaximumSecondOfDay(nOperation))
			date = getMaximumSecondOfDay(dateValue);
		else
			date = getMinimumSecondOfDay(dateValue);
		return date;
	}

	private boolean shouldSetMaximumSecondOfDay(int nOperation)
	{
		// Operations 3 and 6 are pushed to the last second of the day; every other operation is
		// pushed to the first second.
		return nOperation == 3 || nOperation == 6;
	}

	private int getExpressionOperation(int nDefaultOperation)
	{
		int nOperation = nDefaultOperation;
		// A hidden operation drop-down means the caller's default operation is used.
		if (getSearchOperationDropDownList().isVisible())
			nOperation = getSearchOperation();
		return nOperation;
	}

	/**
	 * 'Date' is a standard java.util class. Sometime the time is absent when date is enter. For example 5/20/1999 is
	 * converted into 1999 5 20 00:00:00. We want to preserve the whole day when restricting the search. Therefore, when the
	 * end date is entered, we set the time to the end of the day. This will enable user to do the query for the last day of
	 * the date range.
	 */
	private Date getMaximumSecondOfDay(Date dateInput)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateInput);
		// Sets the time to 23:59:59 in the default time zone. Milliseconds keep whatever the input
		// had.
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));

		return cal.getTime();
	}

	/**
	 * 'Date' is a standard java.util class. Sometime the time is absent when date is enter. For example 5/20/1999 is
	 * converted into 1999 5 20 00:00:00. We want to preserve the whole day when restricting the search. Therefore, when the
	 * start date is entered, we set the time to the start of the day. This will enable user to do the query for the first
	 * day of the date range.
	 */
	private Date getMinimumSecondOfDay(Date dateInput)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateInput);
		// Sets the time to 00:00:00 in the default time zone; milliseconds are left as they were.
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));

		return cal.getTime();
	}

	private void buildDateExpressions(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset, IDfSearchTypeAssistant assistant,
								Object objStartDate, Object objEndDate)
		throws DfException
	{
		// A nested set using operator 0 holds the lower bound with 5 and the upper bound with 6.
		IDfExpressionSet expressionset1 = expressionset.addExpressionSet(0);
		addSimpleDateExpression(expressionset1, 5, assistant, objStartDate);
		addSimpleDateExpression(expressionset1, 6, assistant, objEndDate);
		}

	private void addBetweenDateExpression(IDfExpressionSet expressionset, IDfSearchTypeAssistant assistant, Object objStartDate,
													Object end) throws DfException
	{
		int attrType = getAttributeType();
		String attrName = getAttribute();
		// Builds a single range expression using operation 13, case-sensitive, with both ends
		// formatted by toExpressionValue and the row's date format.
		IDfValueRangeAttrExpression valuerangeattrexpression = expressionset.addValueRangeAttrExpression(attrName, attrType,
				13, true, assistant.isAttributeRepeated(attrName),
				toExpressionValue(objStartDate), toExpressionValue(end));
		valuerangeattrexpression.setDateFormat(m_strDateFormat);
	}

	private void addSimpleDateExpression(IDfExpressionSet expressionset, int nOperation,
										IDfSearchTypeAssistant assistant, Object objDate)
		throws DfException
	{
		int attrType = getAttributeType();
		String attrName = getAttribute();
			// Date expressions are always marked case-sensitive and carry the row's date format.
			IDfSimpleAttrExpression simpleattrexpression = expressionset.addSimpleAttrExpression(attrName, attrType, nOperation, true,
									assistant.isAttributeRepeated(attrName), toExpressionValue(objDate));
		simpleattrexpression.setDateFormat(m_strDateFormat);
		}

	protected boolean isCaseSensitive()
	{
		// Case-sensitive unless the checkbox is enabled and unchecked. A disabled checkbox, as for
		// non-string attributes, assisted values or operations 14/15, therefore always yields
		// true.
		boolean caseSensitive = true;

		Checkbox checkbox = getMatchCaseCheckbox();
		if (checkbox.isEnabled() && !checkbox.getValue())
			caseSensitive = false;
		return caseSensitive;
	}

	protected String[] getSearchInValues()
	{
		ArrayList arraylist = new ArrayList(10);
		Object firstValue = getFirstInputValue();
		if (firstValue != null)
		{
			String strValue = firstValue.toString();
			if (strValue != null && strValue.length() > 0)
			{
				// The first value is split on semicolons and commas, trimmed, and empty tokens are
				// dropped: "a; b,,c " gives a, b, c. No value gives an empty array.
				StringTokenizer stringtokenizer = new StringTokenizer(strValue, ";,");
				while (stringtokenizer.hasMoreTokens())
				{
					String strToken = stringtokenizer.nextToken().trim();
					if (strToken.length() > 0)
						arraylist.add(strToken);
				}
			}
		}
		String inValues[] = new String[arraylist.size()];
		if (arraylist.size() > 0)
			arraylist.toArray(inValues);
		return inValues;
	}

	protected String trimInputValue(String strValue)
	{
		// Both null and all-blank input return null.
		String trimmedValue = null;
		if (strValue != null)
		{
			strValue = strValue.trim();
			if (strValue.length() > 0)
				trimmedValue = strValue;
		}
		return trimmedValue;
	}

	public boolean getIsValid()
	{
		boolean isValid = true;
		String strAttr = getAttribute();
		// Valid unless the type lookup throws; a row with no attribute is valid. The returned data
		// type is ignored, and only the exception matters.
		try
		{
			if (strAttr != null)
			{
				RepositorySearch repositorysearch = getRepositorySearch();
				IDfSearchMetadataManager manager = repositorysearch.getSearchMetadataMgr();
				IDfSearchTypeAssistant assistant = manager.getTypeAssistant(repositorysearch.getObjectType());
				assistant.getAttrDataType(strAttr);
			}
		}

		catch (DfException df)
		{
			isValid = false;
		}
		return isValid;
	}

	public void validate()
	{
	}

	public String getErrorMessage()
	{
		return "";
	}

	public void setContainer(Control control)
	{
		super.setContainer(control);
	}

	public Checkbox getMatchCaseCheckbox()
	{
		if (m_checkboxMatchCase == null)
		{
			// The initial checked state is read from configuration once, when the checkbox is
			// created.
			m_checkboxMatchCase = (Checkbox) createControl(MATCHCASE_CB_CONTROL_NAME, Checkbox.class);
			m_checkboxMatchCase.setLabel(getString(MSG_MATCH_CASE_NLS_ID));
			m_checkboxMatchCase.setValue(getDefaultMatchCase());
		}
		// Enablement is recomputed on every call: only for an enabled row with a DF_STRING
		// attribute, no value assistance, and an operation other than 14/15. getValueTagClass may
		// set the assistance flag before it is read.
		boolean isMatchCaseEnabled = false;
		if (isEnabled() && getValueTagClass() != null && !hasValueAssistance())
		{
			int nOperation = getSearchOperation();
			if (nOperation != 14 && nOperation != 15)
			{
				int nAttrType = getAttributeType();
				// only for string type
				if (nAttrType == IDfType.DF_STRING)
					isMatchCaseEnabled = true;
			}
		}
		m_checkboxMatchCase.setEnabled(isMatchCaseEnabled);
		if (isCaseVisible())
			m_checkboxMatchCase.setVisible(true);
		else
			m_checkboxMatchCase.setVisible(false);
		return m_checkboxMatchCase;
	}

	private boolean getDefaultMatchCase()
	{
		boolean defaultMatchCase = false;
		// Missing configuration means matching is off by default.
		IConfigElement ifconfigelement = lookupConfigElement(DEF_MATCHCASE_ELEMENT_KEY);
		if (ifconfigelement != null)
			defaultMatchCase = ifconfigelement.getValueAsBoolean();
		return defaultMatchCase;
	}

	public void setIsRemovable(boolean removable)
	{
		// Kept locally as well, because getRemoveLink decides from this flag.
		m_fRemovable = removable;
		super.setIsRemovable(removable);
	}

	public Link getRemoveLink()
	{
		// The link is built only while the row is removable and has not exited; otherwise the
		// field is nulled and null is returned.
		if (m_fRemovable && !m_isRemoved)
		{
			if (m_rmControl == null)
			{
				Link link = (Link) createControl(REMOVE_LINK_CONTROL_NAME, Link.class);
				link.setLabel(getString((MSG_REMOVE_PROPERTY_STR_NLS_ID), this));
				link.setToolTip(getString(MSG_REMOVE_PROPERTY_TOOLTIP_NLS_ID, this));
				link.setEventHandler("onclick", "onRemove", this);
				link.setCssClass("miniButton");
				m_rmControl = link;
			}
		}
		else
		{
			m_rmControl = null;
		}
		return m_rmControl;
	}

	protected Control createControl(String strLocalName, Class classType)
	{
		// Children are created at form level with names prefixed by this row's name, so names stay
		// apart across rows.
		return getForm().createControl(getName() + '_' + strLocalName, classType);
	}

	public boolean isExpressionSetControl()
	{
		return true;
	}

	protected String getDateFormat()
	{
		return m_strDateFormat;
	}

	public void setOnRemoveHandler(Control control, String methodName)
	{
		// onRemove looks the method up by reflection; it must be public and take (SearchAttribute,
		// ArgumentList).
		m_controlRemoveHandler = control;
		m_strMethodRemoveHandler = methodName;
	}

	public void onExit()
	{
		m_controlRemoveHandler = null;
		m_strMethodRemoveHandler = null;
		// After exit the row counts as removed, so getRemoveLink returns null.
		m_isRemoved = true;
		super.onExit();
	}

	public void onRemove(Control control, ArgumentList argumentlist)
	{
		// Another control registered as handler takes over the removal, and reflection failures
		// are rethrown unchecked. With no handler, or this row as handler, the row empties itself
		// and leaves its container.
		if (m_controlRemoveHandler != null && m_controlRemoveHandler != this)
			try
			{
				Method method = m_controlRemoveHandler.getClass().getMethod(m_strMethodRemoveHandler, new Class[] { com.seldevia.web.formext.control.docbase.search.SearchAttribute.class, com.seldevia.web.common.ArgumentList.class });
				method.invoke(m_controlRemoveHandler, new Object[] { this, argumentlist });
			}
			catch (InvocationTargetException invocationtargetexception)
			{
				throw new WrapperRuntimeException(invocationtargetexception);
			}
			catch (NoSuchMethodException nosuchmethodexception)
			{
				throw new WrapperRuntimeException(nosuchmethodexception);
			}
			catch (IllegalAccessException illegalaccessexception)
			{
				throw new WrapperRuntimeException(illegalaccessexception);
			}
		else
		{
			removeContainedControls();
			getContainer().remove(this);
		}
	}

	protected int bindLogicalOperator(IDfQueryBuilder querybuilder, SearchBindingInfo searchbindinginfo,
				ISearchControl isearchcontrol, int nCurrentStatus, int nDocbaseVersion,
				Set set, Map map)
		throws Exception
	{
		// 500 lets bindExpression go on to the next step and any other status stops it. Without
		// logical-operator support, 500 is returned unless the passed control is itself on OR.
		// With support, a status of at least 300 copies the set's operator into the drop-down (0
		// to and, else or).
		int nStatus = 400;
		boolean fSupportLogicalOp = isLogicalOperationSupported();
		IDfExpressionSet expressionset = searchbindinginfo.getExprSet();
		if (!fSupportLogicalOp)
		{
			if (isearchcontrol.isLogicalOrOperation())
				nStatus = 400;
			else
				nStatus = 500;
		}
		else if (nCurrentStatus >= 300)
		{
			if (expressionset.getLogicalOperator() == 0)
				getLogicalOperatorDropDown().setValue(STRING_AND);
			else
				getLogicalOperatorDropDown().setValue(STRING_OR);
			nStatus = 500;
		}
		return nStatus;
	}

	protected int bindAttributeName(IDfQueryBuilder querybuilder, SearchBindingInfo searchbindinginfo,
			ISearchControl isearchcontrol, int nCurrentStatus, int nDocbaseVersion, Set set, Map map)
		throws Exception
	{
		// A hidden drop-down needs an exact match with the fixed attribute, at any status. A
		// visible one needs status 300 or more and a matching option. Both successes refresh the
		// criteria so the operations and tags follow before the operation is bound.
		int nStatus = 400;
		SearchDropDownList searchdropdownlist = getAttributeDropDownList();
		String strAttr = searchbindinginfo.getFirstExpr().getAttrName();
		if (!searchdropdownlist.isVisible())
		{
			if (strAttr.equals(getAttribute()))
			{
				nStatus = 500;
				updateSearchCriteria();
			}
		}
		else if (nCurrentStatus >= 300 && searchdropdownlist.containsOption(strAttr))
		{
			nStatus = 500;
			setAttribute(strAttr);
			updateSearchCriteria();
		}
		return nStatus;
	}

	protected int bindSearchOperation(IDfQueryBuilder querybuilder, SearchBindingInfo searchbindinginfo,
				ISearchControl isearchcontrol, int nCurrentStatus, int nDocbaseVersion, Set set, Map map)
					throws Exception
	{
		int nStatus = 400;
		SearchDropDownList searchdropdownlist = getSearchOperationDropDownList();
		IDfAttrExpression attrExpr1 = searchbindinginfo.getFirstExpr();
		IDfAttrExpression attrExpr2 = searchbindinginfo.getSecondExpr();
		// A pair of expressions is bound as operation 13. A hidden drop-down accepts only a single
		// expression whose operation equals its value; a visible one needs status 300 or more and
		// the option. On success the operation is set and the tags are rebuilt.
		String strOperation = attrExpr1.getSearchOperation();
		if (attrExpr1 != null && attrExpr2 != null)
			strOperation = Integer.toString(13);
		if (!searchdropdownlist.isVisible())
		{
			if (attrExpr2 == null && searchdropdownlist.getValue().equals(strOperation))
				nStatus = 500;
		}
		else if (nCurrentStatus >= 300 && searchdropdownlist.containsOption(strOperation))
			nStatus = 500;
		if (nStatus == 500)
		{
			setSearchOperation(Integer.parseInt(strOperation));
			updateSearchCriteria();
		}
		return nStatus;
	}

	protected int bindSearchValue(IDfQueryBuilder querybuilder, SearchBindingInfo searchbindinginfo,
					ISearchControl isearchcontrol, int nCurrentStatus, int nDocbaseVersion, Set set, Map map)
						throws Exception
	{
		// Values are cleared first so a failed step cannot leave old values behind.
		m_objFirstValue = null;
		m_objSecondValue = null;
		int nStatus = 400;
		int nSearchOperation = getSearchOperation();
		IDfAttrExpression attrExpr1 = searchbindinginfo.getFirstExpr();
		IDfAttrExpression attrExpr2 = searchbindinginfo.getSecondExpr();
		if (nSearchOperation != 15 && nSearchOperation != 14)
		{
			// Grouping makes this (status of at least 400 and operation 11) or operation 12, so
			// operation 12 binds at any status. The list values are joined with commas.
			if (attrExpr1 instanceof IDfValueListAttrExpression && ((nCurrentStatus >= 400 && nSearchOperation == 11)
												|| nSearchOperation == 12))
			{
				IDfEnumeration idfenumeration = ((IDfValueListAttrExpression) attrExpr1).getValues();
				StringBuffer stringbuffer = new StringBuffer(256);
				String strSeparator = ",";
				// A separator is added before every element except the first, so a, b and c become
				// a,b,c.
				for (; idfenumeration.hasMoreElements(); stringbuffer.append(idfenumeration.nextElement().toString()))
					if (stringbuffer.length() > 0)
						stringbuffer.append(strSeparator);

				m_objFirstValue = stringbuffer.toString();
				nStatus = 500;
			}
			else if (attrExpr1 instanceof IDfValueRangeAttrExpression && nCurrentStatus >= 400
								&& nSearchOperation == 13)
			{
				IDfValueRangeAttrExpression valuerangeattrexpression = (IDfValueRangeAttrExpression) attrExpr1;
				m_objFirstValue = valuerangeattrexpression.getFromValue();
				m_objSecondValue = valuerangeattrexpression.getToValue();
				nStatus = 500;
			}
			else if (hasValueAssistance() && attrExpr2 == null && attrExpr1 instanceof IDfSimpleAttrExpression
									&& m_valueFirstCtrlTag != null)
			{
				// An assisted single value needs status 300 or more and must be accepted by the
				// tag; a rejected value returns 600.
				if (nCurrentStatus >= 300)
				{
					String strValue = ((IDfSimpleAttrExpression) attrExpr1).getValue();
					if (m_valueFirstCtrlTag.isSearchValueAllowed(strValue))
					{
						m_objFirstValue = strValue;
						nStatus = 500;
					}
					else
					{
						nStatus = 600;
					}
				}
			}
			else if (nCurrentStatus >= 400)
			{
				nStatus = 500;
				if (attrExpr1 != null)
					m_objFirstValue = ((IDfSimpleAttrExpression) attrExpr1).getValue();
				if (attrExpr2 != null)
					m_objSecondValue = ((IDfSimpleAttrExpression) attrExpr2).getValue();
			}
		}
		else
			nStatus = 500;
		// On success, values are pushed into the existing tags, and the date format and case flag
		// are taken from the first expression, or else from the second.
		if (nStatus == 500)
		{
			if (m_valueFirstCtrlTag != null)
				m_valueFirstCtrlTag.setSearchValue(m_objFirstValue);
			if (m_valueSecondCtrlTag != null)
				m_valueSecondCtrlTag.setSearchValue(m_objSecondValue);
			if (attrExpr1 != null)
			{
				m_strDateFormat = attrExpr1.getDateFormat();
				getMatchCaseCheckbox().setValue(attrExpr1.isCaseSensitive());
			}
			else if (attrExpr2 != null)
			{
				m_strDateFormat = attrExpr2.getDateFormat();
				getMatchCaseCheckbox().setValue(attrExpr2.isCaseSensitive());
			}
		}
		return nStatus;
	}

	public int bindExpression(IDfQueryBuilder querybuilder, IDfExpressionSet expressionset, ISearchControl isearchcontrol,
	        IDfExpression expression, int nCurrentStatus, int nDocbaseVersion, Set set, Map map)
	        throws Exception
	{
		int nStatus = 400;
		// Once bound, this row refuses further expressions.
		if (m_fBound)
			return nStatus;
		// The bind steps work on a copy, so a failed attempt leaves the caller's consumed set
		// untouched.
		Set consumedSetCopy = new HashSet(set);
		SearchBindingInfo searchbindinginfo = SearchBindingInfo.getBindingInfo(expressionset, expression, consumedSetCopy, map);
		if (!searchbindinginfo.isBindable())
			return nStatus;

		// Remember the current property values so they can be restored if binding fails.
		String attributelogicaloperator = getLogicalOperatorDropDown().getValue();
		String strAttr = getAttribute();
		int nSearchOperation = getSearchOperation();
		Object objFirstValue = getFirstInputValue();
		Object objSecondValue = getSecondInputValue();

		// Clearing the snapshot makes each updateSearchCriteria inside the steps treat the
		// criteria as changed and rebuild the operations and tags.
		m_strPrevType = null;
		m_strPrevAttribute = null;
		m_nPrevSearchOperation = 0;
		m_nPrevAttributeType = IDfType.DF_UNDEFINED;

		// Each step runs only when the previous one returned 500, in this order: operator,
		// attribute, operation, value.
		nStatus = bindLogicalOperator(querybuilder, searchbindinginfo, isearchcontrol, nCurrentStatus, nDocbaseVersion, consumedSetCopy, map);
		if (nStatus == 500)
		{
			nStatus = bindAttributeName(querybuilder, searchbindinginfo, isearchcontrol, nCurrentStatus,
								nDocbaseVersion, consumedSetCopy, map);
			if (nStatus == 500)
			{
				nStatus = bindSearchOperation(querybuilder, searchbindinginfo, isearchcontrol, nCurrentStatus,
									nDocbaseVersion, consumedSetCopy, map);
				if (nStatus == 500)
				{
					nStatus = bindSearchValue(querybuilder, searchbindinginfo, isearchcontrol, nCurrentStatus,
										nDocbaseVersion, consumedSetCopy, map);
					if (nStatus == 500)
					{
						// On full success the caller's set records the expression set, both
						// expressions and everything the steps consumed.
						set.add(searchbindinginfo.getExprSet());
						set.add(searchbindinginfo.getFirstExpr());
						set.add(searchbindinginfo.getSecondExpr());
						set.addAll(consumedSetCopy);
						m_fBound = true;
					}
				}
			}
		}

		// Cleared again so the next updateSearchCriteria rebuilds against the final state.
		m_strPrevType = null;
		m_strPrevAttribute = null;
		m_nPrevSearchOperation = 0;
		m_nPrevAttributeType = IDfType.DF_UNDEFINED;

		// On failure the saved operator, attribute, operation and values are written back, and the
		// criteria are refreshed to match them.
		if (!m_fBound)
		{
			// Restore the original property values.
			getLogicalOperatorDropDown().setValue(attributelogicaloperator);
			setAttribute(strAttr);
			setSearchOperation(nSearchOperation);
			setFirstInputValue(objFirstValue);
			setSecondInputValue(objSecondValue);
			updateSearchCriteria();
		}
		return nStatus;
	}
}
