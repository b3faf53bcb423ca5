/*
 * JSP tag handler for SelectionLinksControl. It passes its onclick attribute to the control. When
 * rendering ends, it writes an HTML table with one row for each locator config entry of the
 * control. Each row holds a link drawn by a LinkTag that the code builds itself. Every link
 * carries its entry's locator id and this tag's event arguments, and all links share one onclick
 * handler.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.LinkTag;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Supporting Tag for SelectionLinksControl.
 */
public class SelectionLinksControlTag extends ControlTag {
	private String m_onClick;

	/**
	 * Get the Control Class assigned to this tag handler.
	 * 
	 * @return Control Class assigned to this tag handler.
	 */
	@Override
	protected Class<? extends Control> getControlClass() {
		return SelectionLinksControl.class;
	}

	/**
	 * Release the tag handler.
	 */
	@Override
	public void release() {
		super.release();
		m_onClick = null;
	}

	/**
	 * Sets the properties specific to this tag handler.
	 */
	@Override
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		SelectionLinksControl selLinksControl = (SelectionLinksControl) control;
		// Copies onclick only when the attribute was set, so an unset attribute leaves the
		// control's own value unchanged.
		if (m_onClick != null)
			selLinksControl.setOnClick(m_onClick);
	}

	/**
	 * Render the tag.
	 */
	@Override
	protected void renderStart(JspWriter writer) throws IOException,
			JspTagException {
		super.renderStart(writer);
	}

	/**
	 * Render the tag.
	 */
	@Override
	protected void renderEnd(JspWriter writer) throws IOException,
			JspTagException {
		super.renderEnd(writer);
		List<ITaskSpaceLocatorConfigData> linksData = ((SelectionLinksControl) getControl())
				.getLinksData();
		StringBuffer sb = new StringBuffer();
		sb.append("<table width='100%'>");
		for (ITaskSpaceLocatorConfigData sit : linksData) {
			sb.append("<tr width='100%' nowrap>");
			sb.append("<td>");
			writer.print(sb.toString());
			createAndInitLinkTag(this,sit);
			// Clearing the buffer after each print carries the closing cells forward: they are
			// printed ahead of the next row's opening tags, or before the closing table tag after
			// the last entry, and an empty list prints just the empty table.
			sb.delete(0, sb.length());
			sb.append("</td>");
			sb.append("</tr>");
		}
		sb.append("</table>");
		writer.print(sb.toString());

	}
	private void createAndInitLinkTag(ControlTag parentTag,ITaskSpaceLocatorConfigData sit) {
		LinkTag linkTag=null;
		Control control = null;
		try {
			linkTag = (LinkTag)
			Class.forName("com.seldevia.web.form.control.LinkTag").newInstance();
			linkTag.setPageContext(pageContext);
			linkTag.setParent(parentTag);
		    linkTag.setLabel(sit.getLocatorLabel()); 
		    linkTag.setRunatclient("false");
		    linkTag.setOnclick(m_onClick);
		    linkTag.addEventArg("locatorId", sit.getLocatorId());
		    // For example, form type F, control C and locator id 7 give the name F_C_7_link.
		    String linkName = getForm().getTypeName() + "_" + getControl().getName()+"_"+sit.getLocatorId()+"_link";
		    linkTag.setName(linkName);
		    ArgumentList eventArgs = getEventArgs();
		    // Without event arguments the link carries only locatorId.
		    if(eventArgs != null)
		    {
		        for(Iterator iterator = eventArgs.nameIterator(); iterator.hasNext();)
		        {
		            String attName = (String)iterator.next();
		            linkTag.addEventArg(attName, eventArgs.get(attName));
		        }

		    }
		    // Removes any control that the form already holds under this link name from its
		    // container before the link tag runs.
		    control = getForm().getControl(linkName);
		    if(control != null)
		        control.getContainer().remove(control);
		} catch (InstantiationException e) {
			throw new WrapperRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new WrapperRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new WrapperRuntimeException(e);
		}
		try {
			// Runs the whole start, end and release cycle at once, so the link is written before
			// the row's closing cells.
			linkTag.doStartTag();
			linkTag.doEndTag();
			linkTag.release();
		} catch (JspTagException e) {
			throw new WrapperRuntimeException(e);
		}
	}
	/**
	 * Set onClick
	 * 
	 * @param value onClick
	 */
	public void setOnclick(String value) {
		m_onClick = value;
	}

}
