/*
 * Builds and renders the child controls of a docbase attribute value control, and fetches the
 * value assistance display values for it. Each render method creates a JSP tag under the parent
 * control tag and sets up its control. It then prints a script that lists the dependent controls,
 * records the attribute and its element name in DocbaseAttributeCache, and finally runs doStartTag
 * and doEndTag, so the script is written ahead of the control's markup. The other methods convert
 * IDfList objects and date strings between client and server forms, search the control tree, and
 * compare list values. Checked exceptions from the tags, the writer and the value assistance calls
 * are rethrown as WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DateTimeTag;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.TextAreaTag;
import com.seldevia.web.form.control.TextTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.util.DateUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Helper methods used by the docbaseattributevalue control to render its
 * child controls and to fetch value assistance display values.
 */
public class DocbaseAttributeValueUtility
{
	/**
	 * getSubstituteAttribute swaps this attribute name for R_FULL_CONTENT_SIZE.
	 */
	private static final String R_CONTENT_SIZE = "r_content_size";
	private static final String R_FULL_CONTENT_SIZE = "r_full_content_size";

	/**
	 * Renders label. Label is used as placeholder for attribute name.
	 */
	static void renderLabel(
		PageContext pContext,
		ControlTag parent,
		String className,
		String elemId,
		String cssClass,
		String style,
		String width,
		String label,
		boolean isVisible,
		Control textObjControl)
		throws WrapperRuntimeException
	{
		LabelTag labelObj = new LabelTag();
		labelObj.setPageContext(pContext);
		labelObj.setParent(parent);
		labelObj.setId(elemId);
		labelObj.setName(className);

		if (cssClass != null)
			labelObj.setCssclass(cssClass);

		if (style != null)
			labelObj.setStyle(style);

		if (width != null)
		{
		    labelObj.setWidth(width);
		}

		labelObj.setLabel(label);

        // htmlencode label for Label
        labelObj.setEncodelabel("true");

		// Visibility goes onto the new tag only when no existing control is passed in; when a
		// Label control is passed, its label and visibility are updated directly instead.
		if (textObjControl == null)
		{
			if (!isVisible)
			{
				labelObj.setVisible("false");
			}
			else
			{
				labelObj.setVisible("true");
			}
		}

		// A control that is not a Label is left unchanged, so only the new tag's label and id
		// apply.
		if (textObjControl != null)
		{
			if (textObjControl instanceof Label)
			{
				Label label1 = (Label) (textObjControl);
				label1.setIsRemovable(false);
				label1.setLabel(label);
				label1.setVisible(isVisible);
			}
		}

		// A JspTagException from the tag is rethrown unchecked, so callers need no JSP exception
		// handling.
		try
		{
			labelObj.doStartTag();
			labelObj.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Renders textbox
	 */
	static void renderTextBox(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String idName,
		String tooltip,
		String cssClass,
		String style,
		String width,
		String defaultValue,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps)
		throws WrapperRuntimeException
	{
		TextTag textObj = new TextTag();
		textObj.setPageContext(pContext);
		textObj.setParent(parent);
		textObj.setId(idName);
		textObj.setName(className);
		textObj.setTooltip(tooltip);
		// The tab index comes from the parent tag, so every child rendered by these methods gets
		// the same tab index as its parent.
		textObj.setTabindex(String.valueOf(parent.getTabIndex()));
		// The autocomplete id is built from the attribute name, so text boxes for the same
		// attribute share one autocomplete history.
		textObj.setAutocompleteid("DBAttr_" + atrName);

		if (cssClass != null)
			textObj.setCssclass(cssClass);

		if (style != null)
			textObj.setStyle(style);

		if (width != null)
			textObj.setSize(width);

		textObj.setValue(defaultValue);

		// This cast assumes a TextTag always builds a Text control; setting the value before this
		// point lets the control carry the default value.
		Text textObjControl = (Text) (textObj.getControl());
		textObjControl.setEnabled(isEnabled);
		textObjControl.setIsRemovable(false);
		textObjControl.setAutoCompleteEnabled(true);
		textObjControl.setDisableEnter(true);

		// render the onSetValueEvents for the dependents of this control
		renderSetEvents(out, null /* no control exists yet.*/
		, atrName, attrDependentProps, false /* don't include this control*/
		);
		// Registers this control's element name for atrName with null dependency properties; the
		// link and checkbox renderers pass attrDependentProps here instead.
		DocbaseAttributeCache.updateAttributeAndDependentList(atrName, textObjControl.getElementName(), null);

		try
		{
			textObj.doStartTag();
			textObj.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Renders text area
	 */
	static void renderTextArea(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String idName,
		String tooltip,
		String cssClass,
		String style,
		String rows,
		String cols,
		String defaultValue,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps)
		throws WrapperRuntimeException
	{
		TextAreaTag textObj = new TextAreaTag();
		textObj.setPageContext(pContext);
		textObj.setParent(parent);
		textObj.setId(idName);
		textObj.setName(className);
		textObj.setTooltip(tooltip);
		textObj.setTabindex(String.valueOf(parent.getTabIndex()));

		if (cssClass != null)
			textObj.setCssclass(cssClass);

		if (style != null)
			textObj.setStyle(style);

		// Rows and cols are set only when given, so a null keeps the TextAreaTag's own defaults.
		if (rows != null)
			textObj.setRows(rows);

		if (cols != null)
			textObj.setCols(cols);

		textObj.setValue(defaultValue);

		TextArea textObjControl = (TextArea) (textObj.getControl());
		textObjControl.setEnabled(isEnabled);
		textObjControl.setIsRemovable(false);

		// The control name is null because this text area is not yet registered in the cache; it
		// is registered on the next step.
		renderSetEvents(out, null /* no control exists yet.*/
		, atrName, attrDependentProps, false /* don't include this control*/
		);

		DocbaseAttributeCache.updateAttributeAndDependentList(atrName, textObjControl.getElementName(), null);

		try
		{
			textObj.doStartTag();
			textObj.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Convenience overload that renders the link with no modal popup, an empty popup size and
	 * refreshparentwindow set to "true".
	 */
	static void renderLink(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String tooltip,
		String cssClass,
		String style,
		String label,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps,
		Control handlerControl,
		String currentName)
		throws WrapperRuntimeException
	{
		renderLink(
			out,
			pContext,
			parent,
			className,
			tooltip,
			cssClass,
			style,
			label,
			isEnabled,
			atrName,
			attrDependentProps,
			handlerControl,
			currentName,
			"false",
			"",
			"true");
	}

	static void renderLink(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String tooltip,
		String cssClass,
		String style,
		String label,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps,
		Control handlerControl,
		String currentName,
		String useModalPopupWindow,
		String modalPopupWindowSize,
		String refreshParentWindow)
		throws WrapperRuntimeException
	{
		LinkTag linkObj = new LinkTag();
		linkObj.setPageContext(pContext);
		linkObj.setParent(parent);
		linkObj.setName(className);
		linkObj.setLabel(label);
		linkObj.setTooltip(tooltip);
		// These three event args are sent as strings with the onclick event, so the handler reads
		// them as text.
		linkObj.addEventArg("usemodalpopup", useModalPopupWindow);
		linkObj.addEventArg("modalpopupwindowsize", modalPopupWindowSize);
		linkObj.addEventArg("refreshparentwindow", refreshParentWindow);

		linkObj.setTabindex(String.valueOf(parent.getTabIndex()));

		if (cssClass != null)
			linkObj.setCssclass(cssClass);

		if (style != null)
			linkObj.setStyle(style);

		Link linkObjControl = (Link) (linkObj.getControl());
		// A click is routed to the server-side handler method named currentName on handlerControl.
		linkObjControl.setEventHandler("onclick", currentName, handlerControl);
		linkObjControl.setEnabled(isEnabled);

		renderSetEvents(out, null /* no control exists yet.*/
		, atrName, attrDependentProps, false /* don't include this control*/
		);

		// Unlike the text, text area and date-time renderers, the link registers its dependency
		// properties along with its element name.
		DocbaseAttributeCache.updateAttributeAndDependentList(
			atrName,
			linkObjControl.getElementName(),
			attrDependentProps);

		try
		{
			linkObj.doStartTag();
			linkObj.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	static void renderCheckBox(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String idName,
		String tooltip,
		String cssClass,
		String style,
		String defaultValue,
		String indeterminateValue,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps,
		String checkedChangedHandlerName,
		Control handlerControl,
		String currentName)
		throws WrapperRuntimeException
	{
		CheckboxTag inputObj = new CheckboxTag();
		inputObj.setPageContext(pContext);
		inputObj.setParent(parent);
		inputObj.setId(idName);
		inputObj.setName(className);
		inputObj.setTooltip(tooltip);
		inputObj.setTabindex(String.valueOf(parent.getTabIndex()));

		if (cssClass != null)
			inputObj.setCssclass(cssClass);

		if (style != null)
			inputObj.setStyle(style);

		// An indeterminate value of T, 1 or true (any case) wins and shows the mixed state without
		// reading defaultValue. Otherwise defaultValue must be non-null. For example,
		// indeterminate "false" with default "1" gives "true", and default "Y" gives "false".
		if (indeterminateValue != null
			&& (indeterminateValue.equalsIgnoreCase("T")
				|| indeterminateValue.equalsIgnoreCase("1")
				|| indeterminateValue.equalsIgnoreCase("true")))
			inputObj.setMixed("true");
		else if (
			defaultValue.equalsIgnoreCase("T")
				|| defaultValue.equalsIgnoreCase("1")
				|| defaultValue.equalsIgnoreCase("true"))
			inputObj.setValue("true");
		else
			inputObj.setValue("false");

		Checkbox checkboxControl = (Checkbox) (inputObj.getControl());
		checkboxControl.setEnabled(isEnabled);
		checkboxControl.setIsRemovable(false);

		// put the control name on the client side, which will then call the
		// server-side event handler.

		checkboxControl.setRunAtClient(true);
		// For the first render the click goes to the client-side function
		// checkedChangedHandlerName, and the two event args below let it find the matching server
		// control and handler.
		checkboxControl.setEventHandler("onclick", checkedChangedHandlerName, null);
		// need for client-correlation with the server side control.
		inputObj.addEventArg("controlName", checkboxControl.getElementName());
		// need to know which is the correct server-side handler
		inputObj.addEventArg("handlerName", handlerControl.getElementName());

		// Here the checkbox control already exists, so its element name is passed rather than
		// null, though it is still left out of the list.
		renderSetEvents(out, checkboxControl.getElementName(), atrName, attrDependentProps, false);
		DocbaseAttributeCache.updateAttributeAndDependentList(
			atrName,
			checkboxControl.getElementName(),
			attrDependentProps);

		try
		{
			inputObj.doStartTag();
			inputObj.doEndTag();

			// but it's only for the first draw - change it back to false.
			checkboxControl.setRunAtClient(false);
			// After the markup is written, the click is switched back to the server handler
			// currentName on handlerControl. If the tag throws, this switch does not happen.
			checkboxControl.setEventHandler("onclick", currentName, handlerControl);
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	static void renderDateTimeControl(
		JspWriter out,
		PageContext pContext,
		ControlTag parent,
		String className,
		String idName,
		String tooltip,
		String cssClass,
		String style,
		String width,
		String defaultValue,
		boolean isEnabled,
		String atrName,
		IDfProperties attrDependentProps)
		throws WrapperRuntimeException
	{
		DateTimeTag dateTimeObj = new DateTimeTag();
		dateTimeObj.setPageContext(pContext);
		dateTimeObj.setParent(parent);
		dateTimeObj.setId(idName);
		dateTimeObj.setName(className);
		dateTimeObj.setTooltip(tooltip);
		dateTimeObj.setTabindex(String.valueOf(parent.getTabIndex()));

		if (cssClass != null)
			dateTimeObj.setCssclass(cssClass);

		if (style != null)
			dateTimeObj.setStyle(style);

		if (width != null)
			dateTimeObj.setWidth(width);

		DateTime dateTimeObjControl = (DateTime) (dateTimeObj.getControl());
		dateTimeObjControl.setEnabled(isEnabled);
		dateTimeObjControl.setIsRemovable(false);

		// The value is set only when defaultValue parses as a date; otherwise the control keeps
		// whatever value it already had.
		java.util.Date dt = DateTime.toDate(defaultValue);

		if (dt != null)
			dateTimeObjControl.setValue(dt);

		dateTimeObjControl.setTimeSelector(2);

		renderSetEvents(out, null /* no control exists yet.*/
		, atrName, attrDependentProps, false /* don't include this control*/
		);
		DocbaseAttributeCache.updateAttributeAndDependentList(atrName, dateTimeObjControl.getElementName(), null);

		try
		{
			dateTimeObj.doStartTag();
			dateTimeObj.doEndTag();
		}
		catch (JspTagException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Generates JavaScript instructions to populate the Javascript
	 * array postServerEventControls[]. This array is used to check if post-
	 * ServerValueFunction method needs to be called in valueChangeClientHandler.
	 *
	 * @param out
	 *            out stream
	 * @param controlName
	 *            element name of this control
	 * @param attributeName
	 *            name of the attribute
	 * @param attributeProps
	 *            attribute dependency properties
	 * @param includeThisControl
	 *            include this control in "selection".
	 */
	static void renderSetEvents(
		JspWriter out,
		String controlName,
		String attributeName,
		IDfProperties attributeProps,
		boolean includeThisControl)
	{
		// The cache works out which dependent controls need a post-server event for this
		// attribute.
		List controlsVector = DocbaseAttributeCache.getPostServerEventControls(attributeName, controlName, attributeProps);

		// When asked, the current control is added to the list the cache returned before the
		// script is built.
		if (includeThisControl == true)
			controlsVector.add(controlName);

		StringBuffer buffer = new StringBuffer(256);

		// An empty list prints nothing at all.
		if (controlsVector.size() > 0)
		{
			buffer.append("<script>");
			buffer.append("setPostServerEventControls(\"");

			// Names are joined as quoted, comma-separated arguments. For example, the list [a, b]
			// becomes <script>setPostServerEventControls("a","b");</script>.
			for (int x = 0; x < controlsVector.size(); x++)
			{
				if (x > 0)
					buffer.append(",\"");

				String idStr = (String) controlsVector.get(x);
				buffer.append(idStr);
				buffer.append("\"");
			}

			buffer.append(");");
			buffer.append("</script>");

			try
			{
				if (Trace.DOCBASEATTR)
					Trace.println("DocbaseAttributeValueUtility::renderSetEvents() returns" + buffer.toString());
				out.print(buffer.toString());
			}
			catch (IOException e)
			{
				throw new WrapperRuntimeException(e);
			}
		}
	}

	/**
	 * This method prints the javascript definition of the handler function
	 * name for the 'dependent on an attribute' functionality.
	 */
	static void renderPreprocessEventJavascript(
		JspWriter out,
		String eventType,
		String handlerName,
		String currentControlName)
	{
		StringBuffer sb = new StringBuffer(512);

		// The script definitions are written only while DocbaseAttributeCache reports an empty
		// form, so they appear once per page; otherwise an empty string is printed.
		if (DocbaseAttributeCache.isFormEmpty())
		{
			// create the js function that calls the client-server hop function.
			sb.append("<script>");
			// The global array is filled by setPostServerEventControls calls that renderSetEvents
			// prints later, one name per argument.
			sb.append("var g_postServerEventControls = new Array();");
			sb.append("function setPostServerEventControls(){");
			sb.append("var fnThis = setPostServerEventControls;");
			sb.append("var strControlName = \"\";");
			sb.append("for (var i = 0; i < fnThis.arguments.length; i++){");
			sb.append("strControlName = fnThis.arguments[i];");
			sb.append("g_postServerEventControls[g_postServerEventControls.length] = strControlName;}}");
			// define the function that is the handler for a preprocessChange
			// event.
			sb.append("function ");
			sb.append(handlerName);
			sb.append("(obj, strControlName, strHandlerName){");
			sb.append("for (var i = 0; i < g_postServerEventControls.length; i++){");
			sb.append("if (g_postServerEventControls[i] == strControlName){");
			// eventType and currentControlName are placed into the script as string literals.
			sb.append("safeCall(postServerEvent, \"").append(eventType).append("\", strControlName, ");
			sb.append("strHandlerName, \"");
			sb.append(currentControlName);
			sb.append("\");}}}");
			sb.append("</script>");
		}

		try
		{
			out.print(sb.toString());
		}
		catch (IOException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Returns the display labels for the attribute's value assistance, taken either from a form
	 * control or from the object's validator, as a Vector that is empty when none are found.
	 */
	static Vector getValueAssistanceDisplayValues(DocbaseAttributeValue dbAttrVal)
	{
		IDfValueAssistance va = null;

		IDfList vaList = null;

		try
		{
			// In this branch the labels come from the form control named by
			// getDocbaseattributevalueassistance. Each label goes into the list, and each
			// label-to-value pair goes into dbAttrVal's map for later lookup.
			if (dbAttrVal.useDocbaseAttributeValueAssistance() == true)
			{
				String docbaseattributevalueassistance = dbAttrVal.getDocbaseattributevalueassistance();
				Control control =
					(Control) dbAttrVal.getForm().getControl(docbaseattributevalueassistance);
				DocbaseAttributeValueAssistance wdctrl =
					(DocbaseAttributeValueAssistance) control;
				List vaAttributes = wdctrl.getValues();
				vaList = new DfList(2);

				// A null value list leaves vaList empty, so the result is an empty Vector.
				if (vaAttributes != null)
				{
					for (int jj = 0; jj < vaAttributes.size(); jj++)
					{
						DocbaseAttributeValueAssistanceValue vaattr =
							(DocbaseAttributeValueAssistanceValue) vaAttributes.get(jj);
						String value = vaattr.getValue();
						String label = vaattr.getLabel();
						vaList.appendString(label);
						dbAttrVal.addDocbaseAttributeValueAssistanceToMap(label, value);
					}
				}
			}
			else
			{
				// A value assistance already cached on dbAttrVal is reused; only when none is
				// cached is it computed from the validator.
				va = dbAttrVal.getValueAssistance();

				if (va == null)
				{
					DocbaseObject dbobj =
						(DocbaseObject) (dbAttrVal.getForm()).getControl(dbAttrVal.getObject());
					IDfValidator validator = dbobj.getDfValidator();

					IDfProperties props = null;
					// The current values of the attributes this value assistance depends on are
					// passed to the validator so the choices match them.
					props = dbobj.getDepAttrsValues(dbAttrVal.getVaDependenciesProperties());

					// dev-only trace
					if (Trace.DOCBASEATTR && props != null)
					{
						IDfList allprops = props.getProperties();

						if (allprops.getCount() > 0)
						{
							Trace.println("depend attr + values : " + allprops.getString(0));

							IDfList propDependentValsList = props.getList(allprops.getString(0));

							if (propDependentValsList != null)
							{
								for (int ii = 0; ii < propDependentValsList.getCount(); ii++)
									Trace.println("\t\t" + propDependentValsList.getString(ii));
							}
						}
					}

					// A DfException from the validator is swallowed, so va stays null and the
					// method returns an empty Vector rather than failing.
					try
					{
						va = validator.getValueAssistance(dbAttrVal.getAttribute(), props);
					}
					catch (DfException e)
					{
						// ignore for default value case
					}
				}

				// cache the value assistance on the attribute value control
				dbAttrVal.setValueAssistance(va);

				// The result is cached before this check, so a null value assistance is stored
				// too.
				if (va != null)
					vaList = va.getDisplayValues();

				// dev trace only.
				if (Trace.DOCBASEATTR)
				{
					Trace.println(dbAttrVal.getAttribute());
					Trace.println("DocbaseAttrValueUtility::getValueAssistance()");
					if (vaList != null && vaList.getCount() > 0)
					{
						int listCount = vaList.getCount();

						for (int ii = 0; ii < listCount; ii++)
						{
							String dis = vaList.getString(ii);
							Trace.println("\tdisplay(" + ii + "): " + dis);
						}
					}
				}
			}
		}
		catch (DfException e)
		{
			Trace.println("Failed to fetch value assistance display values");
			throw new WrapperRuntimeException(e);
		}

		// A null vaList becomes an empty Vector here.
		return convertIDfStringListToVector(vaList);
	}

	/**
	 * Copies each entry with getString, so the Vector holds Strings; a null list gives an empty
	 * Vector.
	 */
	static Vector convertIDfStringListToVector(IDfList listObj)
	{
		Vector retVector = new Vector();

		if (listObj != null)
		{
			int count = listObj.getCount();
			String tmpStr = null;

			for (int i = 0; i < count; i++)
				try
				{
					tmpStr = listObj.getString(i);
					retVector.add(tmpStr);
				}
				catch (DfException e)
				{
					throw new WrapperRuntimeException(e);
				}
		}

		return retVector;
	}

	/**
	 * Method to convert dates stored in the Database to MEDIUM Date/Time format
	 *
	 * @param dates
	 *            - Vector of string date items
	 * @return Vector containing the formated Date strings. The method will
	 *         return null if the parameter Vector is null.
	 */
	static Vector convertValuesToMediumDateFormat(Vector dates)
	{
		if (dates == null)
		{
			if (Trace.DOCBASEATTR)
				Trace.println("Null Vector passed in convertValuesToMediumFormat Method. Returning null.");

			return null;
		}

		// Each entry must be a String or null, because of the cast below; null entries stay null.
		Vector formatedDates = new Vector();

		for (int x = 0; x < dates.size(); x++)
		{
			String date = formatDateTime((String) dates.get(x));
			formatedDates.add(date);
		}

		return formatedDates;
	}

	/**
	 * Parses the date in the MEDIUM date and MEDIUM time format from DateUtil, then returns it in
	 * DateTime's client value form.
	 */
	static String formatDateTime(String date)
	{
		if (date == null)
			return null;

		try
		{
			DateFormat dateFormatter = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM);
			IDfTime dfTime = new DfTime(date, dateFormatter);
			date = DateTime.toValue(dfTime.getDate());
		}
		catch (Exception ex)
		{
			if (Trace.DOCBASEATTR)
				Trace.error("Error occured while formating date. Date Value : " + date, ex);
		}

		return date;
	}

	/**
	 * This method is used to Set some attributes in the Session Scope. These
	 * attributes are used when docbase attribute valueassitance ( other than
	 * itself ) is interested to get 1. Selected index, 2. Chidren control name,
	 * 3. Property name
	 */
	static void setupPageContextAttribute(
		PageContext pContext,
		String childCollectionCtrlName,
		Object isItemSelectedObj,
		String childCtrlName,
		Object childCtrlNameObj,
		String propertyName,
		Object propertyNameObjy)
	{
		// The selection object is always stored under childCollectionCtrlName in session scope.
		pContext.setAttribute(childCollectionCtrlName, isItemSelectedObj, PageContext.SESSION_SCOPE);

		// When an object is null, its session attribute is removed so that an earlier value does
		// not remain.
		if (childCtrlNameObj != null)
			pContext.setAttribute(childCtrlName, childCtrlNameObj, PageContext.SESSION_SCOPE);
		else
			pContext.removeAttribute(childCtrlName, PageContext.SESSION_SCOPE);

		if (propertyNameObjy != null)
			pContext.setAttribute(propertyName, propertyNameObjy, PageContext.SESSION_SCOPE);
		else
			pContext.removeAttribute(propertyName, PageContext.SESSION_SCOPE);
	}

	/**
	 * Will iterate through the IDfList and return a Vector populated with its contents.
	 * If list is null, an empty Vector will be returned
	 */
	static Vector convertIDfListToVector(IDfList listObj)
	{
		Vector retVector = new Vector();

		// Uses get rather than getString, so entries keep their original object types.
		if (listObj != null)
		{
			Object tmpObj = null;

			int count = listObj.getCount();

			for (int i = 0; i < count; i++)
				try
				{
					tmpObj = listObj.get(i);
					retVector.add(tmpObj);
				}
				catch (DfException e)
				{
					throw new WrapperRuntimeException(e);
				}
		}

		return retVector;
	}

	/**
	 * Formats a date as a client-side value; returns an empty string for a null date.
	 */
	static String convertToClientTime(Date date)
	{
		String formattedDate = "";

		if (date != null)
			formattedDate = DateTime.toValue(date);

		return formattedDate;
	}

	/**
	 * Converts a client date value to the server date format, or returns
	 * "nulldate" for a null or empty value.
	 */
	static String convertToServerTime(String sDate)
	{
		// A null or empty input becomes "nulldate", and "nulldate" in any case is returned
		// unchanged.
		if (sDate != null && sDate.length() > 0)
		{
			if (!sDate.equalsIgnoreCase("nulldate"))
			{
				Date d = DateTime.toDate(sDate);
				IDfTime time = new DfTime(d);
				// Any other value is parsed as a client date and written in the server pattern
				// "yyyy/mm/dd hh:mi:ss".
				sDate = time.asString("yyyy/mm/dd hh:mi:ss");
			}
		}
		else
		{
			sDate = "nulldate";
		}

		return sDate;
	}

	/**
	 * This method is used recursively iterate through all the contained Controls
	 * and returns the first instance of control with element name same as 'elemName'.
	 */
	static Control findControlByElementName(Control parent, String elemName)
	{
		Control retControl = null;
		Control child = null;
		Iterator iter = parent.getContainedControls();

		// Depth-first search with a case-insensitive match; the loop stops once a match is found,
		// and the parent's own name is never compared.
		while (iter.hasNext() && retControl == null)
		{
			child = (Control) iter.next();

			if (child.getElementName().equalsIgnoreCase(elemName))
				retControl = child;
			else
				retControl = findControlByElementName(child, elemName);
		}

		return retControl;
	}

	static String getSubstituteAttribute(String attributeName)
	{
		String replacementAttr = attributeName;

		// Matching is case-insensitive, so "R_CONTENT_SIZE" also becomes r_full_content_size;
		// every other name is returned unchanged.
		if (R_CONTENT_SIZE.equalsIgnoreCase(attributeName) == true)
			replacementAttr = R_FULL_CONTENT_SIZE;

		return replacementAttr;
	}

	public static boolean hasMultipleValues(List list)
	{
	    boolean result = false;
	    
	    // Lists that are null or have fewer than two entries count as single-valued.
	    if ( (list != null) && (list.size() > 1) )
        {
            Object tmp1 = list.get(0);
            
            for (int i = 0; i < list.size(); i++)
            {
                Object tmp2 = list.get(i);
                
                // Entries are compared with the first one in a null-safe way. For example, [a, a,
                // b] returns true at index 2, [null, null] returns false, and [a, null] returns
                // true.
                if ( (tmp1 == null && tmp2 != null) ||
                     (tmp1 != null && !tmp1.equals(tmp2)) )
                {
                    result = true;
                    break;
                }
            }
        }
	    
	    return result;
	}
}
