package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.formext.clipboard.AbstractClipboard;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;

/**
 * Basic clipboard for drag and drop. The same cut handler is returned for every command.
 */
public class DragDropClipboard extends AbstractClipboard
{
	private IClipboardCutHandler m_IClipboardCutHandler;

	public void setCutHandler(IClipboardCutHandler ICutHandler)
	{
		m_IClipboardCutHandler = ICutHandler;
	}

	/**
	 * The command name is ignored. Every command gets whatever handler was last set, which is null
	 * until setCutHandler is called.
	 */
	public IClipboardCutHandler getCutHandler(String strCmdName)
	{
		return m_IClipboardCutHandler;
	}

	@Override
  protected void onSuccessfulMove(String strCmdName)
	{
		//do nothing
	}

	@Override
  protected void handleObjectNotExistInDocbase(String strCmdName)
	{
		//do nothing
	}

}
