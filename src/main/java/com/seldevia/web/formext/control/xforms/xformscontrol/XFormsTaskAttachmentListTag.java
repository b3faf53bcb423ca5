/*
 * Renders the task attachment list by embedding the "xformstaskattachment" component page and
 * handing it the element's display columns, inline-editable flag and the list itself. It then
 * writes a hidden input, named from the control's element name plus "_hidden", that holds the
 * selected object id, together with a script function that lets the page update that id. Finally
 * it raises a client event so the browser selects the matching row.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.component.ComponentIncludeTag;
import com.seldevia.webcomponent.xforms.workflow.XFormsTaskAttachmentListComponent;
import com.seldevia.xforms.engine.chiba.TaskAttachmentList;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This class includes the html page for task attachment list into the tag with
 * the control name __ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME.
 * 
 * This also populates the task attachment list with the display columns of
 * the task attachment list element.
 */
public class XFormsTaskAttachmentListTag extends XFormsControlTag {
	@Override
    protected Class getControlClass() {
		// Ties this tag to the XFormsTaskAttachmentList control, which getControl() is cast to
		// below.
		return XFormsTaskAttachmentList.class;
	}

	@Override
	protected void renderEnd(JspWriter out) throws IOException {
		// Nothing is rendered when there is no element or when the control is hidden.
		if (m_xformsElement == null) {
			return;
		}
		try {
			if (!(getControl().isVisible())) {
				return;
			}
			XFormsTaskAttachmentList taskAttachmentListControl = (XFormsTaskAttachmentList) getControl();
			TaskAttachmentList taskAttachmentList = (TaskAttachmentList) m_xformsElement;

			if (taskAttachmentList != null) {
				Map columns;

				// Names are the map's keys and labels its values, so each label stays at the same
				// index as its name; every key and value must be a String for the toArray calls.
				columns = taskAttachmentList.getDisplayColumns();

				// Column names and labels
				String[] columnNames = (String[]) columns.keySet().toArray(
						new String[0]);
				String[] columnLabels = (String[]) columns.values().toArray(
						new String[0]);

				if (taskAttachmentListControl.isVisible()) {
					// Insert page for task attachment list
					ComponentIncludeTag tag = new ComponentIncludeTag();
					tag.setPageContext(this.pageContext);
					tag.setParent(this);
					tag.setPage("start");
					tag.setComponent("xformstaskattachment");
					tag.setName("__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME");

					// A component already registered under the fixed name is reused; otherwise one
					// is created with the form's init arguments.
					Form form = tag.getForm();
					Component ctl = (Component) form.getControl(
							"__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME");
					if (ctl == null) {
						ctl = ((Component) form).createComponent(
								"__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME",
								"xformstaskattachment", "start",
								form.getInitArgs());
					}

					if (ctl instanceof XFormsTaskAttachmentListComponent) {
						try {
							// The column setters are called by reflection with a String[]
							// argument; any failure is only traced, and the inline-editable flag
							// and the list are still set.
							Class[] parameterTypes = new Class[1];
							parameterTypes[0] = String[].class;

							Method methodSetColumnNames = ctl.getClass()
									.getMethod("setColumnNames", parameterTypes);
							Method methodSetColumnLabels = ctl.getClass()
									.getMethod("setColumnLabels",
											parameterTypes);

							Object[] parameters = new Object[1];
							parameters[0] = columnNames;
							methodSetColumnNames.invoke(ctl, parameters);
							parameters[0] = columnLabels;
							methodSetColumnLabels.invoke(ctl, parameters);
						} catch (Exception e) {
							Trace.println("Unable to find setColumnNames of class "
									+ ctl.getClass().getName());
						}

						XFormsTaskAttachmentListComponent component = (XFormsTaskAttachmentListComponent) ctl;
						component
								.setIsFormInlineEditable(taskAttachmentList
										.isInlineEditableForm());
						component
								.setTaskAttachmentList(taskAttachmentList);
					}
					// The component's enabled state follows the control even when the component is
					// not an XFormsTaskAttachmentListComponent.
					ctl.setEnabled(taskAttachmentListControl.isEnabled());

					tag.doStartTag();
					tag.doEndTag();
					tag.release();
				}

				// Create a hidden field holding the selected objectId and a
				// script that updates it.
				String folderProxyControl = taskAttachmentListControl
						.getElementName()
						+ "_hidden";
				// The input's id and name are the same, so the script can find it by id; its value
				// is the escaped selected id.
				StringBuilder sbHidden = new StringBuilder();
				sbHidden.append("<input type=\"hidden\" ").append(
						" id='" + folderProxyControl + "' ").append(
						" name='" + folderProxyControl + "'").append(
						" value='" + escapeAttribute(taskAttachmentListControl.getSelectedObjectId()) + "' />");
				// onSwitchSelectedAttachment writes a new object id into the hidden input, and it
				// does nothing if the input is not on the page.
				sbHidden
						.append(
								"<script type=\"text/javascript\">")
						.append(
								"function onSwitchSelectedAttachment(strObjectId){")
						.append(
								"var ele = document.getElementById('" + folderProxyControl + "');")
						.append(
								"if (ele){ele.value = strObjectId;}")
						.append(
								"}")
						.append("</script>");
				out.print(sbHidden);
				
				// The selected attachment row will be selected on the client side
				ArgumentList args = new ArgumentList();
				// The client event asks the page to select the row for this object id.
				args.add("objectId", taskAttachmentListControl.getSelectedObjectId());
				getForm().setClientEvent("autoSelectAttachmentRow", args);
			}
		} catch (JspTagException ex) {
			throw new WrapperRuntimeException(ex);
		}
	}

	// Escapes a value for use inside an HTML attribute; null becomes "null".
	private static String escapeAttribute(String value) {
		// Only &, <, >, " and ' are replaced, so a'b<c becomes a&#39;b&lt;c and all other
		// characters are kept.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
    public boolean containEmbeddedForm() {
		// Returns true because this tag embeds the included component's form.
		return true;
	}
}
