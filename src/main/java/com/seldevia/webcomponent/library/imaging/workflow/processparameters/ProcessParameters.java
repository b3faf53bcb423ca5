/*
 * Shows the primitive parameters of a workflow process in an editable grid and saves changes
 * through a two-page dialog. onInit loads every parameter into m_primitiveDataValue when the
 * server supports process parameters, and updateDataGrid lists them with a type derived from each
 * value's class. Ok on the start page validates each row, collects changed values in
 * m_modDataValue and any errors in m_exceptionMessage, and moves to the confirm page only if no
 * error was recorded. Ok on the confirm page writes each changed value to the process and saves
 * it; Cancel there returns to the start page.
 */
package com.seldevia.webcomponent.library.imaging.workflow.processparameters;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.utils.Configuration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ProcessParameters extends Component  {

	/*Process whose parameters are displayed */
	private IDfProcessEx m_process;
	
	/**
	 * Column positions of the main grid; setRowValues fills its three slots in the same name,
	 * value, type order using literal indexes.
	 */
	protected final int TOTAL_COL_COUNT = 3;
	protected final int COL_INDX_NAME = 0;
	protected final int COL_INDX_VALUE = 1;
	protected final int COL_INDX_TYPE  = 2;

	public static final String COL_NAME      = "var_name";
	public static final String COL_VALUE     = "var_value";
	public static final String COL_TYPE      = "var_type";
	public static final String COL_MOD_VALUE = "var_value_mod";
	public static final String COL_DATE_TYPE = "DATE";
	
	protected final String COL_STRING_TYPE  = "STRING";
	protected final String COL_INT_TYPE     = "INTEGER";
	protected final String COL_FLOAT_TYPE   = "FLOAT";
	protected final String COL_BOOL_TYPE    = "BOOLEAN";

	/**
	 * Column names for the two grids: the main grid's third column is the value type, while the
	 * confirm grid's third column is the new value beside the old one.
	 */
	protected final String[] m_priColNames = {COL_NAME, COL_VALUE, COL_TYPE};
	protected final String[] m_priColNamesMod = {COL_NAME, COL_VALUE, COL_MOD_VALUE};
	
	/**
	 * Parameter name to value as loaded from the process; kept as the baseline that edits are
	 * compared against.
	 */
	private Hashtable  m_primitiveDataValue  = new Hashtable();
	/**
	 * Only parameters whose edited value differs from the baseline; cleared at the start of each
	 * validation pass and written to the process on confirm.
	 */
	private Hashtable  m_modDataValue        = new Hashtable();	

	//grids;
	public static final String CONTROL_GRID  = "__CONTROL_GRID";
	public static final String CONTROL_GRID_MOD  = "__CONTROL_GRID_MOD";
	
	/**
	 * Null means no error has been recorded; otherwise it holds a header followed by each message,
	 * joined with DELIMINATOR.
	 */
	private StringBuffer m_exceptionMessage = null;

	public static final String DELIMINATOR = " <br> ";
	
	//argument key
	public static final String OBJECT_ID             = "objectId";
	
	public static final String PAGE_START            = "start";
	public static final String PAGE_CONFIRM          = "confirm";

	public static final String TRUE                  = "true";
	public static final String FALSE                 = "false";

	public static final String MSG_ERROR_SAVING_PRO_VAR  		              = "MSG_ERROR_SAVING_PRO_VAR";
	public static final String MSG_ERROR_FETCHING_PRO_VAR                     = "MSG_ERROR_FETCHING_PRO_VAR";
	public static final String MSG_BLANK_VALUES         					  = "MSG_BLANK_VALUES";
	public static final String MSG_INVALID_DATE_VALUE					      = "MSG_INVALID_DATE_VALUE";
	public static final String MSG_INVALID_INT_VALUE					      = "MSG_INVALID_INT_VALUE";
	public static final String MSG_INVALID_FLOAT_VALUE				  	      = "MSG_INVALID_FLOAT_VALUE";
	public static final String MSG_INVALID_BOOL_VALUE				  	      = "MSG_INVALID_BOOL_VALUE";

	/*
	 * Dummy constructor
	 */
	public ProcessParameters(){

	}

	/** 
	 * Calls super init and processing arguments with URL parameters.
	 * @param args the argument list.
	*/
	public void onInit(ArgumentList args) {
		super.onInit(args);

		boolean processParameterSupport = false;
		try {
			// A DfException is ignored and leaves support false, so no parameters are loaded and
			// the grid is not filled.
			processParameterSupport = Configuration.isServerSupportsProcessParameter(getDfSession());
		}
		catch (DfException e) {}
		
		// The && short-circuits, so setProcessParameters is not called when support is off, and
		// the grid is built only after a successful load.
		if((processParameterSupport ) &&(setProcessParameters(args.get(OBJECT_ID))) )
			updateDataGrid();
	}
	
	private boolean isConfirmationPage ( ) {
		return PAGE_CONFIRM.equals(getComponentPage());
	}

	/**
	 * Cancel changes from the dialog.
	 * @return false when returning to the start page, otherwise true.
	 */
	public boolean onCancelChanges() {
		// On the confirm page Cancel goes back to the start page and returns false; on the start
		// page it returns true.
		if (isConfirmationPage()) {
			setComponentPage(PAGE_START);
			return false;
		} 
		return true;
	}

	/**
	 * Commit data changes to the repository after the dialog <b>Ok</b> button is hit.
	 * @return true if the changes were saved, otherwise false.
	 */
	public boolean onCommitChanges() {

		if (isConfirmationPage()) {
			// Each changed value is set and saved on its own; if a later save fails, values
			// already saved stay saved and the dialog returns to the start page with the error.
			Enumeration enumeration = m_modDataValue.keys();

			while (enumeration.hasMoreElements ()) {
				Object key = enumeration.nextElement();

				Object value = m_modDataValue.get(key);

				try {
					getProcess().setPrimitiveParameterValue(key.toString(), value);
					getProcess().save();
				}
				catch (DfException e) {
					setExceptionMessage(getString(MSG_ERROR_SAVING_PRO_VAR) + ":" + e.getMessage());
					setComponentPage(PAGE_START);
					// The start grid is rebuilt from the loaded baseline values, not from what was
					// typed.
					updateDataGrid();
					return false;
				}
			}
			return true;
		}
		else {
			// Errors and changes from an earlier pass are discarded so validation starts fresh.
			m_exceptionMessage = null;
			m_modDataValue.clear();
			if(showConfirmationPage()) {
				  setComponentPage(PAGE_CONFIRM);
				  updateModifiedDatagrid();
			}
	        // Returns false either way: the dialog stays open, on the confirm page when validation
	        // passed or on the start page with the errors.
	        return false;
		}
	}

	/**
	 * update modified parameters grid.
	 */
	public void updateModifiedDatagrid() {
		Datagrid domainListDg = (Datagrid)getControl(CONTROL_GRID_MOD, Datagrid.class);
		TableResultSet rs = new TableResultSet(m_priColNamesMod);
		
		DateFormat dateFormat = null;		
		Enumeration enumeration = m_modDataValue.keys();
		while (enumeration.hasMoreElements ()) {
			Object key = enumeration.nextElement();			
			Object oldValue = m_primitiveDataValue.get(key);
			
			Object value = m_modDataValue.get(key);
			// Dates show old and new values formatted as medium date and time in the user's
			// locale; other types show as stored, so a boolean's new value appears as the typed
			// string.
			if(oldValue instanceof Date) {
				dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, LocaleService.getLocale());
				rs.add(setRowValues(key, dateFormat.format((Date)oldValue), dateFormat.format((Date)value)));
			}
			else {
				rs.add(setRowValues(key, oldValue, value));
			}
		}
		
		domainListDg.getDataProvider().clearResults();
		domainListDg.getDataProvider().setDfSession(getDfSession());
		domainListDg.getDataProvider().setResultSet(rs, null);
	}
	
	private boolean showConfirmationPage() {
		Datagrid projectListDg = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

		// The grid's contained controls can include non-row controls; i counts only DatagridRow
		// entries so it matches the row index used to look up each row's controls.
		Iterator it = projectListDg.getContainedControls();
		int i = 0;
		while (it.hasNext()) {
			if (!(it.next() instanceof DatagridRow)) continue;
			
			Label roleNameLabel = (Label) getControl(COL_NAME, i, Label.class);
			String strRoleName = roleNameLabel.getLabel(); 

			if(strRoleName != null) {
				// Rows whose name label is not a loaded parameter are skipped.
				if(m_primitiveDataValue.containsKey(strRoleName)) {
					Object oldValue = m_primitiveDataValue.get(strRoleName);
					buildModifiedData(i,oldValue);
				}
			} 
			++i;
		}
		
		String exception = getExceptionMessage();
		
		// True only when no error message was recorded while checking the rows.
		return (exception == null || exception.length()<=0);
	}
	

	/**
	 * initiate the grid
	 */
	protected void updateDataGrid() {
		Datagrid paramListDg = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
		TableResultSet rs = new TableResultSet(m_priColNames);
		
		// Hashtable enumeration order is unspecified, so rows are not sorted by name.
		Enumeration enumeration = m_primitiveDataValue.keys();
		while (enumeration.hasMoreElements ()) {
			Object key = enumeration.nextElement();
			
			Object value = m_primitiveDataValue.get(key);
			// The type column comes from the value's class: Date gives DATE, Integer INTEGER,
			// Boolean BOOLEAN, Double FLOAT, and any other class, such as Long, gives STRING.
			// buildModifiedData later reads this column to choose how to parse the edit.
			if(value instanceof Date) {
				rs.add(setRowValues(key, value, COL_DATE_TYPE));
			}
			else {
				String type = COL_STRING_TYPE;
				if(value instanceof Integer) {
					type = COL_INT_TYPE;
				}
				else if(value instanceof Boolean) {
					type = COL_BOOL_TYPE;
				}
				else if(value instanceof Double){
					type = COL_FLOAT_TYPE;
				}

				rs.add(setRowValues(key, value, type));
			}
		}
		ScrollableResultSetAdapter scrollableresultSetAdapter = new ScrollableResultSetAdapter(rs);
		paramListDg.getDataProvider().clearResults();
		paramListDg.getDataProvider().setDfSession(getDfSession());
		paramListDg.getDataProvider().setScrollableResultSet(scrollableresultSetAdapter);
	}
	
	/**
	 * Load the process parameters of an object.
	 * Parameters:
	 * @param objIdStr The id of the process object in string
	 * @return true - success, false - false.
	 */
	protected boolean setProcessParameters(String objIdStr) {
		try {
			DfId objId = new DfId(objIdStr);
			setProcess((IDfProcessEx)getDfSession().getObject(objId));
			// A null object from the session yields false and leaves the grid unbuilt.
			if(getProcess() == null) {
				return false;
			}
			
        	// Every parameter name is read with its primitive value; a DfException partway leaves
        	// the names read so far in the map and returns false with a return error.
        	for(String key:getProcess().getParameterNames()) {
				Object primitive = getProcess().getPrimitiveParameterValue(key);
				m_primitiveDataValue.put(key, primitive);				        	
        	}            	   	
		}
		catch (DfException e) {
			setErrorMessage(MSG_ERROR_FETCHING_PRO_VAR, e);
			return false;
		}
	
		return true;
	}
	
	/**
	 * Builds one three-column grid row; the third value is the type for the main grid or the new
	 * value for the confirm grid.
	 */
	private Object[] setRowValues(Object prop, Object value, Object valueMod) {
		Object[] arr = new Object[3];
		arr[0]= prop;
		arr[1]= value;
		arr[2]= valueMod;
		return arr;
	}
	
	public int getPrimitiveDataCount() {
		return m_primitiveDataValue.size();
	}
	
	public int getModifiedDataCount() {
		return m_modDataValue.size();
	}
	
	private IDfProcessEx getProcess() {
		return m_process;
	}
	
	private void setProcess(IDfProcessEx p) {
		m_process = p;
	}

	private void setErrorMessage(String msg, Object []array, Exception e) {
		setReturnError(msg, array, e);
	}
	
	public String getExceptionMessage() {
		if( m_exceptionMessage != null) {
			return m_exceptionMessage.toString();
		}
		return null;
	}
	
	/**
	 * The first message starts the buffer with the localized MSG_ERROR_MESSAGES header; two
	 * messages give header, delimiter, first, delimiter, second. A null message is ignored.
	 */
	public void setExceptionMessage(String message) {
		if(message != null) {

			if(m_exceptionMessage == null) {
				m_exceptionMessage = new StringBuffer(getString("MSG_ERROR_MESSAGES"));
				m_exceptionMessage.append(DELIMINATOR);		
				m_exceptionMessage.append(message);				
			}
			else {
				m_exceptionMessage.append(DELIMINATOR);		
				m_exceptionMessage.append(message);				
			}
		}
	}
	

	private void setErrorMessage(String msg, Exception e) {
		setReturnError(msg, null, e);
	}
	
	//for modified data 
	private void buildModifiedData(int i, Object oldValue) {
		// Compares row i of the main grid with its loaded value oldValue and, when they differ,
		// stores the parsed new value in m_modDataValue under the row's name; invalid input only
		// adds a message.
		Label nameLabel = (Label)getControl(COL_NAME, i, Label.class);
		String propName = (String)nameLabel.getLabel();
		
		Label typeLabel = (Label)getControl(COL_TYPE, i, Label.class);
		String valueType = (String)typeLabel.getLabel();
		
		if(valueType.equals(COL_DATE_TYPE)) {
			DateTime datetime = (DateTime)getControl(COL_VALUE, i, DateTime.class);
			// An entry that is neither a valid date nor undefined is rejected. A valid date is
			// parsed only when its time is also valid; an undefined date is also handed to the
			// parser, and a defined date with an invalid time falls to the final error branch.
			if(!datetime.isValidDate() && !datetime.isUndefinedDate() ) { 
				setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_DATE_VALUE), datetime.getValue(), propName));
			}
			else if((datetime.isValidTime() && !datetime.isUndefinedDate()) || datetime.isUndefinedDate()) {
				// Parsing uses the date and time styles reported by the control itself.
				DateFormat dateFormat = DateFormat.getDateTimeInstance(datetime.getDateFormat(), datetime.getTimeFormat());
				try {
        			Date newdate = dateFormat.parse(datetime.getValue());
        			Date olddate = (Date)oldValue;
        			// compareTo checks to the millisecond, so only a real change is stored.
        			if(olddate.compareTo(newdate) != 0) {
        				m_modDataValue.put(propName, newdate);
        			}
				}
				catch (ParseException e) {
					setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_DATE_VALUE), datetime.getValue(), propName));
				}
			}
			else {
				setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_DATE_VALUE), datetime.getValue(), propName));
			}			
		}
		else {
			Text rowText = (Text)getControl(COL_VALUE, i, Text.class);
			String strValue = rowText.getValue();
			
			// A blank value adds a message but does not stop the checks below; an empty INTEGER
			// field also fails Integer.parseInt, so it reports both a blank and an invalid-integer
			// message.
			if(strValue == null || strValue.length() < 1) {
				setExceptionMessage(MessageFormat.format(getString(MSG_BLANK_VALUES),nameLabel.getLabel(), propName));
			} 

			if(valueType.equals(COL_INT_TYPE)) {
				try {
					int intValue = Integer.parseInt(strValue);
					// Compared as numbers, so "05" against a stored 5 counts as unchanged.
					if(((Integer)oldValue).intValue() != intValue)  {
						m_modDataValue.put(propName, intValue);
					}
				}
				catch(NumberFormatException e) {
					setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_INT_VALUE), strValue, propName));
				}
			}
			else if(valueType.equals(COL_FLOAT_TYPE)) {
				try {
					double doubleValue = Double.parseDouble(strValue);
					// Compared as doubles, so "1.50" against a stored 1.5 counts as unchanged.
					if(((Double)oldValue).doubleValue() != doubleValue)  {
						m_modDataValue.put(propName, doubleValue);
					}
				}
				catch(NumberFormatException e) {
					setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_FLOAT_VALUE), strValue, propName));
				}
			}
			else if(valueType.equals(COL_BOOL_TYPE)) {
				// Accepts true or false in any case. The change test compares oldValue by
				// reference with the cached Boolean instance from Boolean.valueOf, and a changed
				// value is stored as the typed string, for example "TRUE", not as a Boolean.
				if(!(strValue.equalsIgnoreCase(TRUE)) && !(strValue.equalsIgnoreCase(FALSE)) ) {
					setExceptionMessage(MessageFormat.format(getString(MSG_INVALID_BOOL_VALUE), strValue, propName));
				}
				else if(oldValue != Boolean.valueOf(strValue)){
					m_modDataValue.put(propName, strValue);
				}				
			}
			else {
				// Any other type is compared with equals against the loaded value; the text is
				// stored as typed when it differs.
				if(oldValue.equals(strValue)) {
				}
				else {
					m_modDataValue.put(propName, strValue);	
				}
			}
		}
	}

}
