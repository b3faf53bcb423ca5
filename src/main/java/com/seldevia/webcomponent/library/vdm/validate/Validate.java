package com.seldevia.webcomponent.library.vdm.validate;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVersionTreeLabels;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfValidationOperation;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.util.DfcUtils;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * This component is part of the 'Validate Virtual Document Editable Binding'
 * dialog and is responsible for validating the Editable Bindings of the node
 * in the edit VDM.
 * 
 */
public class Validate extends Component
{
	// Status message to display to the user
	private String		m_message;

	// Flag used to detemine if a problem was found
	private boolean		m_passFailFlag;

	// Selected version to validate
	private String		m_version;

	// Maximum number of errors to display
	private int			m_maxError;

	// Node being validated
	private String		m_nodeId		= null;

	// Root object of the virtual document
	private String		m_vdRootObjectId	= null;

	private static final String	CONTROL_LABELS			= "labels";

	// Controls
	private static final String	CONTROL_VALIDATE_RESULTS	= "validate_results";

	/** Representation of the start page. */
	private static final String	PAGE_START			= "start";

	/** Representation of the process page. */
	private static final String	PAGE_PROCESS		= "process";

	private static final long	serialVersionUID	= 1L;

	public Validate()
	{
		super();
		m_message = "";
		m_version = "CURRENT";
		m_maxError = 0;
		m_passFailFlag = true;
	}

	/**
	 * This method is called when the component is initialized.
	 * 
	 * @param args
	 *            object containing all arguments passed to this component
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		m_nodeId = args.get("nodeId");
		m_vdRootObjectId = args.get("vdmRootObjectId");
		// Integer.parseInt throws NumberFormatException if maxDisplayError is missing or not
		// numeric, so callers must always pass it. A value of 0 or less means no individual error
		// messages are listed, only the prompt and the total.
		m_maxError = Integer.parseInt(args.get("maxDisplayError"));
		m_version = "CURRENT";

		// other initialization code
		setupControls();
	}

	/**
	 * This method is called to determine if the component has to display next
	 * 
	 * @return <code>true</code> to indicate that the component needs to
	 *         display next page , otherwise <code>false</code>
	 */
	public boolean hasNextPage()
	{
		if (getComponentPage().equals(PAGE_START))
			return true;
		else
			return false;
	}

	/**
	 * This method is called to determine if the application has prev page
	 * 
	 * @return <code>true</code> to indicate that the application has
	 *         previous page , otherwise <code>false</code>
	 */
	public boolean hasPrevPage()
	{
		return false;
	}

	/**
	 * This method is called to show next page of this component <br>
	 * If the current component page is start page, the application will validate the
	 * choosen object.
	 * @return <code>true</code> if processed successfully, <code>false</code>
	 *         if aborted
	 * @exception none
	 */
	public boolean onNextPage()
	{

		// Validation runs only when leaving the start page. The selected label overrides the
		// CURRENT default only when the drop-down exists.
		if (getComponentPage().equals(PAGE_START))
		{

			// get label selection
			DropDownList cc_labels = (DropDownList) getControl(
					CONTROL_LABELS, DropDownList.class);
			if (cc_labels != null)
				m_version = cc_labels.getValue();

			// validate document
			m_passFailFlag = validateObject();
			setComponentPage(PAGE_PROCESS);
			return true;
		}
		else
			return true;
	}

	/**
	 * This method is called to render the component <br>
	 * If the current page is the process page, it displays the status of the
	 * validation process.
	 */
	public void onRender()
	{
		if (getComponentPage().equals(PAGE_PROCESS))
			displayStatus();
		super.onRender();
	}

	/**
	 * This method is called to determine if the changes to this component can
	 * be cancelled.
	 * 
	 * @return <code>true</code> if changes are cancelled, <code>false</code>
	 *         if aborted
	 */
	public boolean canCancelChanges()
	{
		String componentPage = getComponentPage();
		// Cancel is refused once results are shown; the dialog can then only be closed with OK.
		if (componentPage.equals(PAGE_START))
			return true;

		else if (componentPage.equals(PAGE_PROCESS))
			return false;

		return true;

	}

	/**
	 * This method is called to determine if the changes to this component can
	 * be committed.
	 * 
	 * @return <code>true</code> if changes are committed, <code>false</code>
	 *         if aborted
	 */
	public boolean canCommitChanges()
	{
		String componentPage = getComponentPage();
		if (componentPage.equals(PAGE_START))
			return false;

		else if (componentPage.equals(PAGE_PROCESS))
			return true;

		return true;

	}

	// Event handler for the OK button.
	public void onOk(Control sender, ArgumentList args)
	{
		setComponentReturn();
	}

	// Event handler for the cancel button.
	public void onCancel(Control sender, ArgumentList args)
	{
		setComponentReturn();
		setReturnValue("success", null);
	}

	/**
	 * This method loads the drop down list with available labels starting with
	 * the current_version at the top of the list followed by any range of the fold
	 * - resolved immutable versions. The current version is defaulted as the
	 * selected version.
	 * 
	 * @exception none
	 */
	protected void setupControls()
	{
		try
		{
			// get the node
			if (m_vdRootObjectId != null && m_nodeId != null)
			{
				// the store is looked up by the root object ID
				IDfVirtualDocumentNode node = ((IDfVirtualDocumentNode) VdmStore.getInstance().get(
						getDfSession(), m_vdRootObjectId, true).getNodeFromNodeId(new DfId(m_nodeId)));

				if (node != null)
				{
					// get binding
					String binding = node.getBinding();

					// drop down list
					DropDownList labels = (DropDownList) getControl(
							CONTROL_LABELS, DropDownList.class);
					IDfVersionTreeLabels treeLabels = node
							.getAvailableVersions();
					// The HEAD label is taken to be the last entry, so it is added first and the
					// loop stops one short to avoid listing it twice. With labelCount 4, index 3
					// goes on top and indexes 0 to 2 follow. If labelCount is 0, index -1 is
					// requested.
					int labelCount = treeLabels.getVersionLabelCount(true,
							false);

					// Always Add HEAD Item First
					String head = treeLabels.getVersionLabel(labelCount - 1);
					addDropDownItem(labels, head, binding);

					for (int idx = 0; idx < labelCount - 1; idx++)
						addDropDownItem(labels, treeLabels
								.getVersionLabel(idx), binding);

					// if none, disable the control
					if ((labels.getOptions().size() == 0))
						labels.setEnabled(false);
				}
			}
		}
		catch (DfException e)
		{
			// Checked DFC failures during setup are rethrown unchecked, so init fails instead of
			// showing an empty list.
			throw new WrapperRuntimeException("", e);
		}
	}

	// PRIVATE METHODS

	private void addDropDownItem(DropDownList labels, String value,
			String binding)
	{
		// add item
		Option item = new Option();
		item.setLabel(value);
		item.setValue(value);
		labels.addOption(item);

		// select binding
		if (value.equals(binding))
			labels.setValue(binding);
	}

	// doubles single quotes so the value can be used inside a DQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * This method validates the selected version of the node in the edit vdm
	 * document.
	 * 
	 * @return boolean true if operation is successful, false otherwise
	 */
	private boolean validateObject()
	{

		boolean passed = false;
		try
		{
			boolean errorsFound = false;
			IDfSysObject sysObject = null;

			// get the node
			if (m_vdRootObjectId != null && m_nodeId != null)
			{
				// Both ids must be set and the node must resolve, otherwise sysObject stays null
				// and the method returns false without setting any message.
				IDfVirtualDocumentNode node = ((IDfVirtualDocumentNode) VdmStore.getInstance().get(
						getDfSession(), m_vdRootObjectId, true).getNodeFromNodeId(new DfId(m_nodeId)));

				if (node != null)
				{
					// qualification
					String qualification = "dm_sysobject (all) where i_chronicle_id = '"
							+ node.getChronId().getId()
							+ "' and any r_version_label = '" + escapeQuotes(m_version) + "'";

					// get object
					IDfId objectId = getDfSession().getIdByQualification(
							qualification);

					if (objectId != null)
						sysObject = (IDfSysObject) getDfSession().getObject(
								objectId);
				}
			}

			if (sysObject != null)
			{
				IDfClientX clientX = DfcUtils.getClientX();
				IDfValidationOperation validateOp = clientX.getValidationOperation();

				validateOp.setDestinationDirectory(clientX.getClientRegistry().getExportDirectory());

				// A virtual document is validated as its CURRENT-bound structure, whatever version
				// was chosen for the root.
				if (sysObject.isVirtualDocument())
					validateOp.add(sysObject.asVirtualDocument(
							"CURRENT", false));
				else
					validateOp.add(sysObject);

				passed = validateOp.execute();
				if (passed == false)
				{

					int maxDisplayed = 0, numberOfUniqueErrorMsg = 0;

					// Collect the errors returned by DFC
					IDfList errorList = null;
					errorList = validateOp.getErrors();

					// Get the number of errors found
					numberOfUniqueErrorMsg = errorList.getCount();

					// If errors were found, collect string in the status
					// dialog
					if (numberOfUniqueErrorMsg > 0)
					{
						String errorMsg = null;

						// Run through the error messages BUT don't display
						// duplicates!!!
						TreeMap uniqueErrorMessages = new TreeMap();
						for (int i = 0; i < numberOfUniqueErrorMsg; i++)
						{
							// Extract an error message and check if it has been
							// already seen
							errorMsg = ((IDfOperationError) errorList.get(i))
									.getMessage();
							// Duplicates are detected by message text, not by index. Keys are the
							// original error indexes, so the TreeMap lists messages in DFC order.
							if (uniqueErrorMessages.containsValue(errorMsg))
								continue;

							// The limit is checked after the duplicate test, so repeated messages
							// never use up the display quota.
							if (maxDisplayed >= m_maxError)
								break;

							uniqueErrorMessages.put(i, errorMsg);
							maxDisplayed++;
						}
						m_message = getNlsClass().getString(
								"MSG_MESSAGE_PROMPT", LocaleService.getLocale())
								+ "\n";
						String total_message = getNlsClass().getString(
								"MSG_MESSAGE_TOTAL", LocaleService.getLocale());

						for (Iterator iteratorErrorMessages = uniqueErrorMessages
								.values().iterator(); iteratorErrorMessages
								.hasNext();)
							m_message += ((String) iteratorErrorMessages.next())
									+ "\n";

						// The total is the raw DFC error count including duplicates, so it can
						// exceed the number of lines shown.
						m_message += total_message + " "
								+ numberOfUniqueErrorMsg + "\n";
						errorsFound = true;
					}
				}

				// no validation errors
				if (errorsFound == false)
				{
					m_message = getNlsClass().getString("MSG_MESSAGE_PASSED", LocaleService.getLocale());
					passed = true;
				}
			}
		}
		catch (DfException e)
		{
			// A DfException leaves passed false, and m_message keeps whatever value it had before.
			onError(e);
		}

		return passed;
	}

	/**
	 * This method displays the status of the validation process.
	 * 
	 * @exception none
	 */
	private void displayStatus()
	{
		Label cc_status = (Label) getControl(CONTROL_VALIDATE_RESULTS, Label.class);
		// Encoding is turned on so that the newline-separated message is escaped before it is
		// inserted.
		cc_status.setEncodeLabel(true);
		if (m_passFailFlag)
			cc_status.setCssClass("defaultLabelStyle");
		else
			cc_status.setCssClass("validateErrorDisplay");
		cc_status.setLabel(m_message);
	}
}
