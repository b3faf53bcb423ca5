/*
 * JSP tag that renders the read-only XForms table control. setControlProperties copies layout,
 * column metadata, delimiter and rows from the ContextAwareReadOnlyTable element into the
 * XFormsReadOnlyTable control. For a visible control, renderEnd then calls renderDatagrid, which
 * builds a TableResultSet with bookkeeping columns in front, sets up the nested controls and
 * includes the grid JSP. It also writes the ids of preselected rows into a hidden field that the
 * control reads back on submit.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.xforms.ui.ContextAwareReadOnlyTable;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsReadOnlyTableTag extends XFormsControlTag {

	private static final int BUFFER_SIZE = 1024;
	/**
	 * These are suffixes of nested controls; getControl(String, Class) looks each one up as the
	 * control name, an underscore and the suffix.
	 */
	public static final String CONTROL_GRID = "datagrid";
	public static final String CONTROL_SPACER = "spacer";
	public static final String CONTROL_CHECKALL = "checkall";
	public static final String CONTROL_LOCK = "sortimg";
	public static final String CONTROL_ADDOBJIDS = "addobjectids";
	public static final String COPNTROL_NODATALABEL = "nodataLabel";
	public static final String COPNTROL_HEADERCELLLIST = "headerCellList";
	public static final String COPNTROL_DATAROWCELLLIST = "dataRowCellList";
	public static final String COPNTROL_ITEMPAERPAGELABEL = "itemperpagelabel";
	public static final String CONTROL_THUMBNAILS = "chkthumbs";

	/**
	 * return the control class type
	 */
	protected Class getControlClass() {
		return XFormsReadOnlyTable.class;
	}

	/**
	 * baseControlTag call this method to set the common properties for the
	 * control instance.
	 * 
	 * @param control
	 *            control instance.
	 */
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);

		// get XForms control from containing form
		Form form = this.getForm();
		// Properties are refreshed only when both the XForms container and the table element are
		// found; otherwise the control keeps its earlier values.
		XForms xformsContainer = (XForms) form.getControl(getXFormsId());
		if (xformsContainer != null) {
			// lookup the read-only table element by id, return if not
			// found.
			AbstractFormControl xformsElement = xformsContainer
					.getXFormsElementById(getXFormsElementId());
			if (xformsElement != null) {
				ContextAwareReadOnlyTable element = (ContextAwareReadOnlyTable) (Object) xformsElement;
				XFormsReadOnlyTable readonlyTable = (XFormsReadOnlyTable) control;
				// refresh properties
				readonlyTable
						.setMultipleSelect(Boolean.valueOf(element.getIsMultiple()));
				readonlyTable
						.setWidthAutoFit(Boolean.valueOf(element.getWidthAutoFit()));
				readonlyTable
						.setHeightAutoFit(Boolean.valueOf(element.getHeightAutoFit()));
				String width = element.getWidth();
				String height = element.getHeight();
				// Width and height are parsed as decimal integers, so a non-numeric value throws
				// NumberFormatException. A null leaves the -1 default or the earlier value in
				// place.
				if (width != null) {
					readonlyTable.setWidth(Integer.valueOf(width, 10));
				}
				if (height != null) {
					readonlyTable.setHeight(Integer.valueOf(height, 10));
				}

				readonlyTable.setColumnIds(element.getColumnIds());
				readonlyTable.setColumnNames(element.getColumnNames());
				readonlyTable.setColumnAutoFits(element.getColumnAutoFits());
				readonlyTable.setColumnWidths(element.getColumnWidths());
				readonlyTable.setColumnVisible(element.getColumnVisible());
				readonlyTable.setSelectedColumnId(element.getSelectedColumnId());
				readonlyTable.setDelimiter(element.getDelimiter());
				readonlyTable.setDataSet(element.getData());
			}
		}
	}

	/**
	 * Populates the nested controls and renders the data grid.
	 */
	private void renderDatagrid(JspWriter out) {

		// Every exception in this method is caught and only printed, so a rendering error does not
		// reach the caller.
		try {
			// populate controls and grid rendering
			XFormsReadOnlyTable control = (XFormsReadOnlyTable) getControl();
			StringBuffer buf = new StringBuffer(BUFFER_SIZE);
			// The vectors are copied, so the bookkeeping columns added below do not enter the
			// control's own column lists, which onControlInitialized reads.
			Vector columnIds = (Vector) control.getColumnIds().clone();
			Vector columnNames = (Vector) control.getColumnNames().clone();
			Vector columnVisibles = (Vector) control.getColumnVisible().clone();
			Vector data = control.getDataSet();
			Vector tableDatas = new Vector();
			boolean isMultiple = control.getMultipleSelect();
			boolean isSelectionAllowed = control.isSelecttionAllowed();
			String tableColumnId = "selected";

			// add selected flag to column Ids
			columnIds.insertElementAt(tableColumnId, 0);
			columnNames.insertElementAt(tableColumnId, 0);
			columnVisibles.insertElementAt("false", 0);

			// add selected selectedCol to column Ids
			String extraColumn = "selectedCol";
			columnIds.insertElementAt(extraColumn, 0);
			columnNames.insertElementAt(extraColumn, 0);
			columnVisibles.insertElementAt("false", 0);

			// add single select/multiple select variation to 1st column
			String selVariation = isMultiple ? "multiselect" : "singleselect";
			if (isSelectionAllowed) {
				columnIds.insertElementAt(selVariation, 0);
				columnNames.insertElementAt(selVariation, 0);
				columnVisibles.insertElementAt("false", 0);
			}

			String enableString = control.isEnabled() ? "enabled" : "disabled";
			columnIds.insertElementAt(enableString, 0);
			columnNames.insertElementAt(enableString, 0);
			columnVisibles.insertElementAt("false", 0);

			// show the spacer control only when selection is allowed
			Panel spacer = (Panel) getControl(CONTROL_SPACER, Panel.class);
			spacer.setVisible(isSelectionAllowed);

			// hide the other controls
			Checkbox checkall = (Checkbox) getControl(CONTROL_THUMBNAILS,
					Checkbox.class);
			checkall.setVisible(false);
			Panel sortImg = (Panel) getControl(CONTROL_LOCK, Panel.class);
			sortImg.setVisible(false);

			// reset hidden list of selected object ids
			Hidden addObjIds = (Hidden) getControl(CONTROL_ADDOBJIDS,
					Hidden.class);
			// Cleared before the row loop, so it ends up holding only the ids of rows marked
			// selected in this render.
			addObjIds.setValue("");

			// add no data message
			Label noDataLabel = (Label) getControl(COPNTROL_NODATALABEL,
					Label.class);
			NlsResourceBundle resource = new NlsResourceBundle(
					"com.seldevia.web.formext.control.xforms.xformscontrol.XFormsReadOnlyTableNlsProp");
			noDataLabel.setLabel(resource.getString("MSG_NO_ITEMS",
					LocaleService.getLocale()));
			Label itemPerPageLabel = (Label) getControl(COPNTROL_ITEMPAERPAGELABEL,
					Label.class);
			itemPerPageLabel.setLabel(resource.getString("MSG_SHOW_ITEMS",
					LocaleService.getLocale()));

			// Each row gets the same prefix as the header, again by inserting at index 0: the
			// enabled string, the selection variation when selection is allowed, the selected
			// column's value, and the Boolean selection flag.
			for (int i = 0; i < data.size(); i++) {
				ContextAwareReadOnlyTable.ReadOnlyTableItem dataItem = (ContextAwareReadOnlyTable.ReadOnlyTableItem) data.get(i);
				Vector vector = dataItem.getData();
				// value of the selected column
				String columnId = (String) vector.get(control.getSelectedColumnIndex());
				boolean isSelected = dataItem.isSelected();

				// put selected flag in front
				vector.insertElementAt(Boolean.valueOf(isSelected), 0);

				// put columnId value
				vector.insertElementAt(columnId, 0);

				// put single select/multiple select variation to 1st column
				if (isSelectionAllowed) {
					vector.insertElementAt(selVariation, 0);
				}
				vector.insertElementAt(enableString, 0);

				// Selected ids are joined with semicolons, so rows "A" and "C" selected give
				// "A;C". updateXFormsElement later replaces each semicolon with the delimiter.
				if (isSelected) {
					// setup addObjectIds
					String addObjIdsStr = addObjIds.getValue();
					if (addObjIdsStr != null && addObjIdsStr.length() > 0)
						addObjIdsStr += ";";
					addObjIds.setValue(addObjIdsStr + columnId);
				}

				tableDatas.add(vector);
			}

			String columnName[] = new String[columnIds.size()];
			columnIds.toArray(columnName);
			// Header names come from the prefixed id list, so they line up with the prefixed row
			// vectors.
			TableResultSet resultSet = new TableResultSet(tableDatas, columnName);

			Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID,
					Datagrid.class);

			// add listener to detect assigned fields and labels
			((Component) getControl().getContainer()).addControlListener(control);

			datagrid.getDataProvider().setScrollableResultSet(resultSet);

			ClientInfo clientInfo = ClientInfoService.getInfo();
			// An overflow div is opened when either width or height is not auto-fit, and a size is
			// written only for a fixed dimension with a value above zero. For the MSIE client, a
			// fixed width with auto height also hides the vertical scroll bar.
			if (!control.getHeightAutoFit() || !control.getWidthAutoFit()) {
				if (!control.getHeightAutoFit() || !control.getWidthAutoFit()) {
					buf.append("<div style='overflow: auto");
					if (!control.getWidthAutoFit() && control.getWidth() > 0)
						buf.append("; width: ").append(control.getWidth());
					if (!control.getHeightAutoFit() && control.getHeight() > 0)
						buf.append("; height: ").append(control.getHeight());

					if (clientInfo.isBrowser(ClientInfo.MSIE)) {
						if (!control.getWidthAutoFit() && control.getWidth() > 0
								&& control.getHeightAutoFit()) {
							// hide the vertical scroll bar since it's never
							// needed under this case
							buf.append("; overflow-y:hidden");
						}
					}
					buf.append("'>");
					out.println(buf.toString());
					buf.delete(0, buf.length());
				}
			}
			// The grid page receives the control name as control_prefix and the enabled state as
			// request parameters.
			pageContext.include("/webcomponent/xforms/datagrid.jsp?control_prefix="
					+ getControl().getName()+"&enable="+getControl().isEnabled());
			// Uses the same test as the opening, so the div is closed exactly when it was opened.
			if (!control.getHeightAutoFit() || !control.getWidthAutoFit()) {
				buf.append("</div>");
				out.print(buf.toString());
			}

			datagrid.getDataProvider().getDataHandler().refresh();

			Form form = getForm();
			form.setClientEvent("initSelections", null);

		} catch (Exception ex) {
			// Ignore
			ex.printStackTrace();
		}
	}

	/**
	 * Resolves the nested control named "<control name>_<suffix>": for example, suffix datagrid on
	 * a control named tbl gives tbl_datagrid.
	 */
	private Control getControl(String suffix, Class clazz) {
		return getForm().getControl(getControl().getName() + "_" + suffix, clazz);
	}

	protected void renderEnd(JspWriter out) throws IOException,
			JspTagException {
		// The grid is rendered after the base end rendering, and only for a visible control.
		super.renderEnd(out);

		// render the data grid when the control is visible
		if (getControl().isVisible()) {
			renderDatagrid(out);
		}
	}

	protected void renderClientEventTestRecordingCall(StringBuffer sb,
			String eventID, String parameters) {
		// Appends a recordClientEvent call with the control's test id, the event id and the
		// parameters, but only while test recording is on; otherwise sb is left unchanged.
		if (TestStepRecorder.isRecording()) {
			Control control = getControl();
			sb.append(
					"recordClientEvent(\"" + control.getTestId() + "\", \"")
					.append(eventID).append("\", \"").append(parameters)
					.append("\");");
		}
	}
}
