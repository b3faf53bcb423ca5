package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.OptionTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.control.validator.MultiObjectsDocbaseAttributeValidatorTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class MultiObjectsDocbaseAttributeValueTag extends ControlTag {
	private String m_objects = null;

	private String m_attributeName = null;

	private String m_lines = null;

	private String m_readOnly = null;

	private String m_required = null;

	private String m_hidden = null;

	private String m_validate = null;

	private static final String PREPROCESS_EVENT = "preprocessEvent";

	private static final String ON_HANDLE_CHANGED_VALUES = "onHandleChangedValues";

	public MultiObjectsDocbaseAttributeValueTag() {

	}

	private static final String R_FULL_CONTENT_SIZE = "r_full_content_size";

	private static final String LINK_DEFAULT_CSS_CLASS = "miniButton"; // $NON-NLS-1$

	public Class getControlClass() {
		return MultiObjectsDocbaseAttributeValue.class;
	}

	public void release() {
		super.release();

		// The tag instances may be pooled, so every attribute is reset here to avoid leaking into
		// the next use.
		this.m_objects = null;
		this.m_attributeName = null;
		this.m_lines = null;
		this.m_readOnly = null;
		this.m_required = null;
		this.m_hidden = null;
		this.m_validate = null;
	}

	/**
	 * The m_objects is a list of the different documentum objects in the form such as CABINET1_TOP_FORM.top.obj or
	 * CABINET1_TOP_FORM.top.obj1,CABINET2_TOP_FORM.top.obj2
	 */
	public void setObjects(String objects) {
		this.m_objects = objects;
	}

	/**
	 * The attribute is the attribute which has to be rendered and updated. Only one attribute can be rendered at a
	 * time.
	 */
	public void setAttribute(String attributeName) {
		this.m_attributeName = attributeName;
	}

	public void setLines(String lines) {
		m_lines = lines;
	}

	public void setReadonly(String readOnly) {
		m_readOnly = readOnly;
	}

	public void setRequired(String required) {
		m_required = required;
	}

	public void setHidden(String hidden) {
		m_hidden = hidden;
	}

	public void setValidate(String validate) {
		m_validate = validate;
	}

	protected void setControlProperties(Control control) {
		super.setControlProperties(control);

		MultiObjectsDocbaseAttributeValue attributeValue = (MultiObjectsDocbaseAttributeValue) control;

		// Attributes that were never set leave the control's own defaults in place.
		if (m_objects != null) {
			attributeValue.setObjects(m_objects);
		}

		if (m_attributeName != null) {
			attributeValue.setAttribute(m_attributeName);
		}

		if (m_lines != null) {
			attributeValue.setLines(m_lines);
		}

		if (m_readOnly != null) {
			// Boolean.valueOf gives true only for "true", ignoring case. Any other text gives
			// false.
			attributeValue.setReadOnly(Boolean.valueOf(m_readOnly));
		}

		if (m_required != null) {
			attributeValue.setRequired(Boolean.valueOf(m_required));
		}

		if (m_hidden != null) {
			attributeValue.setHidden(Boolean.valueOf(m_hidden));
		}

		if (m_validate != null) {
			attributeValue.setValidate(Boolean.valueOf(m_validate));
		}
	}

	protected void renderEnd(JspWriter out) throws IOException, JspTagException {

		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		// If the control is not visible or hidden, exit without rendering anything.
		if (!control.isVisible() || control.getHidden()) {
			return;
		}

		// Substitute the attribute name if needed.
		substituteAttribute();

		// Render javascript for preprocessEvent.
		renderPreprocessEventJavascript(out);

		// When the attribute is in readOnly mode. Render just the strings.
		if (control.getReadOnly()) {
			renderReadOnlyValue();
		} else if (control.isRepeating()) {
			// First case of repeating attributes.
			renderRepeatingValues(out);
		} else {
			// Single value for multiple l_selectedObjects.
			renderSingleValue(out);
		}
	}

	/**
	 * Render the value for the attribute when it in readonly mode:
	 */
	private void renderReadOnlyValue() {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String displayValue = control.getValue();

		// A non-null value from the control is shown as it is, without going back to the
		// repository.
		if (displayValue == null) {
			// Get all the values for the attribute.
			List values = control.getActualValuesFromDocbase();

			// Check if all the values are the same.
			if (DocbaseAttributeValueUtility.hasMultipleValues(values)) {

				displayValue = control.getMultipleValuesString();
			} else {
				IMultiObjectsDocbaseAttributeValueFormatter formatter = control.getValueformatter();
				int dataType = control.getDataType();

				// There are multiple l_selectedObjects being edited and the
				// values are same.
				if (control.isRepeating()) {
					displayValue = getReadOnlyRepeatingDipslayValue(values, dataType, formatter);
				} else {
					displayValue = getReadOnlySingleDisplayValue(values, dataType, formatter);
				}
			}
		}

		// Render the label.
		renderLabel(displayValue, true);

	}

	/**
	 * <p>
	 * Render the value for a read only repeating attribute.
	 * </p>
	 * 
	 * @param values
	 *            The actual values from docbase.
	 * @param dataType
	 *            The data type of the attribute
	 * @param formatter
	 *            The value formatter for the attribute.
	 * @return The display value to render.
	 */
	private String getReadOnlyRepeatingDipslayValue(List values, int dataType, IMultiObjectsDocbaseAttributeValueFormatter formatter) {

		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		// Only the first object's list is used. Callers reach this method only when
		// hasMultipleValues is false, so every object holds the same list.
		List attrValues = (List) values.get(0);
		List<String> repeatingValues = new ArrayList<String>();
		for (int i = 0; i < attrValues.size(); i++) {
			// Time values arrive as IDfTime and everything else as String, so the cast depends on
			// the data type.
			if (dataType == IDfType.DF_TIME) {
				repeatingValues.add(DocbaseAttributeValueUtility.convertToClientTime(((IDfTime) attrValues.get(i)).getDate()));
			} else {
				repeatingValues.add(control.getDisplayValue((String) attrValues.get(i)));
			}
		}

		// Update the repeating values.
		control.updateRepeatingAttrValues(repeatingValues);

		String displayValue;
		if (formatter != null) {
			// There is a value formatter for this attribute. Get the display
			// value from the formatter.
			displayValue = formatter.getAttributeDisplayValue(control.getAttribute(), control.getDocbaseMultiObjects());
		} else {
			// There is just one value for all the l_selectedObjects.
			// Convert the list to a string and return it for rendering.
			displayValue = control.convertListToString(repeatingValues);
		}
		return displayValue;
	}

	/**
	 * <p>
	 * Render the value for a read only single value attribute.
	 * </p>
	 * 
	 * @param actualValues
	 *            The actual values from docbase for the attribute.
	 * @param dataType
	 *            The data type of the attribute.
	 * @param formatter
	 *            The value formatter for the attribute.
	 * @return The display value to render.
	 */
	private String getReadOnlySingleDisplayValue(List actualValues, int dataType, IMultiObjectsDocbaseAttributeValueFormatter formatter) {

		String strDisplayValue;

		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		if (formatter != null) {
			// There is a custom formatter for this attribute. Get the display
			// value from the formatter.
			strDisplayValue = formatter.getAttributeDisplayValue(control.getAttribute(), control.getDocbaseMultiObjects());
		} else if (dataType == IDfType.DF_TIME) {
			// The attribute is of type date time. So get the display value.
			strDisplayValue = DocbaseAttributeValueUtility.convertToClientTime((((IDfTime) actualValues.get(0)).getDate()));
		} else if (R_FULL_CONTENT_SIZE.equalsIgnoreCase(control.getAttribute())) {

			// The size arrives as a string and is parsed as a double so that sizes beyond the long
			// range still parse. A non-numeric string throws NumberFormatException here.
			double attrValue = Double.valueOf((String) actualValues.get(0)).doubleValue();
			String strDisplayVal;
			// Values above Long.MAX_VALUE would be clamped by Math.round, so they are floored as a
			// double instead. Below that limit, 1234.6 becomes "1235" rather than "1234.6", so a
			// size shows no fraction.
			if (attrValue > 0x7fffffffffffffffL) {
				strDisplayVal = Double.toString(Math.floor(attrValue));
			} else {
				strDisplayVal = Long.toString(Math.round(attrValue));
			}
			strDisplayValue = control.getDisplayValue(strDisplayVal);
		} else {

			// Get the display values from the actual values.
			strDisplayValue = control.getDisplayValue((String) actualValues.get(0));
		}
		return strDisplayValue;
	}

	/**
	 * <p>
	 * Render the repeating values.
	 * </p>
	 * 
	 * @param writer
	 *            The writer.
	 * @throws IOException
	 *             If the link cannot be rendered.
	 */
	private void renderRepeatingValues(JspWriter writer) throws IOException {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String attrValue = control.getValue();
		IDfValueAssistance valueAssistance = null;
		IDfList displayValues = null;

		// Get the value assistance for this attribute.
		if (control.hasValueAssistance()) {
			// Only the first value-assistance entry is used.
			valueAssistance = (IDfValueAssistance) control.getValueAssistance().get(0);
			displayValues = valueAssistance.getDisplayValues();
		}

		List<String> repeatingValues;
		// A null value means the user has not yet edited the attribute, so values come from the
		// repository. Otherwise the control's own list is used.
		if (attrValue == null) {
			// The values are not set by the user yet.
			// Get all the attribute values from the objects.
			repeatingValues = getRepeatingDisplayValuesFromObjects(control);
		} else {
			// The user has already set the values
			// Get the value from the control.
			repeatingValues = getRepeatingDisplayValuesFromControl(control);
		}

		// Render the label, link and hidden fields.
		renderLabelAndLink(repeatingValues, displayValues, writer);

		// Render the attribute validator.
		renderAttributeValidator();
	}

	/**
	 * <p>
	 * Get the display values from the objects for a repeating attribute.
	 * </p>
	 * <p>
	 * Display value is the value that will be displayed in the label. If the attribute has a formatter this value will
	 * be obtained from the formatter. If the attribute is of data type data time then the values will be concatenated
	 * and returned as a list. Otherwise these set will have all the values from the docbase.
	 * </p>
	 * 
	 * @param control
	 *            The control to get the values for.
	 * @return The list of display values.
	 */
	private List<String> getRepeatingDisplayValuesFromObjects(MultiObjectsDocbaseAttributeValue control) {
		List<String> repeatingValues = new ArrayList<String>();

		// Check if I have values obtained for the docbase attributes.
		List values = control.getActualValuesFromDocbase();

		IMultiObjectsDocbaseAttributeValueFormatter formatter = control.getValueformatter();

		// A formatter takes precedence and yields one display string for all objects.
		if (formatter != null) {
			// There is a formatter for this attribute.
			// Get the value from the formatter.
			repeatingValues.add(formatter.getAttributeDisplayValue(control.getAttribute(), control.getDocbaseMultiObjects()));

			// Update the repeating values.
			control.updateRepeatingAttrValues(repeatingValues);
		} else if (DocbaseAttributeValueUtility.hasMultipleValues(values)) {
			// There is no formatter for this.
			// All the attribute values for the l_selectedObjects are not the
			// same.
			// Render the multiple values string. And render a label and render
			// a link to edit the list.
			repeatingValues.add(control.getMultipleValuesString());
		} else {
			// All l_selectedObjects have same values for the attribute.
			List attrVals = (List) values.get(0);
			// The values are already in the attribute cache.
			// Get the values.
			if (control.getDataType() == IDfType.DF_TIME) {
				// The data type is time so concat all the date values and
				// return it.
				for (int i = 0; i < attrVals.size(); i++) {
					repeatingValues.add(DocbaseAttributeValueUtility.convertToClientTime(((IDfTime) attrVals.get(i)).getDate()));
				}
			} else {
				for (int i = 0; i < attrVals.size(); i++) {
					repeatingValues.add(control.getDisplayValue((String) attrVals.get(i)));
				}
			}

			// Update the repeating values.
			control.updateRepeatingAttrValues(repeatingValues);
		}
		return repeatingValues;
	}

	/**
	 * Get the display values for a repeating attribute.
	 * 
	 * @param control
	 *            The control to get the value from
	 * @return The values for a repeating attribute.
	 */
	private List<String> getRepeatingDisplayValuesFromControl(MultiObjectsDocbaseAttributeValue control) {
		// The user has already set the values
		// Get the value from the control.
		IMultiObjectsDocbaseAttributeValueFormatter formatter = null;
		List<String> values = null;
		formatter = control.getValueformatter();

		if (formatter != null) {
			values = new ArrayList<String>();
			values.add(formatter.getAttributeDisplayValue(control.getAttribute(), control.getDocbaseMultiObjects()));

			// Update the repeating values.
			control.updateRepeatingAttrValues(values);
		} else {
			// First get all the values.
			values = control.getRepeatingAttrValues();
		}
		return values;
	}

	/**
	 * <p>
	 * Render the value for a single value or non repeating attribute
	 * </p>
	 * <p>
	 * These can be attributes for which the l_selectedObjects have same values and no custom formatting is required or
	 * attributes which are not set by the user. Or the value of the l_selectedObjects for these attributes is due to
	 * default and the user has not done anything. Or the attribute has a formatter.
	 * </p>
	 * 
	 * @param writer
	 *            The writer.
	 * @throws IOException
	 *             If the link cannot be rendered.
	 */
	private void renderSingleValue(JspWriter writer) throws IOException {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		// Save the formatter to a variable. The getter every time gets from the
		// session.
		IMultiObjectsDocbaseAttributeValueFormatter formatter = control.getValueformatter();

		// Get the attribute value from the page.This will have the submitted
		// value from the user.
		String attrValue = control.getValue();

		// Get the actual value corresponding to this display value.
		String actualValue = control.getActualValue(attrValue);

		String displayValue = null;
		IDfList displayValues = null;
		IDfList actualValues = null;
		if (control.hasValueAssistance()) {
			IDfValueAssistance valueAssistance = (IDfValueAssistance) control.getValueAssistance().get(0);
			displayValues = valueAssistance.getDisplayValues();
			actualValues = valueAssistance.getActualValues();
		}

		// Get the display values.
		if (formatter != null) {
			// A formatter is used for this attribute. Get the display value from
			// the formatter.

			displayValue = formatter.getAttributeDisplayValue(control.getAttribute(), control.getDocbaseMultiObjects());
		}
		// Check if attribute value has been set by the user. or is due to
		// default.
		else if (attrValue == null) {
			// The attribute value has not been set by the user for multiple
			// values.Get this attribute's actual values from the docbase.
			List attributeValues = control.getActualValuesFromDocbase();

			if (control.hasValueAssistance()) {
				if (DocbaseAttributeValueUtility.hasMultipleValues(attributeValues)) {
					// Check if all the l_selectedObjects have same value for the
					// attribute

					// All the values are not same for the given attribute.
					displayValue = control.getMultipleValuesString();
					// The marker is also copied into actualValue so that renderDropDown can
					// compare it against getMultipleValuesString and add the marker option.
					actualValue = displayValue;
				} else {
					displayValue = control.getDisplayValue(((String) attributeValues.get(0)));
					actualValue = (String) attributeValues.get(0);
				}
			} else {
				int dataType = control.getDataType();
				if (dataType == IDfType.DF_BOOLEAN) {
					displayValue = getBooleanSingleDisplayValue(attributeValues);
					// For booleans the "value" is a checkbox image key from
					// getBooleanSingleDisplayValue, not a repository value. renderCheckBox reads
					// that key back.
					actualValue = displayValue;
				} else if (dataType == IDfType.DF_TIME) {
					// The type of the data is time so get the date time string.
					displayValue = getTimeSingleDisplayValue(attributeValues);
					actualValue = displayValue;
				} else if (DocbaseAttributeValueUtility.hasMultipleValues(attributeValues)) {
					// If the data type is not time and there are multiple
					// values for the attribute, then display the multiple
					// value string
					displayValue = control.getMultipleValuesString();
					actualValue = displayValue;
				} else {

					// Data type is not boolean or time and the attribute does
					// not have multiple values.
					// Get the actual values and display values from the attribute
					// values which is due to default.
					displayValue = control.getDisplayValue((String) attributeValues.get(0));
					actualValue = (String) attributeValues.get(0);
				}
			}
		}
		// User has set some sort of value.
		else {
			displayValue = control.getDisplayValue(actualValue);
		}

		// Render labels, drop downs and link.
		if (control.getConfiguredEditComponent() != null) {
			// Create a list for values to be displayed.
			List<String> values = new ArrayList<String>();
			values.add(displayValue);

			// Create the hidden fields. Label and link.
			renderLabelAndLink(values, displayValues, writer);
		}
		// Check if the attribute has value assistance and does not have formatter or configured component.
		else if (control.hasValueAssistance()) {
			// Incomplete value assistance cannot populate a full drop down, so editing happens on
			// the linked page instead.
			if (control.isValueAssistanceComplete()) {
				// Render the drop down.
				renderDropDown(actualValue, actualValues, displayValues, writer);
			} else {
				// The attribute has value assistance. But there are multiple
				// values for the attribute as I choose to bind the attribute
				// values after going into the edit repeating attribute page.
				// Create a list for values to be displayed.
				List<String> values = new ArrayList<String>();
				values.add(displayValue);

				renderLabelAndLink(values, displayValues, writer);
			}
		} else {
			int dataType = control.getDataType();
			// Render the check boxes.
			if (dataType == IDfType.DF_BOOLEAN) {
				renderCheckBox(displayValue, writer);
			} else if (dataType == IDfType.DF_TIME) {
				// The multiple-values marker is stored in displayValue by
				// getTimeSingleDisplayValue, so an exact string match is how a mixed date is told
				// apart from a real date.
				if (displayValue.equals(control.getMultipleValuesString())) {
					// When there are multiple values associated with a date time
					// attribute just render a label.
					renderLabel(displayValue, true);

					// Also validations need not be set for this attribute.
					control.setValidate(false);
				} else {
					renderDateTimeControl(displayValue, writer);
				}
			} else {
				renderTextBoxOrTextArea(displayValue, writer);
			}
		}

		// Render the attribute validator.
		renderAttributeValidator();
	}

	/**
	 * <p>
	 * Get the display values for a single DF_TIME data type attribute.
	 * </p>
	 * <p>
	 * If the attribute values are not same then a MULTIPLE VALUES string is returned. If all the values are same then
	 * the date will be converted to client time using the date time formatter and return as the display value.
	 * </p>
	 * 
	 * @param attrValues
	 *            The actual Docbase values of the attribute.
	 * @return The display value.
	 */
	private String getTimeSingleDisplayValue(List attrValues) {
		String displayValue;
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		if (DocbaseAttributeValueUtility.hasMultipleValues(attrValues)) {
			displayValue = control.getMultipleValuesString();
		} else {
			displayValue = DocbaseAttributeValueUtility.convertToClientTime(((IDfTime) attrValues.get(0)).getDate());
		}
		return displayValue;
	}

	/**
	 * <p>
	 * Get the display value for a boolean single value attribute.
	 * </p>
	 * <p>
	 * If the attribute values are not the same then the mixed image is set. Otherwise if the value is T, 1 or true the
	 * checked image is set. Otherwise the unchecked image is set.
	 * </p>
	 * 
	 * @param attrValues
	 *            The actual values of the attribute in Documentum.
	 * @return The display value for this attribute.
	 */
	private String getBooleanSingleDisplayValue(List attrValues) {
		String checkImage;
		if (DocbaseAttributeValueUtility.hasMultipleValues(attrValues)) {
			// "checkbox_mixed" becomes the undetermined state in renderCheckBox.
			checkImage = "checkbox_mixed";
		} else {
			String value = (String) attrValues.get(0);

			// "t", "1" and "true" count as checked, ignoring case. Any other value, including an
			// empty string, is unchecked.
			if (value.equalsIgnoreCase("t") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
				checkImage = "checkbox_checked";
			} else {
				checkImage = "checkbox_unchecked";
			}
		}
		return checkImage;
	}

	/**
	 * <p>
	 * Render a label.
	 * </p>
	 * 
	 * @param displayValue
	 *            The display value of the label.
	 * @param requiredCheck
	 *            Whether the required check applies.
	 */
	private void renderLabel(String displayValue, boolean requiredCheck) {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String labelName = control.getElementName("value");
		String labelId = getId();

		String cssStyle = control.getCssStyle();
		String cssClass = control.getCssClass();

		String attributeName = null;

		MultiObjectsDocbaseAttributeValue mudAttrControl = (MultiObjectsDocbaseAttributeValue) getControl();

		Form form = getForm();
		String formElementName = mudAttrControl.getElementName("value");
		Control attrControl = form.getControl(formElementName);
		// attributeName is passed as null, and the form's "value" control is looked up so that the
		// label can reflect its state.
		DocbaseAttributeValueUtility.renderLabel(pageContext, this, labelName, labelId, cssClass, cssStyle, attributeName, displayValue, requiredCheck, attrControl);

	}

	/**
	 * Render a text area or a text box depending on number of lines for the attribute.
	 * 
	 * @param displayValue
	 *            The value to be rendered in the text box of the text area
	 * @param writer
	 *            The writer.
	 */
	private void renderTextBoxOrTextArea(String displayValue, JspWriter writer) {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		// Get the lines of the attributes.
		int lines = 0;
		String strLines = control.getLines();

		if (strLines != null) {
			// A missing or non-numeric lines setting falls back to 0, which gives a single-line
			// text box.
			try {
				lines = Integer.parseInt(strLines);
			} catch (NumberFormatException nfe) {
				// If the number format exception then set lines as zero.
				lines = 0;
			}
		}

		// Only more than one line switches to a text area, so a value of 1 still gives a text box.
		if (lines > 1) {
			renderTextArea(displayValue, writer);
		} else {
			renderTextBox(displayValue, writer);
		}
	}

	/**
	 * <p>
	 * Render a text box.
	 * </p>
	 * 
	 * @param displayValue
	 *            The value to be rendered in the text box.
	 * @param writer
	 *            The writer.
	 */
	private void renderTextBox(String displayValue, JspWriter writer) {
		// Get all the control data to be rendered.
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String controlId = getId();
		String controlName = control.getElementName("value");
		String toolTip = control.getToolTip();
		String cssClass = control.getCssClass();
		String style = control.getCssStyle();
		String defaultValue = null;
		boolean bEnabled = control.isEnabled();
		String attributeName = control.getAttribute();
		// Only the first value-assistance dependency properties object is passed on.
		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);
		DocbaseAttributeValueUtility.renderTextBox(writer, pageContext, this, controlName, controlId, toolTip, cssClass, style, defaultValue, displayValue, bEnabled,
				attributeName, properties);
	}

	/**
	 * <p>
	 * Render a text area.
	 * </p>
	 * 
	 * @param displayValue
	 *            The value for the text area.
	 * @param writer
	 *            The writer.
	 */
	private void renderTextArea(String displayValue, JspWriter writer) {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String controlName = control.getElementName("value");
		String toolTip = control.getToolTip();
		String cssClass = control.getCssClass();
		String style = control.getCssStyle();
		String lines = control.getLines();
		String defaultValue = null;
		boolean bEnabled = control.isEnabled();
		String attributeName = control.getAttribute();
		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);
		// The id field is used here, while the other renderers use getId().
		DocbaseAttributeValueUtility.renderTextArea(writer, pageContext, this, controlName, id, toolTip, cssClass, style, lines, defaultValue, displayValue, bEnabled,
				attributeName, properties);
	}

	/**
	 * Render the multi object aware drop down.
	 * 
	 * @param actualValue
	 *            The actual value corresponding to the display value.
	 * @param actualValues
	 *            The actual values.
	 * @param displayValues
	 *            The display values for the actual values.
	 * @param responseWriter
	 *            The writer.
	 */
	private void renderDropDown(String actualValue, IDfList actualValues, IDfList displayValues, JspWriter responseWriter) {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		// Get the style and css class from the control. We will be applying to
		// this accordingly.
		String style = control.getCssStyle();
		String cssClass = control.getCssClass();

		DropDownListTag ddTag = new DropDownListTag();
		ddTag.setPageContext(pageContext);
		ddTag.setParent(this);
		// The drop down reuses this tag's id and the control's "value" element name, so the
		// submitted value maps back to this control.
		ddTag.setId(getId());
		ddTag.setName(control.getElementName("value"));
		ddTag.setTooltip(control.getToolTip());
		if (style != null) {
			ddTag.setStyle(style);
		}

		if (cssClass != null) {
			ddTag.setCssclass(cssClass);
		}

		// Set this as an attribute to the dropdown. The true control will be
		// used during event handling for the drop down.
		ddTag.setValue(actualValue);

		// Get the true control
		DropDownList dropDown = (DropDownList) ddTag.getControl();

		// Make it not removable.
		dropDown.setIsRemovable(false);

		// The contained items in the drop down need to be modifiable as I need
		// to add the MULTIPLE VALUES string to the drop down options for
		// attribute l_selectedObjects which might not have same values.
		dropDown.setMutable(true);

		// Clear out all the options that had been added previously.
		dropDown.clearOptions();

		// Remove the containected controls because previous child (option)
		// controls were added here as a part of the super class's processing.
		dropDown.removeContainedControls();

		// Disable the drop down when the control is disabled or there are
		// multiple value assistance.
		if (!control.isEnabled() || control.hasMultiValueAssistance()) {
			dropDown.setEnabled(false);
		} else {
			dropDown.setEnabled(true);
		}

		// The drop down needs to be run as javascript control.
		dropDown.setRunAtClient(true);
		// On select, the preprocess event runs first and receives the drop down's name and this
		// handler's name as arguments.
		dropDown.setEventHandler("onselect", PREPROCESS_EVENT, null);
		ddTag.addEventArg("controlName", dropDown.getElementName());
		ddTag.addEventArg("handlerName", control.getElementName());

		// Get the properties associated with the drop down.
		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);

		// Check if the displayed value and the attribute value is MULTIPLE
		// VALUES.
		boolean bMultipleVals = false;

		// bMultipleVals decides both whether dependent attributes are blanked in renderSetEvents
		// and whether the marker option is added.
		if (control.getMultipleValuesString().equals(actualValue)) {
			bMultipleVals = true;
		}

		// Check if the it needs to be selected.
		renderSetEvents(dropDown.getElementName(), properties, responseWriter, bMultipleVals);

		// Update the attribute cache
		DocbaseAttributeCache.updateAttributeAndDependentList(control.getAttribute(), dropDown.getElementName(), properties);

		try {
			ddTag.doStartTag();

			// The marker option is offered only while the user has not changed the value. Once the
			// control is dirty, the list holds only the real choices.
			if (bMultipleVals && !control.isDirty()) {
				// All the l_selectedObjects do not have the same value for the
				// attribute.
				renderOptions(ddTag, actualValues, displayValues, true);

			} else {
				// All the l_selectedObjects have same value for the same
				// attribute.
				renderOptions(ddTag, actualValues, displayValues, false);
			}

			ddTag.doEndTag();

			// Reset the drop down to be not run at client and set the handler
			// name and attach normal onhandlechangedvalues event.
			dropDown.setRunAtClient(false);
			dropDown.setEventHandler("onselect", ON_HANDLE_CHANGED_VALUES, control);
		} catch (JspTagException jte) {
			// Tag failures are rethrown unchecked, naming the attribute.
			throw new WrapperRuntimeException("Cannot render the value of attribute " + control.getAttribute() + " .", jte);
		}
	}

	/**
	 * <p>
	 * Render the options for the drop down.
	 * </p>
	 * 
	 * @param ddTag
	 *            The drop down tag.
	 * @param actualValues
	 *            The actual values.
	 * @param displayValues
	 *            The display values.
	 * @param bAddMultipleValues
	 *            True -> Add the MULTIPLE VALUES to the drop down. False -> Otherwise
	 */
	private void renderOptions(DropDownListTag ddTag, IDfList actualValues, IDfList displayValues, boolean bAddMultipleValues) {

		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		try {
			// An empty option is offered only when the attribute is not required, so a required
			// attribute cannot be cleared from the list.
			if (!control.getRequired()) {
				// The attribute is not required so add a empty option also.
				OptionTag optionTag = new OptionTag();
				optionTag.setPageContext(pageContext);
				optionTag.setParent(ddTag);
				// Option names carry a numeric suffix. 0 is the empty option, 1 is the marker, and
				// value-assistance entries start at 2, so names never clash. For example, the
				// third entry becomes name+"4".
				optionTag.setName(control.getElementName("value") + 0);
				optionTag.setValue("");
				optionTag.setLabel("");
				optionTag.doStartTag();
				optionTag.doEndTag();
			}

			if (bAddMultipleValues) {
				OptionTag optionTag = new OptionTag();
				optionTag.setPageContext(pageContext);
				optionTag.setParent(ddTag);
				optionTag.setName(control.getElementName("value") + 1);
				optionTag.setValue(control.getMultipleValuesString());
				optionTag.setLabel(control.getMultipleValuesString());
				optionTag.doStartTag();
				optionTag.doEndTag();
			}

			// Add all the other options.
			for (int i = 0; i < actualValues.getCount(); i++) {
				OptionTag optionTag = new OptionTag();
				optionTag.setPageContext(pageContext);
				optionTag.setParent(ddTag);
				optionTag.setName(control.getElementName("value") + (i + 2));
				// actualValues and displayValues are read at the same index, so both lists must
				// have the same length and order.
				optionTag.setValue(actualValues.getString(i));
				optionTag.setLabel(displayValues.getString(i));
				optionTag.doStartTag();
				optionTag.doEndTag();
			}
		} catch (DfException dfe) {
			throw new WrapperRuntimeException("Cannot render the value assistance of attribute " + control.getAttribute() + " .", dfe);
		} catch (JspTagException jte) {
			throw new WrapperRuntimeException("Cannot render the value assistance of attribute " + control.getAttribute() + " .", jte);
		}
	}

	/**
	 * <p>
	 * Render the links for a repeating attribute.
	 * </p>
	 * 
	 * @param displayValues
	 *            The display values from the actual values.
	 * @param writer
	 *            The writer for the page.
	 * @throws IOException
	 *             If the control cannot be rendered.
	 */
	private void renderLabelAndLink(List<String> displayValues, IDfList actualValues, JspWriter writer) throws IOException {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		// The first step is to render a link for this attribute.
		renderLink(writer);

		// The second step is to render a span and a label for this
		// attribute.
		writer.print("<span class='defaultcolumnspacer'>&nbsp;</span>");

		// Get the string for the values to displayed and render the
		// value for this string.
		String displayValue = control.convertListToString(displayValues);
		renderLabel(displayValue, true);

		// Now update the display values for the control which will be
		// used during event handling.
		control.setDisplayValue(displayValue);

		// Set the value assistance also for the control. This
		// is required during event
		// handling for getting the values for MULTIPLE
		// VALUES drop downs.
		control.setSuggestedDisplayValues(actualValues);
	}

	/**
	 * Render the edit link for a repeating attribute.
	 * 
	 * @param writer
	 *            The writer.
	 */

	private void renderLink(JspWriter writer) {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		// Get all the values required for rendering the link.
		String linkName = control.getElementName("edit_link");
		String linkCaption = getLinkcaption();

		// Build the link label from the caption and the attribute name.
		String linkLabel = linkCaption + " " + control.getAttributeLabel();

		String attributeName = control.getAttribute();
		String style = control.getCssStyle();

		// Get the css class from the control. If it not initialized set it to
		// default css class else render it with the custom css class.
		String cssClass = control.getCssClass();

		// An empty or null class falls back to the default link style.
		if ((cssClass == null) || (cssClass.length() == 0)) {
			cssClass = LINK_DEFAULT_CSS_CLASS;
		}

		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);

		boolean enabled = true;

		// Disable the link when the control is disabled or
		// there is multi value assistance.
		if (!control.isEnabled() || control.hasMultiValueAssistance()) {
			enabled = false;
		}

		String bModal = control.getUseModalPopup();
		String modalPopupWindowSize = control.getModalPopupWindowSize();
		String refreshParentWindow = control.getRefreshParentWindow();
		// Render the link.
		DocbaseAttributeValueUtility.renderLink(writer, pageContext, this, linkName, linkLabel, cssClass, style, linkCaption, enabled, attributeName, properties, control,
				"onClickEdit", bModal, modalPopupWindowSize, refreshParentWindow);
	}

	/**
	 * Get the link caption.
	 * 
	 * @return The link caption.
	 */
	protected String getLinkcaption() {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		// The caption is localized with the current request locale.
		return control.getNlsResourceBundle().getString("MSG_EDIT", LocaleService.getLocale());
	}

	/**
	 * Render a check box.
	 * 
	 * @param value
	 *            The value of the check box.
	 * @param writer
	 *            The writer.
	 */
	private void renderCheckBox(String value, JspWriter writer) {
		// Get all the control data to be rendered.
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String controlName = control.getElementName("value");
		String controlId = getId();
		String toolTip = control.getToolTip();
		String style = control.getCssStyle();
		String cssClass = control.getCssClass();

		String checkedState = null;
		String undeterminedState = null;

		// Determine the values for checkedState and undeterminedState
		if ("checkbox_mixed".equals(value)) {
			undeterminedState = "true";
		} else if ("checkbox_checked".equals(value)) {
			checkedState = "true";
		} else {
			checkedState = "false";
		}

		boolean enabled = control.isEnabled();
		String attributeName = control.getAttribute();
		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);
		DocbaseAttributeValueUtility.renderCheckBox(writer, pageContext, this, controlName, controlId, toolTip, cssClass, style, checkedState, undeterminedState, enabled,
				attributeName, properties, PREPROCESS_EVENT, control, ON_HANDLE_CHANGED_VALUES);
	}

	/**
	 * Render a date time control.
	 * 
	 * @param value
	 *            The string to be rendered in the control
	 * @param writer
	 *            The writer.
	 */
	private void renderDateTimeControl(String value, JspWriter writer) {
		// Get all the control data to be rendered.
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		String controlName = control.getElementName("value");
		String controlId = getId();
		String toolTip = control.getToolTip();
		String style = control.getCssStyle();
		String cssClass = control.getCssClass();

		String defaultValue = null;

		boolean bEnabled = control.isEnabled();
		String attributeName = control.getAttribute();
		IDfProperties properties = (IDfProperties) control.getValueAssistanceDependencies().get(0);

		DocbaseAttributeValueUtility.renderDateTimeControl(writer, pageContext, this, controlName, controlId, toolTip, cssClass, style, defaultValue, value, bEnabled,
				attributeName, properties);
	}

	/**
	 * Render the set events for the associated dependent attributes.
	 * 
	 * @param controlName
	 *            The name of the control to be used in setting these events.
	 * @param properties
	 *            The properties associated with the control.
	 * @param responseWriter
	 *            The writer.
	 * @param bSetToEmptyValues
	 *            True -> Set all the dependent attributes to empty strings. False -> Otherwise
	 */
	private void renderSetEvents(String controlName, IDfProperties properties, JspWriter responseWriter, boolean bSetToEmptyValues) {

		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		DocbaseAttributeValueUtility.renderSetEvents(responseWriter, controlName, control.getAttribute(), properties, bSetToEmptyValues);
	}

	/**
	 * <p>
	 * Render the javascript for the preprocess event.
	 * </p>
	 * 
	 * @param writer
	 *            The writer.
	 */
	private void renderPreprocessEventJavascript(JspWriter writer) {

		DocbaseAttributeValueUtility.renderPreprocessEventJavascript(writer, getForm().getTopForm().getElementName(), PREPROCESS_EVENT, ON_HANDLE_CHANGED_VALUES);
	}

	/**
	 * Render the validator for the attribute.
	 */
	private void renderAttributeValidator() {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();

		// Render a validator only when the control is not ReadOnly and validate
		// is true.
		if (control.getReadOnly()) {
			return;
		}
		if (control.getValidate()) {
			MultiObjectsDocbaseAttributeValidatorTag tag = new MultiObjectsDocbaseAttributeValidatorTag();
			tag.setPageContext(pageContext);
			tag.setParent(this);
			tag.setName(control.getName());
			// The validator id comes from the control id plus "_validator", so it stays unique for
			// each attribute.
			tag.setId(control.getId() + "_validator");

			((BaseValidator) tag.getControl()).setControlToValidate(control);
			try {
				tag.doStartTag();
				tag.doEndTag();
			} catch (JspTagException e) {
				throw new WrapperRuntimeException("Cannot render the validator for attribute " + control.getAttribute() + " .", e);
			}
		}
	}

	/**
	 * Update the control's docbase attribute name based on what it corresponds to substitutable attributes.
	 */
	private void substituteAttribute() {
		MultiObjectsDocbaseAttributeValue control = (MultiObjectsDocbaseAttributeValue) getControl();
		String attrName = control.getAttribute();
		String newAttrName = DocbaseAttributeValueUtility.getSubstituteAttribute(attrName);
		// The names are compared ignoring case, so a substitute that differs only in case is not
		// applied.
		if (!attrName.equalsIgnoreCase(newAttrName)) {
			// Both the tag and the control are updated so that later renders and lookups agree.
			setAttribute(newAttrName);
			control.setAttribute(newAttrName);
		}
	}

}
