package com.seldevia.web.form.messagearchive;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class MessageAttachmentIconTag extends ControlTag
{
	private static final String SUB_ICON_URI = "icons/indicator/";

	@Override
	protected Class getControlClass()
	{
		return DocbaseIcon.class;
	}

	/**
	 * Set properties of the specified <code>controlIn</code>.
	 * @param controlIn
	 *            to be set properties
	 */
	@Override
	protected void setControlProperties(Control controlIn)
	{
		super.setControlProperties(controlIn);
	}

	/**
	 * Reset the tag handler's private state in preparation for reuse.
	 */
	@Override
	public void release()
	{
		super.release();
	}

	@Override
	protected void renderEnd(JspWriter out) throws IOException
	{
		int nDataSize = 0;
		// The same value is used for both the width and the height of the image.
		String strDataWidth = "16";
		Form form = getForm();
		String strBaseIconUri = "Attachmentmessage_16.gif";
		String strIconURI = null;
		ArgumentList args = getEventArgs();
		// The icon path is resolved through the current theme before the attachment count is
		// known. It is then dropped when the count is not positive.
		strIconURI = BrandingService.getThemeResolver().getResourcePath(SUB_ICON_URI + strBaseIconUri, form.getPageContext(), false);
		String strObjDataSize = (String) args.get("attachmentcount");
		// Any count above zero turns the indicator on. A value that is not numeric throws
		// NumberFormatException.
		if(null != strObjDataSize && !strObjDataSize.equals(""))
			nDataSize = (Float.parseFloat(strObjDataSize) <= 0 ? 0 : 1);
		else
			nDataSize = 0;
		
		if(nDataSize <= 0 )
			strIconURI = null ;
		// if there is a sub icon to render
		if (strIconURI != null)
		{
			// where there is an indicator to render
			out.print("<span title='");
			// The title attribute is escaped, as is the alt text below.
			out.print(SafeHTMLString.escapeAttribute(ImageService.getAltText(strIconURI, form.getPageContext(), form.getNlsClass())));
			out.print("'>");

			out.print("<img");
			out.print(" width=");
			out.print(strDataWidth);
			out.print(" height=");
			out.print(strDataWidth);
			out.print(" src='");
			out.print(strIconURI);
			out.print("' border=0 alt='");
			out.print(SafeHTMLString.escapeAttribute(ImageService.getAltText(strIconURI, form.getPageContext(), form
					.getNlsClass())));
			out.print("'>");
			out.print("</span>");
		}
		else
		{
			// When there is no indicator, an empty placeholder is written so the column keeps its
			// layout.
			out.print("<div class='lockiconemptyspace'/>");
		}
	}
}
