/*
 * Shows one options panel for the column a TableFieldControl currently points at and fills the
 * controls inside it. initVisible hides the panel and shows it again only when the panel's name
 * fits the column's type code. As a form control listener, onControlInitialized receives each
 * control as it is created, dispatches on its name, and fills values from the current column, its
 * schema and the container's initial field set. Every lookup goes through the container's
 * countdown, so each call reflects whichever column is being rendered at that moment.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;

import java.util.Set;

public class TableFieldOptionPanel extends Panel implements IControlListener {

    public void onInit(ArgumentList arglist) {
        try {
            initVisible();
        } catch (DfException e) {
            e.printStackTrace();
        }
        super.onInit(arglist);
    }

    public void initVisible() throws DfException {
        IDataTableSchema m_dtts = ((TableFieldControl) this.getContainer()).getSchema();
        // Hidden first because setVisibleAttribute can only turn a panel on; with no schema, code
        // 0 leaves only the generic panel visible.
        setVisible(false);
        if (m_dtts == null)
            setVisibleAttribute(0);
        else if (getContainer() != null)
            setVisibleAttribute(((TableFieldControl) this.getContainer()).getField().getType());
    }

    public void onControlInitialized(Form form, Control control) {
        TableFieldControl field = (TableFieldControl) getContainer();
        try {
            if (field == null)
                return;
            String contName = control.getName();
            // Controls created outside a column pass, or after the countdown has run past the last
            // column, are left untouched.
            if (contName == null || getColumn() == null)
                return;

            if (contName.equals(TableFieldControl.FIELD_NAME)) {
                setValueObjectName(control);
                return;
            } else if (contName.equals(TableFieldControl.REMOVEFIELD)) {
                setRemoveField(control);
                return;
            } else if (contName.equals(TableFieldControl.DROPDOWNLIST_LIST)) {
                setValueDropDownlist(control);
                return;
            } else if (contName.equals(TableFieldControl.MULTIPLECHOICESCHOICELIST)
                    || contName.equals(TableFieldControl.MULTIPLECHOICESMEMBER)) {
                setCheckBox(control, getColumn().getAllowMultipleChoices());
                return;
            } else if (contName.equals(TableFieldControl.DUEDATE)) {
                // Only code 13 checks the due date box; code 2 selects the same date type in the
                // drop-down but leaves this box unchecked.
                if (getColumn().getType() == 13) {
                    setCheckBox(control, true);
                } else
                    setCheckBox(control, false);
                return;
            } else if (contName.equals(TableFieldControl.MEMBERNAMES)) {
                setMembers(control);
                return;
            } else if (contName.equals(TableFieldControl.SELECTEDMEMBERS)) {
                setSelectecMembers(control);
                return;
            } else if (contName.equals(TableFieldControl.CHOICES)) {
                setChoices(control);
                return;
            } else if (contName.equals(TableFieldControl.LIFECYCLENAME)) {
                setLifecycleName(control);
                return;
            } else if (contName.indexOf(TableFieldControl.USEASNAMEFIELD) != -1)
                setNameColumn(control);
        } catch (DfException e) {
            throw new WrapperRuntimeException("Failed to initialize field control", e);
        }
    }

    /**
     * The remove control is disabled for the schema's title column, so that column cannot be
     * removed through this control.
     */
    private void setRemoveField(Control control) throws DfException {
        IDataTableColumn nameColumn = ((TableFieldControl) getContainer()).getSchema().getTitleColumn();
        IDataTableColumn removformColumn = getColumn();
        if (nameColumn != null && nameColumn.getId().equals(removformColumn.getId())) {
            control.setEnabled(false);
        }
        return;
    }

    /**
     * Checks the radio for the title column; it stays enabled only for codes 0, 3 and 4, the same
     * set as canbeNameColumn, and only while no initial fields are set.
     */
    private void setNameColumn(Control control) throws DfException {
        IDataTableColumn nameColumn = ((TableFieldControl) getContainer()).getSchema().getTitleColumn();
        IDataTableColumn currColumn = getColumn();
        if (nameColumn != null && nameColumn.getId().equals(currColumn.getId()))
            ((Radio) control).setValue(true);
        int type = getColumn().getType();
        if ((type == 0) || (type == 3) || (type == 4)) {

            if (((TableFieldControl) getContainer()).getinitialFields() != null
                    && ((TableFieldControl) getContainer()).getinitialFields().size() > 0)
                control.setEnabled(false);
            else
                control.setEnabled(true);
        } else
            control.setEnabled(false);
    }

    public IDataTableColumn getColumn() throws DfException {
        TableFieldControl container = (TableFieldControl) getContainer();
        return container.getField();
    }

    private void setValueObjectName(Control control) throws DfException {
        IDataTableColumn column = getColumn();
        ((Text) control).setValue(column.getName());
    }

    /**
     * Shows the name of the object the column's business policy id refers to; the text control is
     * disabled whether or not an id exists.
     */
    private void setLifecycleName(Control control) throws DfException {
        IDataTableColumn column = getColumn();
        IDfId id = column.getBusinessPolicy();
        if (id != null && !id.isNull()) {
            IDfSysObject object = (IDfSysObject) getComponent(this).getDfSession().getObject(id);
            ((Text) control).setValue(object.getObjectName());
        }
        control.setEnabled(false);
    }

    /**
     * Selects the message key for the column's type, locks the drop-down for initial fields, and
     * recomputes this panel's visibility from the same type.
     */
    private void setValueDropDownlist(Control control) throws DfException {
        String datatype = "";
        int type = -1;

        IDataTableColumn column = ((TableFieldControl) getContainer()).getField();
        type = column.getType();

        // Set the default data type choice in the drop-downlist.
        datatype = getColumnType(type);
        ((DropDownList) control).setValue(datatype);

        // The data type of an initial field cannot be edited.
        Set field = ((TableFieldControl) getContainer()).getinitialFields();
        if (field != null) {
            if (field.contains(getColumn().getId()))
                control.setEnabled(false);
        }

        // Set the configuration panel visible or invisible
        setVisibleAttribute(getColumn().getType());
    }

    /**
     * Reverse of TableFieldControl.getColumnType: 0 gives MSG_PLAIN_TEXT, both 2 and 13 give
     * MSG_DATE_TEXT, and unknown codes give an empty string.
     */
    public String getColumnType(int type) {
        String datatype;
        switch (type) {
        case 0:
            datatype = "MSG_PLAIN_TEXT";
            break;
        case 1:
            datatype = "MSG_FORMATTED_TEXT";
            break;
        case 2:
        case 13:
            datatype = "MSG_DATE_TEXT";
            break;
        case 3:
            datatype = "MSG_NUMBER_TEXT";
            break;
        case 4:
            datatype = "MSG_AUTONUMBER_TEXT";
            break;
        case 5:
            datatype = "MSG_YESNO_TEXT";
            break;
        case 6:
            datatype = "MSG_TRAFFICLIGHT_TEXT";
            break;
        case 7:
            datatype = "MSG_CHOICELIST_TEXT";
            break;
        case 8:
            datatype = "MSG_MEMBER_TEXT";
            break;
        case 9:
            datatype = "MSG_LIFECYCLE_TEXT";
            break;
        case 10:
            datatype = "MSG_COMMENTS_TEXT";
            break;
        case 11:
            datatype = "MSG_ATTACHMENTS_TEXT";
            break;
        case 12:
            datatype = "MSG_HISTORY_TEXT";
            break;
        default:
            datatype = "";
            break;
        }
        return datatype;

    }

    /**
     * Checkboxes for initial fields are disabled, but their checked state is still set.
     */
    private void setCheckBox(Control control, boolean checked) throws DfException {
        Set field = ((TableFieldControl) getContainer()).getinitialFields();
        if (field != null) {
            if (field.contains(getColumn().getId()))
                control.setEnabled(false);
        }
        ((Checkbox) control).setValue(checked);
    }

    /**
     * Null choices leave the text area unchanged; otherwise choices are joined one per line with
     * the platform line separator, so ["a", "b"] becomes "a", separator, "b".
     */
    private void setChoices(Control control) throws DfException {
        String str = "";
        String[] choices = getColumn().getChoices();
        if (choices == null) {
            return;
        }
        ((TextArea) control).setValue(str);
        String lineSeparator = System.getProperty("line.separator");
        for (int i = 0; i < choices.length; i++) {
            if (i != 0) {
                str += lineSeparator;
            }
            str += choices[i];
        }
        if (str != null) {
            ((TextArea) control).setValue(str);
        }
    }

    /**
     * Finds the enclosing Component through the container chain, as the field control does, to
     * reach the session used to load policy objects.
     */
    Component getComponent(Control ctrl) {
        Control control = ctrl.getContainer();
        if (control instanceof Component)
            return (Component) control;
        else
            return getComponent(control);
    }

    /**
     * Checked exactly when the current column lists one or more members.
     */
    void setSelectecMembers(Control control) throws DfException {
        IDataTableColumn column = getColumn();
        String[] choices = column.getMembers();
        if (choices == null || choices.length == 0)
            ((Checkbox) control).setValue(false);
        else
            ((Checkbox) control).setValue(true);
    }

    /**
     * The members text is always read-only and is filled from the container's cached comma-joined
     * names only when members exist.
     */
    void setMembers(Control control) throws DfException {
        IDataTableColumn column = getColumn();
        String[] users = column.getMembers();
        control.setEnabled(false);
        if (users == null || users.length == 0)
            return;
        else
            ((Text) control).setValue(((TableFieldControl) getContainer()).getMembers());
    }

    /**
     * Only ever turns the panel on: the generic panel for any type, due date for 2 or 13, choices
     * 7, members 8, lifecycle 9, autonumber 4.
     */
    private void setVisibleAttribute(int type) {
        if (this.getName().equals(TableFieldControl.GENERIC_PANEL))
            this.setVisible(true);
        else if (this.getName().equals(TableFieldControl.DUEDATE_PANEL)
                && (type == 2 || type == 13))
            this.setVisible(true);
        else if (this.getName().equals(TableFieldControl.CHOICE_PANEL)
                && type == 7)
            this.setVisible(true);
        else if (this.getName().equals(TableFieldControl.MEMBERLIST_PANEL)
                && type == 8)
            this.setVisible(true);
        else if (this.getName().equals(TableFieldControl.LIFECYCLE_PANEL)
                && type == 9)
            this.setVisible(true);
        else if (this.getName().equals(TableFieldControl.AUTONUMBER_PANEL)
                && type == 4)
            this.setVisible(true);
    }
}
