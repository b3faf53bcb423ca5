/*
 * Drives one named sub-panel for a single data-table field, using the field and the row data held
 * by its TableFieldControl container. When the tag starts, initVisible decides whether this panel
 * is shown from its own name and the column type. As a form control listener, onControlInitialized
 * then fills each recognized child control with the field's value from the row data. Both getField
 * and getFieldsData are read through a cast of getContainer, so the container must be a
 * TableFieldControl.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.services.collaboration.YesNo;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;

import java.util.Date;

/**
 * Panel that is only shown when it matches the type of the current column,
 * and that fills its contained controls with the field's value.
 */
public class TablePageFieldOptionPanel extends Panel implements IControlListener  {

	public TablePageFieldOptionPanel(){}
	
	/**
	 * Called from the tag's doStartTag before the body renders. The panel is hidden first and
	 * setVisibleAttribute then shows it only on a name/type match, so a reused panel does not stay
	 * visible from an earlier column. If getColumn returns null, m_columntype keeps its last
	 * value, which is 0 for a new panel, so only FIELD_PANEL and TEXT_PANEL would show.
	 */
	public void initVisible() throws DfException {
		if ((getColumn() != null))
			m_columntype = getColumn().getType();
		
		setVisible(false);
		setVisibleAttribute();
	}

	/**
	 * FIELD_PANEL is shown for every column type, and each other panel name is shown only for the
	 * types in its branch. For example, m_columntype 13 shows both DUEDATE_PANEL and TIME_PANEL,
	 * while 2 shows TIME_PANEL alone. A panel whose name matches no branch stays hidden from
	 * initVisible.
	 */
	private void setVisibleAttribute() {

		if (getName().equals(FIELD_PANEL)) {
			setVisible(true);
			return;
		}

		if (m_columntype == 13
				&& getName().equals(DUEDATE_PANEL)) {
			setVisible(true);
		} else if ((m_columntype == 13 || (m_columntype == 2))
				&& getName().equals(TIME_PANEL)) {
			setVisible(true);
		} else if (m_columntype == 1
				&& getName().equals(RICHTEXT_PANEL)) {
			setVisible(true);
		} else if (m_columntype == 7
				&& getName().equals(CHOICELIST_PANEL)) {
			setVisible(true);
		} else if (m_columntype == 8
				&& getName().equals(MEMBERS_PANEL)) {
			setVisible(true);
		} else if ((m_columntype == 0 || m_columntype == 4
				|| m_columntype == 3 || m_columntype == 5) && getName().equals(TEXT_PANEL)) {
			setVisible(true);
		} else if (m_columntype == 10
				&& getName().equals(COMMENTS_PANEL)) {
			setVisible(true);
		} else if (m_columntype == 6
				&& getName().equals(TRAFFICLIGHT_PANEL)) {

			setVisible(true);

		}else if(m_columntype==11
				&&getName().equals(PANEL_ATTACHMENTS)){
			
			setVisible(true);
			
		}

	}

	/**
	 * Acts only on control names it recognizes, and returns early when there is no container, the
	 * control has no name or there is no column. Dispatch depends on both name and column type,
	 * and branch order matters. GENERIC_FIELD takes the yes/no path only for type 5. FIELD_TIME
	 * reaches setDateTimeCell for type 2 but setDueDateStatus for type 13. The casts assume each
	 * named control has the class its setter expects.
	 */
	public void onControlInitialized(Form form, Control control) {

		TableFieldControl fieldcontrol = (TableFieldControl)getContainer();
		if (fieldcontrol == null) {
			return;
		}

		try {
			String name = control.getName();
			if ((name == null) || (getColumn() == null))
				return;

			if (name.equals(FIELD_NAME))
				setValueObjectName(control);

			// rich text
			else if (getColumn().getType() == 1
					&& name.equals(RICHTEXT_FIELD)) {
				setRichTextDisplay((RichTextDisplay) control);
			}
			else if(name.equals(GENERIC_FIELD)&&getColumn().getType()==5){
				setYesNoDisplay((Label)control);
			
			}else if (name.equals(GENERIC_FIELD)) {
				setValueObjectCellValue((Label) control);
				
			} else if (getColumn().getType() == 2
					&& name.equals(FIELD_TIME)) {

				setDateTimeCell((Label) control);

				// due date
			} else if (getColumn().getType() == 13
					&& (name.equals(DUE_DATE_STATUS) || name.equals(FIELD_TIME)))
				setDueDateStatus((Label) control);
			else if (getColumn().getType() == 7
					&& name.equals(CHOICELIST_FIELD))
				setChoices((Label) control);
			else if (getColumn().getType() == 8
					&& name.equals(MEMBERS_FIELD))
				setUserNames((Label) control);
			// traffic light
			else if (getColumn().getType() == 6
					&& (name.equals(PANEL_TRAFFICLIGHT_GREEN)
							|| name.equals(PANEL_TRAFFICLIGHT_YELLOW) || name
							.equals(PANEL_TRAFFICLIGHT_RED)))

				setTrafficLight((Panel) control);
			else
				return;

		} catch (DfException ex) {
			// The method declares no checked exceptions, so a DfException from the column or row
			// lookup is wrapped and rethrown unchecked.
			throw new WrapperRuntimeException(
					"Failed to initialize field control", ex);
		}
	}

	/**
	 * The field is read from the container on every call rather than cached, so each setter sees
	 * the container's current field.
	 */
	public IDataTableColumn getColumn() throws DfException {
		return ((TableFieldControl)getContainer()).getField();
	}

	private void setValueObjectName(Control control) throws DfException {
		IDataTableColumn field = getColumn();
		((Label) control).setLabel(field.getName());
	}

	/**
	 * Recursively walks up the container chain and returns the nearest ancestor that is a
	 * Component. It starts from the control's container, never the control itself, and expects
	 * such an ancestor to exist.
	 */
	Component getComponent(Control control) {
		Control container = control.getContainer();
		if (container instanceof Component)
			return (Component) container;
		return getComponent(container);
	}

	/**
	 * At most one of the three colored panels ends up visible. A panel is shown only when its name
	 * matches the row's light for this field and is hidden otherwise, so a light matching none of
	 * the three hides all of them.
	 */
	private void setTrafficLight(Panel panel) throws DfException {
		IDataTableColumn field = getColumn();
		IDataTableRow fieldsData = ((TableFieldControl)getContainer()).getFieldsData();

		if ((panel.getName().equals(PANEL_TRAFFICLIGHT_GREEN))
				&& (fieldsData.getTrafficLight(field.getId()) == TrafficLight.GREEN)) {

			panel.setVisible(true);

		} else if ((panel.getName().equals(PANEL_TRAFFICLIGHT_YELLOW))
				&& (fieldsData.getTrafficLight(field.getId()) == TrafficLight.YELLOW)) {

			panel.setVisible(true);

		} else if ((panel.getName().equals(PANEL_TRAFFICLIGHT_RED))
				&& (fieldsData.getTrafficLight(field.getId()) == TrafficLight.RED)) {

			panel.setVisible(true);

		} else {
			panel.setVisible(false);
		}
	}

	/**
	 * Serves the generic label for every type except 5, which is routed to setYesNoDisplay. Types
	 * 0, 4 and 3 read the plain text, the auto number converted with Integer.toString, and the
	 * number string. For any other type text_value stays null and is passed to setLabel unchanged.
	 */
	private void setValueObjectCellValue(Label label) throws DfException {

		IDataTableColumn field = getColumn();
		IDataTableRow fieldsData = ((TableFieldControl)getContainer()).getFieldsData();

		String text_value = null;
		if (field.getType() == 0){
			text_value = fieldsData.getPlainText((field.getId()));
		}else if(field.getType() == 4){
			int auto_value = fieldsData.getAutoNumber(field.getId());
			text_value = Integer.toString(auto_value);
		}else if(field.getType()== 3){
			String number_value = fieldsData.getNumberString(field.getId());
			text_value = number_value;
		}
		label.setLabel(text_value);
	}
	
	/**
	 * YES and NO map to the form's MSG_YES and MSG_NO strings, and any other value gives an empty
	 * label; getYesNo is called a second time when the first comparison fails.
	 */
	private void setYesNoDisplay(Label label) throws DfException {
		
		String isbol = null;
		IDataTableColumn field = getColumn();
		IDataTableRow fieldsData = ((TableFieldControl)getContainer()).getFieldsData();
		
		if(fieldsData.getYesNo(field.getId())==YesNo.YES)
			isbol = getForm().getString("MSG_YES");
		else if(fieldsData.getYesNo(field.getId())==YesNo.NO)
			isbol = getForm().getString("MSG_NO");
		else 
			isbol = "";
		
		label.setLabel(isbol);
		
	}

	private void setRichTextDisplay(RichTextDisplay control)throws DfException {

		IDataTableColumn field = getColumn();
		control.setValue(((TableFieldControl)getContainer()).getFieldsData().getFormattedText(field.getId()));
	}

	private void setDateTimeCell(Label label) throws DfException {

		IDataTableColumn column = getColumn();
		// getDate returns a holder whose own getDate yields the java.util.Date handed to
		// setDateLabel.
		setDateLabel(label, ((TableFieldControl)getContainer()).getFieldsData().getDate(column.getId()).getDate());
	}

	/**
	 * The "medium" style is used, and the date is passed to the formatter as epoch milliseconds in
	 * a string. A null date leaves the label's existing text untouched.
	 */
	private void setDateLabel(Label label, Date date) {
		DateValueFormatter formatter = new DateValueFormatter();
		formatter.setType("medium");
		if (date != null) {
			label.setLabel(formatter.format(Long.toString(date.getTime())));
		}
	}

	/**
	 * Serves two labels for the same column. DUE_DATE_STATUS shows MSG_YES when the due date is
	 * done and MSG_NO otherwise, while any other label routed here (FIELD_TIME) shows the due
	 * date's date.
	 */
	private void setDueDateStatus(Label label) throws DfException {

		IDataTableColumn column = getColumn();
		IDataTableRow dynamicDataRow =((TableFieldControl)getContainer()).getFieldsData();
		if (label.getName().equals(DUE_DATE_STATUS)) {
			String str = "";
			if (dynamicDataRow.getDueDate(column.getId()).isDone())
				str = getForm().getString("MSG_YES");
			else
				str = getForm().getString("MSG_NO");
			label.setLabel(str);
		} else {
			setDateLabel(label, dynamicDataRow.getDueDate(column.getId()).getDate().getDate());
		}
	}

	private void setUserNames(Label label) throws DfException {

		IDataTableColumn column = getColumn();
		IDataTableRow dynamicDataRow = ((TableFieldControl)getContainer()).getFieldsData();
		String userNames = "";
		// Multi-choice columns join all member names with the localized MSG_NAME_SEPARATOR, and
		// single-choice columns show the one member string.
		if (column.getAllowMultipleChoices())
			userNames = getMultiChoiceString(dynamicDataRow.getMembers(column.getId()), "MSG_NAME_SEPARATOR");
		else
			userNames = dynamicDataRow.getMember(column.getId());
		label.setLabel(userNames);
	}

	/**
	 * The localized separator goes only between items. For example, ["a","b","c"] gives "a" + sep
	 * + "b" + sep + "c", one item gives just that item, and an empty array gives "". The separator
	 * string is looked up again on each iteration.
	 */
	String getMultiChoiceString(String[] items, String separatorKey) {

		String str = "";
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				str = str + getForm().getString(separatorKey);
			str = str + items[i];
		}
		return str;
	}

	/**
	 * Follows the same pattern as setUserNames, using the choice values and MSG_CHOICE_SEPARATOR.
	 */
	private void setChoices(Label label) throws DfException {

		IDataTableColumn column = getColumn();
		IDataTableRow dynamicDataRow = ((TableFieldControl)getContainer()).getFieldsData();
		String choiceStr = "";
		if (column.getAllowMultipleChoices()) {
			choiceStr = getMultiChoiceString(dynamicDataRow.getChoices(column.getId()), "MSG_CHOICE_SEPARATOR");
		} else
			choiceStr = dynamicDataRow.getChoice(column.getId());
		label.setLabel(choiceStr);
	}

	/**
	 * Cached by initVisible and read only by setVisibleAttribute, whereas onControlInitialized
	 * reads the type from the column itself.
	 */
	private int m_columntype = 0;
	/**
	 * These names are compared with getName() of this panel or its child controls, so they must
	 * equal the names those controls are created with.
	 */
	public static final String FIELD_NAME = "field_name";
	public static final String FIELD_PANEL = "field_panel";
	public static final String GENERIC_FIELD = "generic_field";
	public static final String RICHTEXT_FIELD = "richtext_field";
	public static final String COMMENT_FIELD = "comment_field";
	public static final String FIELD_TIME = "datetime_field";
	public static final String CHOICELIST_FIELD = "choicelist_field";
	public static final String MEMBERS_FIELD = "members_field";
	public static final String DUE_DATE_STATUS = "due_date_status";
	public static final String DUE_DATE_LABEL = "due_date_label";
	public static final String DUEDATE_PANEL = "due_date_panel";
	public static final String TIME_PANEL = "time_panel";
	public static final String RICHTEXT_PANEL = "richtext_panel";
	public static final String TEXT_PANEL = "text_panel";
	public static final String CHOICELIST_PANEL = "choicelist_panel";
	public static final String MEMBERS_PANEL = "members_panel";
	public static final String COMMENTS_PANEL = "comments_panel";
	public static final String TRAFFICLIGHT_PANEL = "trafficlight_panel";
	public static final String PANEL_TRAFFICLIGHT_GREEN = "panel_trafficlight_green";
	public static final String PANEL_TRAFFICLIGHT_YELLOW = "panel_trafficlight_yellow";
	public static final String PANEL_TRAFFICLIGHT_RED = "panel_trafficlight_red";
	public static final String PANEL_ATTACHMENTS="panel_attachments";
	
	
}
