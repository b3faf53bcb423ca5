package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Used to validate a Link action.
 *
 */
public class LinkValidator extends AbstractDocbaseActionValidator
{
	private String m_destinationId = null;

	private List m_localItems = new ArrayList();
	private List m_remoteItems = new ArrayList();

	/**
	 * Get information about what we're trying to add.  The clipboard and the target
	 * of the drop will be need to check test cases during validate.
	 */
	public void saveInitialState(String operationName, ArgumentList args, Context context, Form form)
	{
		if (!(form instanceof Component))
		{
			throw new IllegalArgumentException("LinkValidator.saveInitialState() expects a Component as the fourth argument");
		}

		Component component = (Component)form;
		// Without a paste handler there is no destination, and the assertNotNull in validate then
		// fails.
		IClipboardPasteHandler clipboardHandler = component.getClipboardPasteHandler();

		if (clipboardHandler == null)
		{
			return;
		}

		//Find out what the target of the link was, we need to know this in validate
		m_destinationId = clipboardHandler.getDestinationId();

		//Break up the clipboard items into two groups:  local and remote.
		String currenDocbaseId = DfcUtils.getClientX().getId(m_destinationId).getDocbaseId();
		IClipboard clipboard = component.getClipboard();

		if (clipboard == null)
		{
			return;
		}

		String[] clipboardItems = clipboard.getItemIds();
		String itemId = null;

		for (int iItem = 0; iItem < clipboardItems.length; iItem++)
		{
			itemId = clipboardItems[iItem];

			if (currenDocbaseId.equals(DfcUtils.getClientX().getId(itemId).getDocbaseId()))
			{
				m_localItems.add(itemId);
			}
			else
			{
				m_remoteItems.add(itemId);
			}
		}
	}

	/**
	 * Make sure that the link was created correctly: every local clipboard item
	 * must be saved and have a link to the destination folder.
	 */
	public void validateDocbaseAction(IDfSession session, String operationName,
		                      boolean successful, Map returnValues)
	{
		TestCase.assertNotNull("No destination location was provided for the link action.", m_destinationId);

		// At least one item must have been recorded, local or remote, or the action should never
		// have been offered.
		TestCase.assertFalse("Link action should not have been enabled since no items were on the clipboard!", (m_localItems.isEmpty() && m_remoteItems.isEmpty()));

		try
		{
			IDfClientX clientx = DfcUtils.getClientX();

			//Handle the intra-docbase case
			if (!m_localItems.isEmpty())
			{
				String objectId = null;
				for (Iterator i = m_localItems.iterator(); i.hasNext();)
				{
					objectId = (String) i.next();
					IDfSysObject object = (IDfSysObject) session.getObject(clientx.getId(objectId));

					// A dirty object has unsaved changes, so its folder list may not reflect the
					// link yet.
					TestCase.assertFalse("The object with id '"+objectId+" is dirty and may not have had it's link saved!", object.isDirty());

					boolean bLinkFound = false;

					for (int iFolderId = 0, folderIdCount = object.getFolderIdCount(); iFolderId < folderIdCount; iFolderId++)
					{
						// The saved destination id is compared against each folder id on the
						// object as a plain string.
						if (object.getFolderId(iFolderId).getId().equals(m_destinationId))
						{
							bLinkFound = true;
							break;
						}
					}

					TestCase.assertTrue("The object with id '"+objectId+" does not have a link to the folder!", bLinkFound);
				}
			}
		}
		catch (DfException ex)
		{
			throw new TestCaseError("Could not determine if the document was linked.", ex);
		}
	}
}
