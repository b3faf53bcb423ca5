/*
 * Renders a multi-attachment control as an HTML table. A top row holds Add and Remove links, and
 * below it one row per attachment from the control's result set, each with a checkbox, a hidden
 * object id, a type icon and one cell per configured attribute. Markup is built in a StringBuffer,
 * but the nested JSP tags (object, attribute label, hidden, checkbox and icon) write their own
 * output. So the buffer is printed and cleared before each nested tag, which keeps the page in
 * order. The shared datagrid tag is bound to the result set before any icon renders, because each
 * icon tag uses it as parent. The Remove link and the checkboxes run on the client, and the
 * checkboxes feed a hidden field of selected object ids.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.HiddenTag;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridTag;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeLabelTag;
import com.seldevia.web.formext.control.docbase.DocbaseIconTag;
import com.seldevia.web.formext.control.docbase.DocbaseObjectTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class AttachmentMultipleTag extends AttachmentTag
{
	/**
	 * Serves as the parent of every icon tag and as the holder of the attachment result set; it is
	 * created in the constructor and dropped in release.
	 */
	private DatagridTag m_dataGridTag = null;

	private static final String CONTROL_DOCBASEOBJECT = "_docbaseObjectCtrl";
	private static final String CONTROL_SELECTED_OBJECTIDS = "selectedObjIds";
	/**
	 * Starting capacity of the markup buffer, which grows past it as needed.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	public AttachmentMultipleTag()
	{
		super();
		m_dataGridTag = new DatagridTag();
	}

	public void release()
	{
		super.release();
		m_dataGridTag = null;
	}

	protected Class getControlClass()
	{
		return AttachmentMultiple.class;
	}

	protected void setControlProperties(Control c)
	{
		super.setControlProperties(c);
		AttachmentMultiple control = (AttachmentMultiple) c;
		
		control.setEventHandler("onadd", "onadd", control);
		// onremove goes to xformsPostInlineServerEvent instead of a method of the same name, to
		// match the client-run remove link built in renderAddRemoveLinks.
		control.setEventHandler("onremove", "xformsPostInlineServerEvent", control);
		control.setEventHandler("onclickattachment", "onclickattachment", control);
	}
	
	protected void renderEnd(JspWriter out) throws IOException
	{
		try
		{
			AttachmentMultiple control = (AttachmentMultiple) getControl();
			// An invisible control writes nothing, not even the script include.
			if(!control.isVisible())
				return;
	
			StringBuffer buf = new StringBuffer(BUFFER_SIZE);
	
			buf.append("<script language='JavaScript1.2' src='")
			    .append(Form.makeUrl(getForm().getPageContext().getRequest(),	 
	            "webcomponent/xforms/scripts"))
			    .append("/xformsattachment.js'></script>");
			
			buf.append("<table cellspacing=0 cellpadding=0 border=0>");
			buf.append("<tr><td>");
			// Printed now because the object control below writes straight to the page.
			out.print(buf.toString());
			buf.delete(0, buf.length());
			
			// The hidden object control must be written before the column labels, which refer to
			// it by the returned name.
			String objectCtrlName = renderDocbaseObjectControl(control.getObjectType());
			
			buf.append("</td><td>");
			buf.append("<table cellspacing=0 cellpadding=0 border=0>");
	
			//  render rhs		
			buf.append("<tr><td height='1' class='infotableborder' colspan='10'>&nbsp;</td></tr>");
			buf.append("<tr>");
			buf.append("<td width='1' class='infotableborder'>&nbsp;</td>");
			buf.append("<td>");
			buf.append("<table cellspacing=0 cellpadding=0 border=0>");
	
			// When the control is disabled, the links are written without event hrefs.
			renderAddRemoveLinks(buf, !control.isEnabled());
			buf.append("<tr><td height='1' bgcolor='#FFFFFF'></td></tr>");
			buf.append("<tr><td class='colHeaderBackground'>");
			
			buf.append("<table cellspacing=0 cellpadding=0 border=0 class='defaultDatagridStyle'>");
			buf.append("<tr class='colHeaderBackground'>");
			// These three fixed header cells match the checkbox, hidden id and icon cells of each
			// row, so the attribute columns line up.
			buf.append("<th scope='col' width='16'>&nbsp;</th>"); //Checkbox header
			buf.append("<th style='display:none'>&nbsp;</th>");//objectId 
			buf.append("<th scope='col' width='16'>&nbsp;</th>"); //icon header
	
			//  render column heading
			for(int i = 0; i < control.getAttributesCount(); ++i)
			{
				String attribute;
				attribute = control.getAttributeAt(i);
				buf.append("<th scope='col' nowrap class='doclistfilenamedatagrid leftAlignment'>");
				// Flushed before each label, because the label tag writes itself straight out.
				out.print(buf.toString());
				buf.delete(0, buf.length());
				renderDocbaseAttrLabel(objectCtrlName, attribute);
				buf.append("</th>");
			}
			buf.append("</tr>");
			
			//render the content 
			ScrollableResultSet b = control.getAttachments();
	
			// A null or empty result set goes to the else branch, which shows the localized
			// none-selected message instead of rows.
			if(b != null && b.getResultsCount()>0)
			{
				b.setCursor(-1);
				// Binding happens once, before the loop, so every icon rendered below has a
				// datagrid parent that holds this result set.
				m_dataGridTag.setPageContext(pageContext);			
	            m_dataGridTag.getDataProvider().setScrollableResultSet(b); 
	            ((Datagrid)m_dataGridTag.getControl()).getDataProvider().initBind();
	            out.print(buf.toString());
				buf.delete(0, buf.length());
				// One hidden selected-ids field is written per table, only when there are rows;
				// its name is the control name plus "_selectedObjIds" and it starts empty.
				renderSelectedObjectIdsControl();
	
	            for(int i = 0; i < b.getResultsCount(); i++)
				{
					// Even rows, including the first, get the alternate row style.
					if((i % 2) == 0)
						buf.append("<tr class=defaultDatagridRowAltStyle>");
					else
						buf.append("<tr class=defaultDatagridRowStyle>");
					
					//render checkbox control(cell one)
					buf.append("<td height=24 nowrap class='doclistcheckbox'>");
					out.print(buf.toString());
					buf.delete(0, buf.length());
					// Checkbox names are unique per row: for a control named att they are
					// "att_checkbox_0", "att_checkbox_1", and so on. The enabled state is passed
					// as the string "true" or "false".
					renderCheckbox(getName() +"_checkbox_"+ i, control.isEnabled() ? "true" : "false");
					buf.append("</td>");
					
					//render hidden objectId(cell two)
					buf.append("<td style='display:none'>");
					out.print(buf.toString());
					buf.delete(0, buf.length());
					// The id is read by column name, so it is found even when r_object_id is not
					// among the displayed attributes.
					String strObjectId = (String)b.getObject(b.findColumn("r_object_id"));
					renderObjectIdControl(strObjectId);
					buf.append("</td>");
					
					//render docbase icon(cell three)
					buf.append("<td nowrap class='doclistfilenamedatagrid'>");
					out.print(buf.toString());
					buf.delete(0, buf.length());
					renderDocbaseIcon(b);
					buf.append("</td>");
					
					//render attachment attributes(rest cells after icon)
					boolean isthereobjectname = false;
					// Decides which cell carries the view link: the object_name column if it is
					// listed, otherwise the first attribute column.
					for(int j = 0; j< control.getAttributesCount(); j++)
					{
						if("object_name".equals(control.getAttributeAt(j)))
						{
							isthereobjectname = true;
							break;
						}
					}
					
					// Example: attributes [title, object_name] put the link in the second cell,
					// while [title, owner_name] put it in the first. The loop index is 1-based.
					for(int cellsToBeRendered = 1; cellsToBeRendered <= control.getAttributesCount(); cellsToBeRendered++) //cellsToBeRendered is the index of column should be rendered in dataset
					{
						buf.append("<td nowrap scope='row' class='doclistfilenamedatagrid'>");
						String attributename = control.getAttributeAt(cellsToBeRendered-1);//cursor points to the next one to be rendered, so it's index of column in dataset should minus 1
						if(attributename.equals("object_name") || cellsToBeRendered == 1 && isthereobjectname == false )
						{
							out.print(buf.toString());
							buf.delete(0, buf.length());
							// Event args stay on the tag, so later rows replace attachmentId
							// rather than add another one, and each link opens its own row's
							// object.
							if(getEventArgs() == null)
								addEventArg("attachmentId", strObjectId);
							else
								getEventArgs().replace("attachmentId", strObjectId);
							
							buf.append("<a");
							renderEventHREF(buf, "onclickattachment");
							renderTabIndex(buf);
							buf.append(">");
							// The link cell reads its value by attribute name, which finds the
							// column wherever it sits in the result set.
							buf.append(escapeHtml((String)b.getObject(b.findColumn(attributename))));//the column index the dataset is different with attribute index, so bridge with attribute name is needed
							buf.append("</a>");
						}
						else{
							// Other cells are read by position, so the n-th attribute is taken
							// from result column n.
							buf.append(escapeHtml((String)b.getObject(cellsToBeRendered)));
						}
						buf.append("</td>");
					}
					buf.append("</tr>");
					// Moves to the next row once every cell of this one is written.
					b.next();
				}
				buf.append("</table>");
				buf.append("</td></tr>");
			}
			else{
				buf.append("</table>");
				buf.append("</td></tr>");
				
				// The bundle is loaded here only when there are no attachments to show.
				NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.xforms.xformscontrol.AttachmentMultipleNlsProp");
		        String strNoneSelected = bundle.getString("MSG_NONE_SELECTED", LocaleService.getLocale());	 
				
				buf.append("<tr class=defaultDatagridRowStyle>");
				buf.append("<td><i>");
				buf.append(strNoneSelected);
				buf.append("</i></td>");
				buf.append("</tr>");
			}
			buf.append("</table>");
			buf.append("</td>");
			buf.append("<td width='1' class='infotableborder'>&nbsp;</td>");
			buf.append("</tr>");
			buf.append("<tr><td height='1' class='infotableborder' colspan='10'>&nbsp;</td></tr>");
		
			buf.append("</table>");
			buf.append("</td></tr></table>");
			
			// Final flush of everything built since the last nested tag.
			out.print(buf.toString());
		}catch(JspTagException e){
			// Exceptions from the nested tags are wrapped in a runtime exception, because
			// renderEnd declares only IOException.
			throw new WrapperRuntimeException(e);
		}catch(JspException e){
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Writes a hidden object control of the given type, named after this control plus
	 * "_docbaseObjectCtrl", and returns that name so the attribute labels can refer to it. It runs
	 * the tag's whole start/end cycle inline.
	 */
	private String renderDocbaseObjectControl(String objectType) throws JspTagException
	{
		DocbaseObjectTag docbaseObjectTag = new DocbaseObjectTag();
		String objectCtrlName = getName()+CONTROL_DOCBASEOBJECT; 
		docbaseObjectTag.setPageContext(pageContext);
		docbaseObjectTag.setParent(this);
		docbaseObjectTag.setName(objectCtrlName);
		docbaseObjectTag.setType(objectType);
		docbaseObjectTag.doStartTag();
		docbaseObjectTag.doEndTag();
				
		return objectCtrlName;
	}
	
	/**
	 * Writes the [Add][Remove] row, in that order for left-to-right locales and reversed for
	 * right-to-left ones. When disabled, both links get no href and Remove gets no tab index.
	 */
	private void renderAddRemoveLinks(StringBuffer b, boolean disabled)
	{
		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.xforms.xformscontrol.AttachmentMultipleNlsProp");
        String strAdd = bundle.getString("MSG_ADD", LocaleService.getLocale());	 
        String strRemove = bundle.getString("MSG_REMOVE", LocaleService.getLocale());	 

		b.append("<tr class='pagerBackground'><td style=\"white-space:nowrap\">[<a");
		// Both links use the control's tooltip as their title.
		b.append(" title=\"").append(getControl().getToolTip()).append("\" ");

		if(!LocaleService.isRightToLeftLocale())
		{
			if(!disabled)
				renderEventHREF(b, "onadd");
			renderTabIndex(b);
			b.append(">");
			b.append(strAdd);
			b.append("</a>");
			b.append("][<a");
			b.append(" title=\"").append(getControl().getToolTip()).append("\" ");

			if(!disabled)
			{
				// Run-at-client is on only while the remove href is written. The form, source
				// control, handler control and onremove method go in as args, and run-at-client is
				// then switched off again.
				getControl().setRunAtClient(true);
				addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
				addEventArg("strSrcCtrl", getControl().getElementName());
				addEventArg("strHandlerCtrl", getControl().getElementName());
				addEventArg("strHandlerMethod", "onremove");
				renderEventHREF(b, "onremove");	 
				getControl().setRunAtClient(false);
				renderTabIndex(b);
			}
			b.append(">");
			b.append(strRemove);
			b.append("</a>]");
			b.append("</td></tr>");
		}
		else
		{
			if(!disabled)
			{
				// Same client-run remove href as in the left-to-right branch, but written first
				// here.
				getControl().setRunAtClient(true);
				addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
				addEventArg("strSrcCtrl", getControl().getElementName());
				addEventArg("strHandlerCtrl", getControl().getElementName());
				addEventArg("strHandlerMethod", "onremove");
				renderEventHREF(b, "onremove");	 
				getControl().setRunAtClient(false);
				
				renderTabIndex(b);
			}
			b.append(">");
			b.append(strRemove);
			b.append("</a>][<a");
			b.append(" title=\"").append(getControl().getToolTip()).append("\" ");
			
			if(!disabled)
				renderEventHREF(b, "onadd");
			renderTabIndex(b);
			b.append(">");
			b.append(strAdd);
			b.append("</a>]");
			b.append("</td></tr>");

		}
	}
	
	/**
	 * Writes the label of one attribute of the object control named objectCtrlName.
	 */
	private void renderDocbaseAttrLabel(String objectCtrlName, String attrName) throws JspTagException
	{
		DocbaseAttributeLabelTag docbaseAttrLabelTag = new DocbaseAttributeLabelTag();
		docbaseAttrLabelTag.setPageContext(pageContext);
		docbaseAttrLabelTag.setParent(this);
		docbaseAttrLabelTag.setObject(objectCtrlName);
		docbaseAttrLabelTag.setAttribute(attrName);
		docbaseAttrLabelTag.doStartTag();
		docbaseAttrLabelTag.doEndTag();
	}
	
	private void renderSelectedObjectIdsControl() throws JspTagException
	{
		HiddenTag hidden = new HiddenTag();
		hidden.setPageContext(pageContext);
		hidden.setParent(this);
		hidden.setName(getControl().getName() + "_" + CONTROL_SELECTED_OBJECTIDS);
		// The id is set to the control's element name, so the field can be found by id in the
		// page.
		hidden.setId(hidden.getControl().getElementName());
		((Hidden)hidden.getControl()).setValue("");
		hidden.doStartTag();
		hidden.doEndTag();
	}
	
	/**
	 * Writes one row checkbox with this tag's tab index. Its onclick runs on the client as
	 * onAttachmentCellClicked and is passed the element name of the selected-ids field. The
	 * disabled argument goes to setEnabled as it is; the caller passes "true" when the control is
	 * enabled.
	 */
	private void renderCheckbox(String controlname, String disabled) throws JspTagException
	{
		CheckboxTag checkbox = new CheckboxTag();
		checkbox.setPageContext(pageContext);
		checkbox.setTabindex(String.valueOf(getTabIndex()));
		checkbox.setParent(this);
		checkbox.setId(controlname);
		checkbox.setName(controlname);
		checkbox.setEnabled(disabled);
		checkbox.getControl().setEventHandler("onclick", "onAttachmentCellClicked", null);
		checkbox.addEventArg("__xformsHiddenCtrl", getControl().getElementName(CONTROL_SELECTED_OBJECTIDS));
    	checkbox.getControl().setRunAtClient(true);
		checkbox.doStartTag();
		checkbox.doEndTag();
	}
	
	/**
	 * Writes a hidden field, styled display:none, that holds one row's object id.
	 */
	private void renderObjectIdControl(String objId) throws JspTagException
	{
		HiddenTag hidden = new HiddenTag();
		hidden.setPageContext(pageContext);
		hidden.setParent(this);
		hidden.setStyle("display:none");
		((Hidden)hidden.getControl()).setValue(objId);
		hidden.doStartTag();
		hidden.doEndTag();
	}
	
	/**
	 * Type and format are read from the current row. The link-count, virtual-document, assembly,
	 * reference and replica flags are given as column names for the icon tag to read, and the icon
	 * size is 16.
	 */
	private void renderDocbaseIcon(ScrollableResultSet b) throws JspTagException
	{
		DocbaseIconTag docbaseicon = new DocbaseIconTag();
		docbaseicon.setPageContext(pageContext);
		docbaseicon.setParent(m_dataGridTag);
		
		docbaseicon.setType((String)b.getObject(b.findColumn("r_object_type")));
		docbaseicon.setFormat((String)b.getObject(b.findColumn("a_content_type")));
		docbaseicon.setLinkcntdatafield("r_link_cnt");
		docbaseicon.setIsvirtualdocdatafield("r_is_virtual_doc");
		docbaseicon.setAssembledfromdatafield("r_assembled_from_id");
		docbaseicon.setIsfrozenassemblydatafield("r_has_frzn_assembly");
		docbaseicon.setIsreferencedatafield("i_is_reference");
		docbaseicon.setIsreplicadatafield("i_is_replica");
		docbaseicon.setSize("16");
		
		docbaseicon.doStartTag();
		docbaseicon.doEndTag();		
	}
	
	/**
	 * The match is on the exact class, so subclasses of this tag are not taken as the NLS id
	 * handler.
	 */
	protected boolean isNlsidHandlerClass(Class handlerClass)
	{
		return handlerClass.equals(AttachmentMultipleTag.class);
	}

	/**
	 * Escapes the five HTML-special characters, e.g. "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;". Null input returns null. The extra 16 chars of capacity leave room for a few
	 * entities.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
