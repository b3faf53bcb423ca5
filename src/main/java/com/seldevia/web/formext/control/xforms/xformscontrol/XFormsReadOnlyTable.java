/*
 * Holds the server-side state of a read-only XForms table: layout settings, column metadata and
 * the row data copied from a ContextAwareReadOnlyTable element. On submit, updateXFormsElement
 * joins the selected ids with the delimiter, stores them through setValue and then re-reads the
 * rows from the XForms element. As a control listener, it configures a matching CellList to show
 * only the columns flagged visible. Ids, names and visibility flags are read with the same index,
 * so entry i of each describes the same column.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.ui.ContextAwareReadOnlyTable;

import java.util.Map;
import java.util.Vector;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsReadOnlyTable extends XFormsControl implements
		IControlListener {

	/**
	 * Default separator for the joined selection value, returned by getDelimiter whenever no
	 * delimiter has been set.
	 */
	protected static final String DELIMITER = "||";

	static final public String EVENT_ONVALUECHANGE = "onvaluechange";

	private boolean m_multipleSelect = false;
	private boolean m_widthAutoFit = false;
	/**
	 * A value of -1 means no width was supplied; the tag's renderer only writes a width style when
	 * the value is above zero.
	 */
	private int m_width = -1;
	private boolean m_heightAutoFit = false;
	/**
	 * Same convention as m_width: -1 means unset, and only values above zero are written as a
	 * height style.
	 */
	private int m_height = -1;
	private Vector m_columnIds = null;
	private Vector m_columnNames = null;
	private Vector m_columnAutoFits = null;
	private Vector m_columnWidths = null;
	private Vector m_columnVisible = null;
	private String m_selectedColumnId = null;
	private String m_delimiter = null;
	private Vector m_data = null;

	/**
	 * indicates whether CellList for the data grid has been initialized
	 */
	private boolean m_bCellListInitialized = false;

	/**
	 * Updates XForms nodes affected by this control.
	 */
	public void updateXFormsElement() {

		StringBuffer newValue = new StringBuffer(20);
		String delimiter = getDelimiter();

		Map requestParams = getPageContext().getRequest().getParameterMap();
		Object param = requestParams.get(getElementName());
		// The submitted table field takes priority, and every value posted under the element name
		// is joined: for example, values "a" and "b" with the default delimiter give "a||b".
		if (param != null && param instanceof String[]
				&& ((String[]) param).length > 0) {
			for (int i = 0; i < ((String[]) param).length; i++) {
				if (i != 0) {
					newValue.append(delimiter);
				}
				newValue.append(((String[]) param)[i]);
			}
		} else {
			// Without that field, the code falls back to the hidden addobjectids field, which the
			// tag fills with semicolon-separated ids of preselected rows, so "a;b" becomes "a||b".
			// If neither field is present, the value becomes the empty string.
			param = requestParams.get(getElementName("addobjectids"));
			if (param != null && param instanceof String[]
					&& ((String[]) param).length > 0) {
				String addObjectIds = ((String[]) param)[0];
				if (addObjectIds != null && addObjectIds.length() > 0) {
					addObjectIds = addObjectIds.replaceAll(";", delimiter);
					newValue.append(addObjectIds);
				}
			}
		}

		setValue(convertToUTF8(newValue.toString()));
		// Runs after setValue and replaces m_data with the rows held by the XForms element,
		// discarding whatever setDataSet stored before.
		updateDataSet();
	}

	/**
	 * @param multipleSelect
	 *            true for multiple-select, false otherwise
	 */
	public void setMultipleSelect(boolean multipleSelect) {
		m_multipleSelect = multipleSelect;
	}

	/**
	 * @return true for multiple-select, false otherwise
	 */
	public boolean getMultipleSelect() {
		return m_multipleSelect;
	}

	/**
	 * @param widthAutoFit
	 *            true if the width fits automatically, false otherwise
	 */
	public void setWidthAutoFit(boolean widthAutoFit) {
		m_widthAutoFit = widthAutoFit;
	}

	/**
	 * @return true if the width fits automatically, false otherwise
	 */
	public boolean getWidthAutoFit() {
		return m_widthAutoFit;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	public int getWidth() {
		return m_width;
	}

	public void setHeightAutoFit(boolean heightautofit) {
		m_heightAutoFit = heightautofit;
	}

	public boolean getHeightAutoFit() {
		return m_heightAutoFit;
	}

	public void setHeight(int height) {
		m_height = height;
	}

	public int getHeight() {
		return m_height;
	}

	/**
	 * Stores a copy, so later changes to the caller's vector are not seen. A null or empty
	 * argument becomes a new empty vector, never null.
	 */
	public void setColumnIds(Vector columnIds) {
		if (columnIds != null && columnIds.size() > 0)
			m_columnIds = (Vector) columnIds.clone();
		else
			m_columnIds = new Vector();
	}

	public Vector getColumnIds() {
		return m_columnIds;
	}

	public void setColumnNames(Vector items) {
		if (items != null && items.size() > 0)
			m_columnNames = (Vector) items.clone();
		else
			m_columnNames = new Vector();
	}

	public Vector getColumnAutoFits() {
		return m_columnAutoFits;
	}

	/**
	 * Unlike setColumnIds and setColumnNames, this keeps the caller's vector itself rather than a
	 * copy. A null or empty argument still becomes an empty vector.
	 */
	public void setColumnAutoFits(Vector items) {
		if (items != null && items.size() > 0)
			m_columnAutoFits = items;
		else
			m_columnAutoFits = new Vector();
	}

	public Vector getColumnWidths() {
		return m_columnWidths;
	}

	public void setColumnWidths(Vector items) {
		if (items != null && items.size() > 0)
			m_columnWidths = items;
		else
			m_columnWidths = new Vector();
	}

	public Vector getColumnVisible() {
		return m_columnVisible;
	}

	public void setColumnVisible(Vector items) {
		if (items != null && items.size() > 0)
			m_columnVisible = items;
		else
			m_columnVisible = new Vector();
	}

	public Vector getColumnNames() {
		return m_columnNames;
	}

	public void setSelectedColumnId(String columnId) {
		m_selectedColumnId = columnId;
	}

	public String getSelectedColumnId() {
		return m_selectedColumnId;
	}

	public void setDelimiter(String delimiter) {
		m_delimiter = delimiter;
	}

	public String getDelimiter() {
		if (m_delimiter == null)
			return DELIMITER;
		return m_delimiter;
	}

	/**
	 * Returns the position of the selected column id within m_columnIds, or 0 when no id is set or
	 * the id is not found. m_columnIds must already be set before a non-null id is looked up.
	 */
	public int getSelectedColumnIndex() {
		int index = 0;
		if (m_selectedColumnId != null) {
			int loc = m_columnIds.indexOf(m_selectedColumnId);
			if (loc != -1)
				index = loc;
		}
		return index;
	}

	/**
	 * Selection is offered only when a non-empty selected column id is configured.
	 */
	public boolean isSelecttionAllowed() {
		return m_selectedColumnId != null && m_selectedColumnId.length() > 0;
	}

	/**
	 * set the data set
	 * 
	 * @param data
	 *            the table data
	 */
	public void setDataSet(Vector data) {
		m_data = data;

	}

	/**
	 * obtain the data set
	 * 
	 * @return the table data
	 */
	public Vector getDataSet() {
		return m_data;
	}

	/**
	 * Looks up the XForms container control by id and then the table element inside it; m_data is
	 * left unchanged when either one is missing.
	 */
	private void updateDataSet() {
		XForms xforms = (XForms) this.getForm().getControl(getXFormsId());
		if (xforms != null) {
			// lookup the read-only table element by id. Return if not
			// found.
			AbstractFormControl xformsElement = xforms
					.getXFormsElementById(getXFormsElementId());
			if (xformsElement != null) {
				ContextAwareReadOnlyTable element = (ContextAwareReadOnlyTable) (Object) xformsElement;
				m_data = element.getData();
			}
		}
	}

	/**
	 * Returns array of supported client-side script event names.
	 * 
	 * @return An array of supported event names.
	 */
	public String[] getEventNames() {
		return Util.concatarray(super.getEventNames(), new String[] { EVENT_ONVALUECHANGE });
	}

	public void onControlInitialized(Form form, Control control)
	{
		if (control instanceof CellList)
		{
			CellList cellList = (CellList) control;
			// Configures the first CellList seen, and after that only lists whose name starts with
			// this control's name.
			if (!m_bCellListInitialized || cellList.getName().startsWith(getName()))
			{
				//need to hide the column if it's not visible
				int noColToShow = m_columnVisible.size();
				Vector fieldIds = new Vector();
				Vector colLabels = new Vector();
				for (int i = 0; i < noColToShow; i++)
				{
					Boolean visible = Boolean.valueOf((String) m_columnVisible.get(i));
					Object id = m_columnIds.get(i);
					Object label = m_columnNames.get(i);
					if (visible.booleanValue())
					{
						fieldIds.add(id);
						colLabels.add(label);
					}

				}
				String[] ids = new String[fieldIds.size()];
				fieldIds.toArray(ids);
				String[] labels = new String[colLabels.size()];
				colLabels.toArray(labels);
				cellList.setFields(ids);
				cellList.setLabels(labels);
				m_bCellListInitialized = true;
			}
		}
	}
}
