package com.seldevia.web.formext.control.preference;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.util.SafeHTMLString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * ColumnList JSP tag definitions.  This class represents meta data about the 
 * jsp tag.  
 * 
 */
public class ColumnListTag extends ControlTag implements IPreferenceData {
	/** holds the list of selected columns. */
	private String m_strValue = null;

	/** holds the list of available column choices. */
	private String m_strColumns = null;

	/** holds the list of currently selected columns. */
	private String m_strSelectedColumns = null;

	/** holds the list of default selected columns. */
	private String m_strDefaultSelectedColumns = null;

	/** edit component id. */
	private String m_strEditComponent = null;

	/** edit container id. */
	private String m_strEditContainer = null;

	/** name label before edit link. */
	private String m_strNameLabel = null;

	/** nlsid for name label before edit link. */
	private String m_strNameNlsId = null;

	/** column label before selected column list. */
	private String m_strColumnLabel = null;

	/** nlsid for column label before selected column list. */
	private String m_strColumnNlsId = null;

	/** parameter name used to pass the currently available columns. */
	private String m_strColumnsParamName = null;

	/** parameter name used to pass the currently selected columns. */
	private String m_strSelectedColumnsParamName = null;

	/** parameter name used to pass the default selected columns. */
	private String m_strDefaultSelectedColumnsParamName = null;

	/** list of docbase types used to generate the column list choices. */
	private String m_strDocbaseTypes = null;

	/** boolean flag determines whether the choices list will show repeats. */
	private String m_strShowRepeatingAttributes = null;

	/**
	 * determines whether the selected columns is inherited from another column
	 * list.
	 */
	private String m_strInherits = null;

	/** name of the preference to inherit columns from. */
	private String m_strInheritingPreference = null;

	/** label to show next to the inherits checkbox. */
	private String m_strInheritingLabel = null;

	/** nlsid for label to show next to the inherits checkbox. */
	private String m_strInheritingNlsid = null;

	/** holds the selected columns of the preference inherited from. */
	private String m_strInheritingSelectedColumns = null;

	/** determines whether ordering is enabled. */
	private String m_strOrderingEnabled = null;

	/** mini button class name */
	private static final String MINIBUTTON_CSSCLASS = "minibutton";

	/**
	 * Constructor for ColumnListTag
	 */
	public ColumnListTag() {
		super();
	}

	/**
	 * Method release
	 *  
	 * 
	 */
	public void release() {
		// Tag instances may be pooled and reused, so every attribute is reset to null, meaning not
		// given, for the next use.
		super.release();
		m_strValue = null;
		m_strColumns = null;
		m_strSelectedColumns = null;
		m_strDefaultSelectedColumns = null;
		m_strEditComponent = null;
		m_strEditContainer = null;
		m_strNameLabel = null;
		m_strNameNlsId = null;
		m_strColumnLabel = null;
		m_strColumnNlsId = null;
		m_strColumnsParamName = null;
		m_strSelectedColumnsParamName = null;
		m_strDefaultSelectedColumnsParamName = null;
		m_strDocbaseTypes = null;
		m_strShowRepeatingAttributes = null;
		m_strInherits = null;
		m_strInheritingPreference = null;
		m_strInheritingLabel = null;
		m_strInheritingNlsid = null;
		m_strInheritingSelectedColumns = null;
		m_strOrderingEnabled = null;
	}

	/**
	 * Set the selected columns. The columns must be formated as an encoded
	 * item list.
	 * 
	 * @param strValue The value to set
	 */
	public void setValue(String strValue) {
		m_strValue = strValue;
	}

	/**
	 * Set the selected columns. The columns must be formated as an encoded
	 * item list.
	 * 
	 * @param strSelectedColumns The selected column list
	 */
	public void setSelectedcolumns(String strSelectedColumns) {
		m_strSelectedColumns = strSelectedColumns;
	}

	/**
	 * Set the default selected columns. The columns must be formated as an
	 * encoded item list.
	 * 
	 * @param strDefaultSelectedColumns The default selected column list
	 */
	public void setDefaultselectedcolumns(String strDefaultSelectedColumns) {
		m_strDefaultSelectedColumns = strDefaultSelectedColumns;
	}

	/**
	 * Set the list of column choices. The columns must be formated as an
	 * encoded item list.
	 * 
	 * @param strColumns The column list
	 */
	public void setColumns(String strColumns) {
		m_strColumns = strColumns;
	}

	/**
	 * Set the id of the edit component launched to edit the columns.
	 * 
	 * @param strEditComponent The edit component id
	 */
	public void setEditcomponent(String strEditComponent) {
		m_strEditComponent = strEditComponent;
	}

	/**
	 * Set the id of the edit container which the edit component appears
	 * within.
	 * 
	 * @param strEditContainer The edit container id
	 */
	public void setEditcontainer(String strEditContainer) {
		m_strEditContainer = strEditContainer;
	}

	/**
	 * Set the name label for the tag.
	 * 
	 * @param strNameLabel The name label
	 */
	public void setNamelabel(String strNameLabel) {
		m_strNameLabel = strNameLabel;
	}

	/**
	 * Set the name label nlsid for the tag.
	 * 
	 * @param strNameNlsId The name label nlsid
	 */
	public void setNamenlsid(String strNameNlsId) {
		m_strNameNlsId = strNameNlsId;
	}

	/**
	 * Set the column label for the tag.
	 * 
	 * @param strColumnLabel The column label
	 */
	public void setColumnlabel(String strColumnLabel) {
		m_strColumnLabel = strColumnLabel;
	}

	/**
	 * Set the column label nlsid for the tag.
	 * 
	 * @param strColumnNlsId The column label nlsid
	 */
	public void setColumnnlsid(String strColumnNlsId) {
		m_strColumnNlsId = strColumnNlsId;
	}

	/**
	 * Set the name of the argument whose value is the list of currently
	 * available columns. This is used when the column list is editable.
	 * 
	 * @param strColumnsParamName The columns param name
	 */
	public void setColumnsparamname(String strColumnsParamName) {
		m_strColumnsParamName = strColumnsParamName;
	}

	/**
	 * Set the name of the argument whose value is the list of default
	 * selected columns. This is used when the columns list is editable.
	 * 
	 * @param strDefaultSelectedColumnsParamName The default selected columns param name
	 */
	public void setDefaultselectedcolumnsparamname(
			String strDefaultSelectedColumnsParamName) {
		m_strDefaultSelectedColumnsParamName = strDefaultSelectedColumnsParamName;
	}

	/**
	 * Set the name of the argument whose value is the list of currently
	 * selected columns. This is used when the columns list is editable.
	 * 
	 * @param strSelectedColumnsParamName The selected columns param name
	 */
	public void setSelectedcolumnsparamname(String strSelectedColumnsParamName) {
		m_strSelectedColumnsParamName = strSelectedColumnsParamName;
	}

	/**
	 * Set list of docbase types, in the encoded form understood by
	 * ColumnListUtil.
	 * 
	 * @param strDocbaseTypes The docbase type list
	 */
	public void setDocbasetypes(String strDocbaseTypes) {
		m_strDocbaseTypes = strDocbaseTypes;
	}

	/**
	 * Set boolean string which determines whether repeating attributes should be
	 * shown on returned docbase object types.
	 * 
	 * @param strShowRepeatingAttributes The show repeating attributes boolean
	 */
	public void setShowrepeatingattributes(String strShowRepeatingAttributes) {
		m_strShowRepeatingAttributes = strShowRepeatingAttributes;
	}

	/**
	 * Set boolean string which determines whether the selected columns are
	 * inheriting from another column list.
	 * 
	 * @param strInherits The inherits boolean
	 */
	public void setInherits(String strInherits) {
		m_strInherits = strInherits;
	}

	/**
	 * Set the inheriting preference name.
	 * 
	 * @param strInheritingPreference The inheriting preference name
	 */
	public void setInheritingpreference(String strInheritingPreference) {
		m_strInheritingPreference = strInheritingPreference;
	}

	/**
	 * Set the inheriting label.
	 * 
	 * @param strInheritingLabel The inheriting label
	 */
	public void setInheritinglabel(String strInheritingLabel) {
		m_strInheritingLabel = strInheritingLabel;
	}

	/**
	 * Set the inheriting nlsid.
	 * 
	 * @param strInheritingNlsid The inheriting label nlsid
	 */
	public void setInheritingnlsid(String strInheritingNlsid) {
		m_strInheritingNlsid = strInheritingNlsid;
	}

	/**
	 * Set the inheriting selected columns. The columns must be formated as an
	 * encoded item list.
	 * 
	 * @param strInheritingSelectedColumns Inheriting column list selections
	 */
	public void setInheritingselectedcolumns(String strInheritingSelectedColumns) {
		m_strInheritingSelectedColumns = strInheritingSelectedColumns;
	}

	/**
	 * Set boolean string which determines whether the selected columns can
	 * be reordered.
	 * 
	 * @param strOrderingEnabled The ordering enabled boolean
	 */
	public void setOrderingenabled(String strOrderingEnabled) {
		m_strOrderingEnabled = strOrderingEnabled;
	}

	/**
	 * Retrieve the tag's counterpart control class.
	 * 
	 * @return <code>Class</code>
	 */
	protected Class getControlClass() {
		return ColumnList.class;
	}

	/**
	 * Determines whether the given class is the handler class for nlsid
	 * processing.
	 * 
	 * @return <code>boolean</code>
	 */
	protected boolean isNlsidHandlerClass(Class cls) {
		return cls.equals(ColumnListTag.class);
	}

	/**
	 * Determines whether the given class is the handler class for databinding.
	 * 
	 * @return <code>boolean</code>
	 */
	protected boolean isDatafieldHandlerClass(Class cls) {
		return cls.equals(ColumnListTag.class);
	}

	/**
	 * Method setControlProperties
	 * 
	 * @param formControl
	 * 
	 */
	protected void setControlProperties(Control formControl) {
		super.setControlProperties(formControl);
		ColumnList propertySheet = (ColumnList)formControl;
		//set the selected columns list.
		if (getDatafield() != null && isDatafieldHandlerClass(ColumnListTag.class)) {
			String value = resolveDatafield(getDatafield());
			if (value != null) {
				List lstSelectedColumns = MultiSelectorUtil
						.decodeItemList(value);
				propertySheet.setSelectedColumns(lstSelectedColumns);
			}
			else {
				// A field that resolves to null is shown as a single warning entry in the
				// selection instead of leaving the list unchanged.
				List lstMsg = new ArrayList();
				lstMsg.add("WARNING: Unable to bind field: " + getDatafield());
				propertySheet.setSelectedColumns(lstMsg);
			}
		}
		else if (m_strValue != null) {
			List lstSelectedColumns = MultiSelectorUtil
					.decodeItemList(m_strValue);
			propertySheet.setSelectedColumns(lstSelectedColumns);
		}
		else {
			// determine the list of selected columns (may be an empty list).
			if (m_strSelectedColumns != null) {
				List lstSelectedColumns = MultiSelectorUtil
						.decodeItemList(m_strSelectedColumns);
				propertySheet.setSelectedColumns(lstSelectedColumns);
			}
		}
		// Each property below is set only when its attribute was given, so the control's own
		// defaults stay otherwise.
		if (m_strDefaultSelectedColumns != null) {
			List lstDefaultSelectedColumns = MultiSelectorUtil
					.decodeItemList(m_strDefaultSelectedColumns);
			propertySheet.setDefaultSelectedColumns(lstDefaultSelectedColumns);
		}
		// determine the list of avaiable columns (may be an empty list).
		if (m_strColumns != null) {
			List lstColumns = MultiSelectorUtil.decodeItemList(m_strColumns);
			propertySheet.setColumns(lstColumns);
		}
		// determine edit component to use.
		if (m_strEditComponent != null)
			propertySheet.setEditComponent(m_strEditComponent);
		// determine edit container to use.
		if (m_strEditContainer != null)
			propertySheet.setEditContainer(m_strEditContainer);
		// set name label
		if (m_strNameNlsId != null && isNlsidHandlerClass(ColumnListTag.class))
			propertySheet.setNameLabel(getForm().getString(m_strNameNlsId));
		else if (m_strNameLabel != null)
			propertySheet.setNameLabel(m_strNameLabel);
		// set column label
		if (m_strColumnNlsId != null && isNlsidHandlerClass(ColumnListTag.class))
			propertySheet
					.setColumnLabel(getForm().getString(m_strColumnNlsId));
		else if (m_strColumnLabel != null)
			propertySheet.setColumnLabel(m_strColumnLabel);
		else if (propertySheet.getColumnLabel() == null)
			// set default state
			propertySheet.setColumnLabel(m_resourceBundle.getString(
					"MSG_COLUMNS", LocaleService.getLocale()));
		// set param names
		if (m_strColumnsParamName != null)
			propertySheet.setColumnsParamName(m_strColumnsParamName);
		if (m_strSelectedColumnsParamName != null)
			propertySheet.setSelectedColumnsParamName(m_strSelectedColumnsParamName);
		if (m_strDefaultSelectedColumnsParamName != null)
			propertySheet
					.setDefaultSelectedColumnsParamName(m_strDefaultSelectedColumnsParamName);
		// set docbase types
		if (m_strDocbaseTypes != null) {
			List lstDocbaseTypes = ColumnListUtil
					.decodeDocbaseTypesList(m_strDocbaseTypes);
			propertySheet.setDocbaseTypes(lstDocbaseTypes);
		}
		if (m_strShowRepeatingAttributes != null) {
			// Boolean.valueOf treats any text other than "true", in any case, as false.
			boolean b = Boolean.valueOf((String)m_strShowRepeatingAttributes)
					.booleanValue();
			propertySheet.setShowRepeatingAttributes(b);
		}
		// set inheriting properties
		if (m_strInherits != null) {
			boolean b = Boolean.valueOf((String)m_strInherits).booleanValue();
			propertySheet.setInherits(b);
		}
		// set inheriting preference
		if (m_strInheritingPreference != null)
			propertySheet.setInheritingPreference(m_strInheritingPreference);
		if (m_strInheritingNlsid != null
				&& isNlsidHandlerClass(ColumnListTag.class))
			propertySheet.setInheritingLabel(getForm().getString(
					m_strInheritingNlsid));
		else if (m_strInheritingLabel != null)
			propertySheet.setInheritingLabel(m_strInheritingLabel);
		else if (propertySheet.getInheritingLabel() == null) {
			// set default state
			StringBuffer sbDefaultLabel = new StringBuffer();
			// Default inherit label, e.g. the MSG_INHERIT text, a space, then the preference name;
			// without a preference name only the message is used.
			sbDefaultLabel.append(m_resourceBundle.getString(
					"MSG_INHERIT", LocaleService.getLocale()));
			if (propertySheet.getInheritingPreference() != null) {
				sbDefaultLabel.append(" ");
				sbDefaultLabel.append(propertySheet.getInheritingPreference());
			}
			propertySheet.setInheritingLabel(sbDefaultLabel.toString());
		}
		// set the inheriting selected columns list.
		if (m_strInheritingSelectedColumns != null) {
			List lstInheritingSelectedColumns = MultiSelectorUtil
					.decodeItemList(m_strInheritingSelectedColumns);
			propertySheet.setInheritingSelectedColumns(lstInheritingSelectedColumns);
		}
		// set ordering boolean
		if (m_strOrderingEnabled != null) {	
			// As above, anything other than "true" disables ordering.
			boolean b = Boolean.valueOf(m_strOrderingEnabled).booleanValue();
			propertySheet.setOrderingEnabled(b);
		}
	}

	/**
	 * Generates end of tag html (overrides tag method to produce custom
	 * html).
	 * 
	 * @param writer the JspWriter whose output is send to the output
	 * stream.
	 * 
	 * @throws <code>IOException</code>, <code>JspTagException</code>
	 */
	protected void renderEnd(javax.servlet.jsp.JspWriter writer)
			throws java.io.IOException, javax.servlet.jsp.JspTagException {
		ColumnList ctlColumnList = (ColumnList)getControl();
		// Don't render the tag if it isn't visible.
		if (ctlColumnList.isVisible()) {
			writer.println(generateOpeningDiv(ctlColumnList));

			writer.println("<div style='margin-bottom:5px'>" + "<b>");
			// render column label.
			renderColumnLabel(ctlColumnList);
			writer.println("</b>:&nbsp;");
			// render links.
			renderLink(ctlColumnList);
			writer.println("</div>");
			//render selected columns.
			renderSelectedColumns(ctlColumnList, writer);
			// Render inherits checkbox
			if (ctlColumnList.getInheritingPreference() != null) {
				writer.print("<div style='margin-top:5px;white-space:nowrap'>");
				renderInheritsCheckbox(ctlColumnList);
				writer.print("</div>");
			}
			writer.println("</div>");
		}
	}

	/**
	 * Renders the opening div for the column list tag.
	 * 
	 * @param ctlColumnList
	 * @return String The rendered div
	 */
	private String generateOpeningDiv(ColumnList ctlColumnList) {
		StringBuffer sbOpeningDiv = new StringBuffer(256);
		sbOpeningDiv.append("<div");
		// Handle css
		if (ctlColumnList.getCssClass() != null)
			sbOpeningDiv.append(" class=").append(ctlColumnList.getCssClass());
		if (ctlColumnList.getCssStyle() != null)
			sbOpeningDiv.append(" style='").append(ctlColumnList.getCssStyle())
					.append('\'');
		sbOpeningDiv.append(">");
		return sbOpeningDiv.toString();
	}

	/**
	 * Renders the label control.
	 * 
	 * @param ctlColumnList
	 * @exception javax.servlet.jsp.JspTagException
	 */
	private void renderColumnLabel(ColumnList ctlColumnList)
			throws javax.servlet.jsp.JspTagException {
		LabelTag labelTag = new LabelTag();
		labelTag.setName(ctlColumnList.getColumnLabelControl().getName());
		labelTag.setPageContext(pageContext);
		labelTag.setParent(this);
		labelTag.doStartTag();
		labelTag.doEndTag();
	}

	/**
	 * Renders the selected columns.
	 * 
	 * @param ctlColumnList
	 * @param writer
	 * @exception java.io.IOException
	 */
	private void renderSelectedColumns(ColumnList ctlColumnList,
			javax.servlet.jsp.JspWriter writer) throws java.io.IOException {
		// While inheriting, the inherited preference's columns are shown instead of this control's
		// own selection.
		List lstSelectedColumns = ctlColumnList.isInherits()
				? ctlColumnList.getInheritingSelectedColumns()
				: ctlColumnList.getSelectedColumns();
		// A null or empty selection writes nothing.
		if (lstSelectedColumns != null && !lstSelectedColumns.isEmpty()) {
			List lstSelectedItems = MultiSelector
					.getLabelArray(lstSelectedColumns);
			Iterator iterSelectedColumns = lstSelectedItems.iterator();
			StringBuffer sbSelectedColumns = new StringBuffer(256);
			int i = 0;
			while (iterSelectedColumns.hasNext()) {
				// Items are separated by line breaks, with none before the first or after the
				// last.
				if (i > 0)
					sbSelectedColumns.append("<br/>");
				String strSelectedItem = (String)iterSelectedColumns.next();
				// Column labels are HTML-escaped before being written into the page.
				sbSelectedColumns.append(SafeHTMLString
						.escapeText(strSelectedItem));
				i++;
			}
			writer.println(sbSelectedColumns.toString());
		}
	}

	/**
	 * Render the Edit link (hidden when inheriting or disabled).
	 * 
	 * @param ctlColumnList
	 * @exception javax.servlet.jsp.JspTagException
	 */
	private void renderLink(ColumnList ctlColumnList)
			throws javax.servlet.jsp.JspTagException {
		Link ctlLink = ctlColumnList.getLinkControl();
		Checkbox ctlCheckbox = ctlColumnList.getInheritingCheckboxControl();
		ctlLink.setCssClass(MINIBUTTON_CSSCLASS);
		// The edit link is hidden while the control is disabled or the inherit box is checked,
		// since editing then has no effect on what is shown.
		ctlLink.setVisible(ctlColumnList.isEnabled()
				&& !ctlCheckbox.getValue());
		// The handler is attached on every render, because the link may have been created before
		// this control set it up.
		ctlLink.setEventHandler("onclick", "onClickEdit", ctlColumnList);
		LinkTag linkTag = new LinkTag();
		linkTag.setName(ctlLink.getName());
		linkTag.setPageContext(pageContext);
		linkTag.setParent(this);
		linkTag.setTooltip(ctlLink.getLabel() + " "
				+ ctlColumnList.getToolTip());
		// These arguments open the editor in a large modal popup and refresh this page when it is
		// closed with OK.
		linkTag.addEventArg("usemodalpopup", "true");
		linkTag.addEventArg("modalpopupwindowsize", "large");
		linkTag.addEventArg("refreshparentwindow", "onok");
		linkTag.doStartTag();
		linkTag.doEndTag();
	}

	/**
	 * Render the inherits checkbox.
	 * 
	 * @param ctlColumnList
	 * @exception javax.servlet.jsp.JspTagException
	 */
	private void renderInheritsCheckbox(ColumnList ctlColumnList)
			throws javax.servlet.jsp.JspTagException {
		Checkbox ctlCheckbox = ctlColumnList.getInheritingCheckboxControl();
		// The checkbox follows the control's enabled state on every render.
		ctlCheckbox.setEnabled(ctlColumnList.isEnabled());
		ctlCheckbox.setEventHandler("onclick", "onClickInheritCheckbox",
				ctlColumnList);
		CheckboxTag checkboxTag = new CheckboxTag();
		checkboxTag.setName(ctlCheckbox.getName());
		checkboxTag.setPageContext(pageContext);
		checkboxTag.setParent(this);
		checkboxTag.doStartTag();
		checkboxTag.doEndTag();
	}
}
