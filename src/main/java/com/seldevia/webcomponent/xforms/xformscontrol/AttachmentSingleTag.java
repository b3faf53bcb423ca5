/*
 * Renders a single-attachment control as a table cell holding a Select link, a link showing the
 * chosen object's display value and a Remove link, or an italic none-selected message when nothing
 * is chosen. The values come from AttachmentSingle. Select and the attachment link post server
 * events, while Remove runs on the client and sends onremove back through
 * xformsPostInlineServerEvent. In right-to-left locales the Select link moves after the
 * attachment.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class AttachmentSingleTag extends AttachmentTag 
{
	protected Class getControlClass()
	{
		return AttachmentSingle.class;
	}
	
	public void setObjecttype(String objecttype)
	{
		// Stores the object type in the field inherited from AttachmentTag.
		super.m_objectType = objecttype;
	}


    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        AttachmentSingle control = (AttachmentSingle)c;
        control.setEventHandler("onselect", "onselect", control);
		control.setEventHandler("onremove", "xformsPostInlineServerEvent", control);
		control.setEventHandler("onclickattachment", "onclickattachment", control);
    }

	protected void renderEnd(JspWriter out) throws IOException
	{
		AttachmentSingle control = (AttachmentSingle)getControl();
		if(!control.isVisible())
			return;
		
		// The display is read before the id, because that call may clear an id whose object no
		// longer exists.
		String strAttachmentDisplay = control.getAttachmentDisplayString();
		String strAttachmentId = control.getAttachmentIds();
		
		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.xforms.xformscontrol.AttachmentSingleNlsProp");
        String strSelect = bundle.getString("MSG_SELECT", LocaleService.getLocale());	 
        String strNoneSelected = bundle.getString("MSG_NONE_SELECTED", LocaleService.getLocale());	 
        String strRemove = bundle.getString("MSG_REMOVE", LocaleService.getLocale());	
       
		StringBuffer buf = new StringBuffer(1024);
		
		buf.append("<table><tr><td nowrap>");
		buf.append("<span class='defaultLabelStyle'>");
			
		// Select is written only when the add link is shown, and without the enabled flag it
		// carries no event href.
		if(!LocaleService.isRightToLeftLocale() && isShowAddLink())
		{
			buf.append("<a");
			buf.append(" title=\"").append(control.getToolTip()).append("\" ");
			if( control.isEnabled())
				super.renderEventHREF(buf, AttachmentSingle.EVENT_ONSELECT);
			
			renderTabIndex(buf);
			buf.append(">");	
			buf.append(strSelect);
			buf.append("</a>");
			buf.append("&nbsp;");
		}
		
		// A null display means no attachment, which includes an id whose object was not found.
		if(strAttachmentDisplay!=null)
		{
			
			// The attachment id travels in the event args of the click link.
			super.addEventArg(AttachmentSingle.EVENT_ARG_ATTACHMENT_ID, strAttachmentId);	
			buf.append("<a");
			
			super.renderEventHREF(buf, AttachmentSingle.EVENT_ONCLICKATTACHMENT);
			
			renderTabIndex(buf);
			buf.append(">");  
			// An empty attribute value shows the localized unassigned text, so the link still has
			// visible text.
			if(strAttachmentDisplay.length()>0)
			{
				buf.append(escapeHtml(strAttachmentDisplay));
			}
			else
			{
				String strUnsignedValue = bundle.getString("MSG_UNASSIGNED_VALUE", LocaleService.getLocale());
				buf.append(strUnsignedValue);
			}
			buf.append("</a>");
			if( isShowRemoveLink())
			{
				buf.append("&nbsp;");
				buf.append("<a");
				buf.append(" title=\"").append(control.getToolTip()).append("\" ");
				
				if( control.isEnabled())
				{
					control.setRunAtClient(true);
			        // The id added above is removed and added again after the remove-handler args,
			        // so the remove href carries the form, source control, handler and method as
			        // well as the id. Run-at-client is on only for this href.
			        getEventArgs().remove(AttachmentSingle.EVENT_ARG_ATTACHMENT_ID);
					addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
					addEventArg("strSrcCtrl", control.getElementName());
					addEventArg("strHandlerCtrl", getControl().getElementName());
					addEventArg("strHandlerMethod", AttachmentSingle.EVENT_ONREMOVE);
					super.addEventArg(AttachmentSingle.EVENT_ARG_ATTACHMENT_ID, strAttachmentId);	
					renderEventHREF(buf, AttachmentSingle.EVENT_ONREMOVE);	 
					control.setRunAtClient(false);
					renderTabIndex(buf);
				}
				buf.append(">");
				buf.append("[");
				buf.append(strRemove);
				buf.append("]");
				buf.append("</a>");
			}
		}
		else
		{
			buf.append("<i>");
			buf.append(strNoneSelected);
			buf.append("</i>");
		}
		
		// In a right-to-left layout Select is written last.
		if(LocaleService.isRightToLeftLocale() && isShowAddLink())
		{
			buf.append("&nbsp;");
			buf.append("<a");
			buf.append(" title=\"").append(control.getToolTip()).append("\" ");
			if( control.isEnabled())
				super.renderEventHREF(buf, AttachmentSingle.EVENT_ONSELECT);
			
			renderTabIndex(buf);
			buf.append(">");	
			buf.append(strSelect);
			buf.append("</a>");
		}
		
		buf.append("</span>");
		
		//render description
		renderDescription(buf);
		
		buf.append("</td></tr></table>");
		
		out.print(buf.toString());
	}
	
	protected void renderDescription(StringBuffer buffer)
	{
		
	}
	
	protected boolean isNlsidHandlerClass(Class handlerClass)
    {
        // The match is on the exact class, so subclasses are not taken as the NLS id handler.
        return handlerClass.equals(AttachmentSingleTag.class);
    }

	/**
	 * Escapes the five HTML-special characters, e.g. "x&y" becomes "x&amp;y". Null input returns
	 * null.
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
