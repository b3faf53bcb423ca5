package com.seldevia.web.formext.control.preference;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeCache;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * ColumnList is used to manage the construction and editing of a list of columns (multiselector).  
 * It is composed of a title label for the column list, an optional checkbox for enabling
 * list inheritance, and a list of columns which may have ordered columns.  
 *
 */
public class ColumnList extends Control implements
		IReturnListener, IPreferenceData {
	/** holds the list of currently selected columns. */
	private List m_lstSelectedColumns = new ArrayList();

	/** holds the list of default selected columns. */
	private List m_lstDefaultSelectedColumns = null;

	/** holds the list of docbase object types to construct columns from. */
	private List m_lstDocbaseTypes = new ArrayList();

	/** determines whether repeating attributes should be shown. */
	private boolean m_bShowRepeatingAttributes = true;

	/**
	 * holds the list of selected columns that are currently used by the inherited
	 * preference
	 */
	private List m_lstInheritedSelectedColumns = new ArrayList();

	/** holds the list of all column choices. */
	private List m_lstAllColumns = new ArrayList();

	/** identifies the edit component to use. */
	private String m_strEditComponent = "columnselector";

	/** identifies the edit container to use. */
	private String m_strEditContainer = "dialogcontainer";

	/** parameter name used to pass the list of currently available columns. */
	private String m_strColumnsParamName = "columns";

	/** parameter name used to pass the list of currently selected columns. */
	private String m_strSelectedColumnsParamName = "selectedColumns";

	/**
	 * parameter name used to pass the list of currently selected columns by
	 * default.
	 */
	private String m_strDefaultSelectedColumnsParamName = "defaultSelectedColumns";

	/** determines whether the user is enabled to custom order the columns. */
	private boolean m_bOrderingEnabled = true;

	/** track whether selection has changed or not. */
	private boolean m_bHasChanged = false;

	/** holds the inherited preference. */
	private String m_strInheritingPreference = null;

	/** control name suffix for the inherits checkbox. */
	private static final String CHK_INHERITS = "_chkinherits";

	/** control name suffix for the name label. */
	private static final String LBL_NAMELABEL = "_namelabel";

	/** control name suffix for the column label. */
	private static final String LBL_COLUMNLABEL = "_columnlabel";

	/** control name suffix for the edit link. */
	private static final String LBL_LINK = "_link";

	/**
	 * Constructor for ColumnList
	 */
	public ColumnList() {
	}

	/**
	 * Method getEventNames
	 * 
	 * 
	 * @return String[]
	 * 
	 */
	public String[] getEventNames() {
		// Adds no events of its own; the events this control handles are wired to its child link
		// and checkbox instead.
		return super.getEventNames();
	}

	/**
	 * Set the list of available columns choices.
	 * 
	 * @param list
	 */
	public void setColumns(List list) {
		// A null list is replaced by an empty one, so callers of getColumns never get null back.
		if (list == null)
			m_lstAllColumns = new ArrayList();
		else
			m_lstAllColumns = list;
	}

	/**
	 * Retrieve the list of available column choices.
	 * 
	 * @return <code>List</code>
	 */
	public List getColumns() {
		return m_lstAllColumns;
	}

	/**
	 * Set the list of selected columns.
	 */
	public void setSelectedColumns(List list) {
		// Null becomes an empty list so rendering and encoding never see null.
		if (list == null)
			m_lstSelectedColumns = new ArrayList();
		else
			m_lstSelectedColumns = list;

		// Any new selection clears the change flag, so code that wants to record a change must set
		// the flag after calling this, as onReturn does.
		m_bHasChanged = false;
	}

	/**
	 * Retrieve the list of currently selected columns.
	 * 
	 * @return <code>List</code>
	 */
	public List getSelectedColumns() {
		return m_lstSelectedColumns;
	}

	/**
	 * Set the list of default columns for the given preference.
	 * 
	 * @param list
	 */
	public void setDefaultSelectedColumns(List list) {
		// Until this is called the default list stays null; after it, the list is never null.
		if (list == null)
			m_lstDefaultSelectedColumns = new ArrayList();
		else
			m_lstDefaultSelectedColumns = list;
	}

	/**
	 * Retrieve the list of default columns.
	 * 
	 * @return <code>List</code>
	 */
	public List getDefaultSelectedColumns() {
		return m_lstDefaultSelectedColumns;
	}

	/**
	 * Set the edit component identifier.
	 * 
	 * @param str
	 */
	public void setEditComponent(String str) {
		m_strEditComponent = str;
	}

	/**
	 * Retrieve the edit component identifier.
	 * 
	 * @return <code>String</code>
	 */
	public String getEditComponent() {
		return m_strEditComponent;
	}

	/**
	 * Set the edit component container identifier.
	 * 
	 * @param str
	 */
	public void setEditContainer(String str) {
		m_strEditContainer = str;
	}

	/**
	 * Retrieve the edit component container identifier.
	 * 
	 * @return <code>String</code>
	 */
	public String getEditContainer() {
		return m_strEditContainer;
	}

	/**
	 * Set the name label.
	 * 
	 * @param str
	 */
	public void setNameLabel(String str) {
		getNameLabelControl().setLabel(str);
	}

	/**
	 * Retrieve the name label.
	 * 
	 * @return <code>String</code>
	 */
	public String getNameLabel() {
		return getNameLabelControl().getLabel();
	}

	/**
	 * Set the column label.
	 * 
	 * @param str
	 */
	public void setColumnLabel(String str) {
		getColumnLabelControl().setLabel(str);
	}

	/**
	 * Retrieve the column label.
	 * 
	 * @return <code>String</code>
	 */
	public String getColumnLabel() {
		return getColumnLabelControl().getLabel();
	}

	/**
	 * Set the column parameter name.
	 * 
	 * Used when launching the column editor.
	 * 
	 * @param strColumnsParamName
	 */
	public void setColumnsParamName(String strColumnsParamName) {
		this.m_strColumnsParamName = strColumnsParamName;
	}

	/**
	 * Retrieve the column param name.
	 * 
	 * Used when launching the column editor.
	 * 
	 * @return <code>String</code>
	 */
	public String getColumnsParamName() {
		return m_strColumnsParamName;
	}

	/**
	 * Set the selected columns param name.
	 * 
	 * Used with return listeners.
	 * 
	 * @param strSelectedColumns
	 */
	public void setSelectedColumnsParamName(String strSelectedColumns) {
		this.m_strSelectedColumnsParamName = strSelectedColumns;
	}

	/**
	 * Retrieve the selected columns param name.
	 * 
	 * Used with return listeners.
	 * 
	 * @return <code>String</code>
	 */
	public String getSelectedColumnsParamName() {
		return m_strSelectedColumnsParamName;
	}

	/**
	 * Set the default selected columns param name.
	 * 
	 * Used when launching the column editor.
	 * 
	 * @param strDefaultSelectedColumns
	 */
	public void setDefaultSelectedColumnsParamName(
			String strDefaultSelectedColumns) {
		this.m_strDefaultSelectedColumnsParamName = strDefaultSelectedColumns;
	}

	/**
	 * Retrieve the default selected columns param name.
	 * 
	 * Used when launching the column editor.
	 * 
	 * @return <code>String</code>
	 */
	public String getDefaultSelectedColumnsParamName() {
		return m_strDefaultSelectedColumnsParamName;
	}

	/**
	 * Set the list of docbase object types.
	 * 
	 * These types will be used to populate the columns choices.
	 * 
	 * @param strDocbaseTypes
	 */
	public void setDocbaseTypes(List strDocbaseTypes) {
		// Stored as given with no null check, so getDocbaseTypes can return null if null is passed
		// here.
		m_lstDocbaseTypes = strDocbaseTypes;
	}

	/**
	 * Retrieve the list of docbase object types.
	 * 
	 * @return <code>List</code>
	 */
	public List getDocbaseTypes() {
		return m_lstDocbaseTypes;
	}

	/**
	 * Set a boolean flag which determines whether repeating attributes should be
	 * shown as columns choices.
	 * 
	 * @param bShow
	 */
	public void setShowRepeatingAttributes(boolean bShow) {
		m_bShowRepeatingAttributes = bShow;
	}

	/**
	 * Retrieve the boolean flag which determines whether repeating attributes
	 * should be shown as columns choices.
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isShowRepeatingAttributes() {
		return m_bShowRepeatingAttributes;
	}

	/**
	 * Set boolean flag identifying whether selected columns inherit from another
	 * list or not.
	 * 
	 * @param bInherits
	 */
	public void setInherits(boolean bInherits) {
		// The inherit state lives in the checkbox control rather than in a field, so it follows
		// whatever the user posts back.
		getInheritingCheckboxControl().setValue(bInherits);
	}

	/**
	 * Retrieve boolean flag identifying whether selected columns inherit from
	 * another list or not.
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isInherits() {
		return getInheritingCheckboxControl().getValue();
	}

	/**
	 * Set the inheriting preference name.
	 * 
	 * @param str
	 */
	public void setInheritingPreference(String str) {
		m_strInheritingPreference = str;
	}

	/**
	 * Retrieve the inheriting preference name.
	 * 
	 * @return <code>String</code>
	 */
	public String getInheritingPreference() {
		return m_strInheritingPreference;
	}

	/**
	 * Set the inheriting label.
	 * 
	 * @param str
	 */
	public void setInheritingLabel(String str) {
		getInheritingCheckboxControl().setLabel(str);
	}

	/**
	 * Retrieve the inheriting label.
	 * 
	 * @return <code>String</code>
	 */
	public String getInheritingLabel() {
		return getInheritingCheckboxControl().getLabel();
	}

	/**
	 * Set the selected columns currently being used by the preference inherited
	 * by this component.
	 * 
	 * @param list
	 */
	public void setInheritingSelectedColumns(List list) {
		if (list == null)
			m_lstInheritedSelectedColumns = new ArrayList();
		else
			m_lstInheritedSelectedColumns = list;
	}

	/**
	 * Retrieve the selected columns currently being used by the preference
	 * inherited by this component.
	 * 
	 * @return <code>List</code>
	 */
	public List getInheritingSelectedColumns() {
		// Prefers the live selection of the inherited preference's own ColumnList on the same
		// form, so the display follows edits made there in the same request.
		List list = null;
		String value = getInheritingPreference();
		if (value != null) {
			// The sibling control is found by the same naming rule Preference uses for a
			// preference's value control.
			String strName = Preference.getControlName(value, "_ctlValue");
			Control control = getForm().getControl(strName);
			if (control instanceof ColumnList) {
				list = ((ColumnList)control).getSelectedColumns();
				// An empty or missing live selection keeps the last stored list, such as one set
				// from the tag's inheritingselectedcolumns attribute.
				if (list != null && list.size() > 0)
					m_lstInheritedSelectedColumns = list;
			}
		}
		return m_lstInheritedSelectedColumns;
	}

	/**
	 * Set the boolean flag identifying whether ordering is enabled
	 * 
	 * @param bOrderingEnabled
	 */
	public void setOrderingEnabled(boolean bOrderingEnabled) {
		m_bOrderingEnabled = bOrderingEnabled;
	}

	/**
	 * Retrieve the the boolean flag identifying whether ordering is enabled
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isOrderingEnabled() {
		return m_bOrderingEnabled;
	}

	/**
	 * Retrieve the name label control used to display the name of this control in
	 * the jsp interface. This method will implicitly create an instance of the
	 * label if one does not exist.
	 * 
	 * @return <code>Label</code>
	 */
	public Label getNameLabelControl() {
		// Child controls are named from this control's name plus a suffix, so two column lists on
		// one form each get their own label.
		Label label = (Label)getForm().getControl(
				Preference.getControlName(getName(), LBL_NAMELABEL));
		if (label == null) {
			label = (Label)getForm().getControl(
					Preference.getControlName(getName(), LBL_NAMELABEL),
					Label.class);
		}
		return label;
	}

	/**
	 * Retrieve the column label control used to display the column label title.
	 * 
	 * This method will implicitly create an instance of the label if one does not
	 * exist.
	 * @return <code>Label</code>
	 */
	public Label getColumnLabelControl() {
		Label label = (Label)getForm().getControl(
				Preference.getControlName(getName(), LBL_COLUMNLABEL));
		if (label == null) {
			label = (Label)getForm().getControl(
					Preference.getControlName(getName(), LBL_COLUMNLABEL),
					Label.class);
		}
		return label;
	}

	/**
	 * Retrieve the Edit link control used to launch the editor.
	 * 
	 * This method will implicitly create an instance of the link if one does not
	 * exist.
	 * @return <code>Link</code>
	 */
	public Link getLinkControl() {
		// The label and click handler are set only when the link is first created; later calls
		// return the existing link unchanged.
		Link link = (Link)getForm().getControl(Preference.getControlName(getName(), LBL_LINK));
		if (link == null) {
			link = (Link)getForm().getControl(
					Preference.getControlName(getName(), LBL_LINK), Link.class);
			link.setLabel(m_resourceBundle.getString(
					"MSG_EDIT", LocaleService.getLocale()));
			link.setEventHandler("onclick", "onClickEdit", this);
		}
		return link;
	}

	/**
	 * Retrieve the checkbox used to identify that selected columns should inherit
	 * from another column list.
	 * 
	 * This method will implicitly create an instance of the checkbox if one does
	 * not exist.
	 * @return <code>Checkbox</code>
	 */
	public Checkbox getInheritingCheckboxControl() {
		Checkbox checkbox = (Checkbox)getForm().getControl(
				Preference.getControlName(getName(), CHK_INHERITS));
		if (checkbox == null) {
			// The checkbox must be created before its label is read, because getInheritingLabel
			// calls back into this method and would otherwise recurse without end.
			checkbox = (Checkbox)getForm().getControl(
					Preference.getControlName(getName(), CHK_INHERITS),
					Checkbox.class);
			checkbox.setLabel(getInheritingLabel());
		}
		return checkbox;
	}

	/**
	 * Handle onclick events from the edit link control. This method will prepare
	 * and launch the column editing popup.
	 * 
	 * @param link
	 * @param map
	 */
	public void onClickEdit(Link link, ArgumentList map) {
		// Passes the current choices, selection, defaults and flags to the editor; the selection
		// returns through onReturn under getSelectedColumnsParamName.
		ColumnListUtil.setupColumnEditorArgs(map, getColumnsParamName(),
				getColumns(), getSelectedColumnsParamName(),
				getSelectedColumns(), getNameLabel(), getDocbaseTypes(),
				isShowRepeatingAttributes(), getDefaultSelectedColumnsParamName(),
				getDefaultSelectedColumns(), isOrderingEnabled());
		ColumnListUtil.launchColumnEditor(this, getForm(), map, getEditComponent(),
				getEditContainer());
		// Focus goes back to the link so the page returns to it after the popup.
		link.setFocus();
	}

	/**
	 * Handle onclick events from the inherits checkbox. This method indicates
	 * that something has changed.
	 * 
	 * @param checkbox
	 * @param map
	 */
	public void onClickInheritCheckbox(Checkbox checkbox, ArgumentList map) {
		// Toggling the checkbox counts as a change even when the user toggles it back.
		m_bHasChanged = true;
		checkbox.setFocus();
	}

	/**
	 * Handle returned events from the column selector popup. This method is
	 * called by the form after the column selector popup has returned in order to
	 * pull out the final selections.
	 * 
	 * @param form
	 * @param map
	 * 
	 */
	public void onReturn(Form form, Map map) {
		// Only the entry whose key equals the selected columns param name is used; all other
		// returned arguments are ignored.
		Iterator iterArgs = map.entrySet().iterator();
		while (iterArgs.hasNext()) {
			Map.Entry entry = (Map.Entry)iterArgs.next();
			String strKey = (String)entry.getKey();
			// The old list is captured before setSelectedColumns replaces it, since the comparison
			// below needs the previous selection.
			List lstOldSelectedColumns = getSelectedColumns();
			String strValue = (String)entry.getValue();
			if (strKey.equals(this.getSelectedColumnsParamName())) {
				// This call clears m_bHasChanged, so the flag is set only afterwards when the
				// returned value differs from the old one.
				setSelectedColumns(MultiSelectorUtil.decodeItemList(strValue));
				if (lstOldSelectedColumns != null) {
					String strNewSelectedColumns = MultiSelectorUtil
							.encodeItemList(lstOldSelectedColumns);
					// Compares encoded forms, so a reordering with the same columns also counts as
					// a change.
					if (!strValue.equals(strNewSelectedColumns))
						m_bHasChanged = true;
				}
			}
		}
	}

	/**
	 * Method hasChanged
	 * 
	 * 
	 * @return boolean
	 * 
	 */
	public boolean hasChanged() {
		return m_bHasChanged;
	}

	/**
	 * Method getAttributeLabel
	 * 
	 * 
	 * @param strControlName
	 * @param strAttributeName
	 * 
	 * @return String the attribute's label text, or the attribute name if
	 * there is none
	 * 
	 * @throws DfException
	 * 
	 */
	protected String getAttributeLabel(String strControlName, String strAttributeName)
			throws DfException {
		// get label value via labeltext.
		DocbaseObject ctlDocbaseObject = (DocbaseObject)getForm().getControl(
				strControlName);
		// The attribute's label comes from the cached typed object for the DocbaseObject control
		// named by strControlName.
		IDfTypedObject docbaseObject = DocbaseAttributeCache.getDfTypedObject(
				strAttributeName, ctlDocbaseObject);
		String strLabel = docbaseObject.getString("label_text");
		// An empty or missing label falls back to the raw attribute name, so the result is never
		// null or empty.
		if (strLabel == null || strLabel.length() == 0)
			strLabel = strAttributeName;
		return strLabel;
	}
}
