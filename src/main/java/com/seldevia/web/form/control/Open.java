/*
 * Open is a control that holds a label, target, URI, window options and a send-context flag, each
 * settable and readable, and it adds an onclick event to the event names it inherits.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class Open extends Control
{
	public final static String EVENT_ONCLICK = "onclick";

	private final static String[] s_strEventNames =
		new String[] { EVENT_ONCLICK };

   public String[] getEventNames()
   {
      // Combines the inherited event names with this control's own onclick event, so callers see
      // both.
      return Util.concatarray(super.getEventNames(), s_strEventNames);
   }

	private String m_strLabel = null;

	public String getLabel()
	{ return m_strLabel; }
	public void setLabel(String label)
	{ m_strLabel = label; }

	private String m_strTarget = null;

	public String getTarget()
	{ return m_strTarget; }
	public void setTarget(String target)
	{ m_strTarget = target; }

	private String m_strURI = null;

	public String getURI()
	{ return m_strURI; }
	public void setUri(String uri)
	{ m_strURI= uri; }

	private String m_strWinOptions = null;

	public String getWinOptions()
	{ return m_strWinOptions; }
	public void setWinOptions(String options)
	{ m_strWinOptions = options; }

	/**
	 * Context sending is on unless setSendContext(false) is called.
	 */
	private boolean m_fSendContext = true;

	public boolean getSendContext()
	{ return m_fSendContext; }
	public void setSendContext(boolean b)
	{ m_fSendContext = b; }
}
