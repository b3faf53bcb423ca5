/*
 * Configures a MessageImportanceFormatter from the lownlsid, normalnlsid and hinlsid tag
 * attributes. These attributes hold NLS keys, which setControlProperties resolves through the
 * form's getString and passes to the formatter's setters. Keys left unset are not passed, so the
 * formatter keeps its Low, Normal or High text. release clears the keys so that a reused handler
 * does not carry them over.
 */
package com.seldevia.web.form.messagearchive;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * Tag handler for MessageImportanceFormatter web control.
 * 
 * @see MessageImportanceFormatter
 * 
 * 
 */

public class MessageImportanceFormatterTag extends ValueFormatterTag
{
	/**
	 * These fields hold lookup keys, not display text; null means the attribute was not given.
	 */
	private String m_strLowNlsId = null;
	private String m_strNormalNlsId = null;
	private String m_strHiNlsId = null;

	@Override
	protected Class getControlClass()
	{
		return MessageImportanceFormatter.class;
	}

	/**
	 * @param lowNlsLabelName
	 */
	public void setLownlsid(String lowNlsLabelName)
	{
		m_strLowNlsId = lowNlsLabelName;
	}
	/**
	 * @param normalNlsLabelName
	 */
	public void setNormalnlsid(String normalNlsLabelName)
	{
		m_strNormalNlsId = normalNlsLabelName;
	}
	/**
	 * @param hiNlsLabelName
	 */
	public void setHinlsid(String hiNlsLabelName)
	{
		m_strHiNlsId = hiNlsLabelName;
	}

	/**
	 * Reset the tag handler's private state in preparation for reuse.
	 */
	@Override
	public void release()
	{
		super.release();
		m_strLowNlsId = null;
		m_strNormalNlsId = null;
		m_strHiNlsId = null;
	}

	@Override
	protected void setControlProperties(Control controlIn)
	{
		super.setControlProperties(controlIn);

		MessageImportanceFormatter control = (MessageImportanceFormatter) controlIn;

		// Each key is looked up only when it is set; the formatter then maps "1", "2" and "3" to
		// the resolved texts.
		if (m_strLowNlsId != null)
		{
			control.setLowNlsValue(getForm().getString(m_strLowNlsId));
		}

		if (m_strNormalNlsId != null)
		{
			control.setNormalNlsValue(getForm().getString(m_strNormalNlsId));
		}
		if (m_strHiNlsId != null)
		{
			control.setHiNlsValue(getForm().getString(m_strHiNlsId));
		}

	}
}
