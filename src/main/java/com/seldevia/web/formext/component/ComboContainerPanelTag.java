package com.seldevia.web.formext.component;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.ProgressBarUpdater;
import com.seldevia.web.form.control.ProgressBarUpdaterTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag for the combo container panel. Steps through the contained
 * components of the combo container and renders the progress.
 */
public class ComboContainerPanelTag extends BodyControlTag
{
	public String getProgressbarid()
	{
		return m_progressbarid;
	}

	public void setProgressbarid(String m_progressbarid)
	{
		this.m_progressbarid = m_progressbarid;
	}

	protected Class getControlClass()
	{
		return ComboContainerPanel.class;
	}
	/**
	 * Sets the page context and drops an updater bound to a previous one.
	 */
	public void setPageContext(PageContext pc)
	{
		super.setPageContext(pc);
		releaseUpdater();
	}
	/**
	 * overrides release in Tag
	 */
	public void release()
	{
		super.release();
		// Reset the member variables.
		m_progressbarid = null;
		releaseUpdater();
	}
	private void releaseUpdater()
	{
		if (m_updater !=null)
		{
			m_updater.release();
			m_updater = null;
		}
	}
	/**
	 * After the body is evaluated, moves the combo container to its next
	 * contained component, if any, and renders the progress.
	 * @return <code>IterationTag.EVAL_BODY_AGAIN</code> when the next component was reached, otherwise <code>Tag.SKIP_BODY</code>
	 */
	public int doAfterBody() throws
		JspException
	{
		try
		{
			// Each pass discards its body output; only the progress update is written out.
			bodyContent.clearBody();
			ComboContainer cc = (ComboContainer)getTopLevelForm();
			if (cc.hasNextPage())
			{
				// A failed step marks auto-commit as stopping and ends the loop, so the client
				// receives the stop event.
				if (cc.onNextPage())
				{
					renderProgressBarUpdate(cc);
					return TagSupport.EVAL_BODY_AGAIN;
				}
				else
				{
					renderProgressBarUpdate(cc);
					cc.stoppingAutoCommit(true);
					return TagSupport.SKIP_BODY;
				}
			}
			else
			{
				renderProgressBarUpdate(cc);
				return TagSupport.SKIP_BODY;
			}
		} catch (IOException e)
		{
			throw new TagException(e);
		}
	}
	/**
	 * @param cc is used to get the current progress
	 */
	private void renderProgressBarUpdate(ComboContainer cc)
		throws JspTagException, IOException
	{
		if (getProgressbarid() == null)
		{
			return;
		}
		// The updater tag is created once per use and reused across iterations; release() or setPageContext() frees it.
		if (m_updater == null)
		{
			m_updater = new ProgressBarUpdaterTag();
			m_updater.setPageContext(pageContext);
			m_updater.setParent(ComboContainerPanelTag.this);
			m_updater.setProgressbarid(getProgressbarid());
		}
		ProgressBarUpdater.ProgressListener pl = ((ProgressBarUpdater)m_updater.getControl()).getProgressListener();
		int iCur = cc.getCurrentComponent();
		int iMax = cc.getComponentCount();
		// Report the current progress to the progress bar
	    pl.end(new ProgressBarUpdater.ProgressEvent(0, iMax, iCur, 0, null));
		m_updater.doStartTag();
	    m_updater.doEndTag();
	    JspWriter out = bodyContent.getEnclosingWriter();
		// Writes directly to the enclosing writer so the progress shows while the remaining
		// components are still processing.
		bodyContent.writeOut(out);
		// Flush unless writing into another body content
		if (!(out instanceof BodyContent))
		{
			out.flush();
		}
	}
	private String m_progressbarid;
	private ProgressBarUpdaterTag m_updater;
}
