/*
 * Lets a user pick documents and recipients, then starts a send-to-distribution-list workflow on
 * them through the session. Document ids arrive as "objectId" arguments in onInit, and further
 * documents and recipients come back from nested locator components. Each return handler rebuilds
 * the lookups, and onRender then refreshes the recipients label and the attachment grid. On
 * commit, the form controls are read into a priority, instruction text and a bit set of routing
 * flags, recipients are split into users and groups by object type, and all of it goes to
 * sendToDistributionListEx. The sequential and sign-off panels are shown only when the docbase
 * version check in initServerVersionSettings passes.
 */
package com.seldevia.webcomponent.library.workflow.sendto;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.validator.RegExpValidator;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendToDistributionList extends Component
{
	////////////////////////////////////////////////////////////////////////////////////////
	private HashMap m_docIdLookup            = new HashMap();    // used for quickly disregarding duplicates for dm_documents
	/**
	 * Every name here also has an entry in m_userLookup and m_userTypeLookup, because
	 * addRecipientName fills all three together; updateRecipientsLabel and groupUsersGroups rely
	 * on that when they look up a name's type.
	 */
	private ArrayList m_users                = new ArrayList();  // records in insertion order a list of usernames
	/**
	 * Maps a recipient name to its object id; onSelectRecipients reads these ids to preselect the
	 * current recipients in the locator.
	 */
	private HashMap m_userLookup             = new HashMap();    // used for quickly disregarding duplicates for user names
	/**
	 * The value is the r_object_type from the locator, and only the exact string "dm_group" counts
	 * as a group; any other type is sent as a user.
	 */
	private HashMap m_userTypeLookup         = new HashMap();    // used to map username to group or user, marked as group if it is a group, if not group then it is a user
	/**
	 * Read once from resources in onInit and placed between names in the recipients label.
	 */
	private String m_recipientNameDelim;
	/**
	 * This flag and the next are set when a locator is launched and cleared by the next onRender,
	 * which then refreshes the label or the grid for that selection.
	 */
	private boolean m_bSelectingRecipients   = false;
    private boolean m_bSelectingDocuments    = false;
	private boolean m_bSupportSequential     = false;          // tracks whether or not we are showing or hiding the sequential features which are available in 5.1+

	////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constant Values
	//
	////////////////////////////////////////////////////////////////////////////////////////
	public static final String SELECTED_FILES_DATAGRID_CONTROL_NAME    = "__SELECTED_FILES_DATAGRID_CONTROL_NAME";
    public static final String INSTRUCTIONS_TEXTAREA_CONTROL_NAME      = "__INSTRUCTIONS_TEXTAREA_CONTROL_NAME";
	public static final String INSTRUCTIONS_VALIDATOR_CONTROL_NAME     = "__INSTRUCTIONS_VALIDATOR_CONTROL_NAME";
	public static final String PRIORITY_DROPDOWN_CONTROL_NAME          = "__PRIORITY_DROPDOWN_CONTROL_NAME";
	public static final String RECIPIENTS_LABEL_CONTROL_NAME           = "__RECIPIENTS_LABEL_CONTROL_NAME";
	public static final String RECIPIENTS_VALIDATOR                    = "__RECIPIENTS_VALIDATOR";

	public static final String SEQUENTIAL_CHECKBOX_CONTROL_NAME        = "__SEQUENTIAL_CHECKBOX_CONTROL_NAME";
    public static final String REJECT_INITIATOR_CHECKBOX_CONTROL_NAME  = "__REJECT_INITIATOR_CHECKBOX_CONTROL_NAME";
    public static final String REJECT_PREVIOUS_CHECKBOX_CONTROL_NAME   = "__REJECT_PREVIOUS_CHECKBOX_CONTROL_NAME";
	public static final String NOTIFICATION_CHECKBOX_CONTROL_NAME      = "__NOTIFICATION_CHECKBOX_CONTROL_NAME";
	public static final String SIGNOFF_CHECKBOX_CONTROL_NAME           = "__SIGNOFF_CHECKBOX_CONTROL_NAME";

	public static final String SEQUENTIAL_PANEL_CONTROL_NAME           = "__SEQUENTIAL_PANEL_CONTROL_NAME";
	public static final String SIGNOFF_PANEL_CONTROL_NAME              = "__SIGNOFF_PANEL_CONTROL_NAME";

	// possible priority values
    public static final String PRIORITY_VALUE_HIGH                     = "10";
    public static final String PRIORITY_VALUE_MEDIUM                   = "5";
    public static final String PRIORITY_VALUE_LOW                      = "1";


	////////////////////////////////////////////////////////////////////////////////////////
	//
	// Core API
	//
	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////
	// Component API
	////////////////////////////////////////////////////////////////////////////////////////
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		String[] objectIds = (String[])args.getValues("objectId");

		m_recipientNameDelim = getString("MSG_RECIPIENT_NAME_DELIMITER");

		// Documents are added before updateControls so the first grid render sees them; addDocIds
		// also runs postDocumentChangeProcessing, so subclass hooks already run during init.
		addDocIds(objectIds);
		// Must run before updateControls, because updateSequentialSettings reads
		// m_bSupportSequential.
		initServerVersionSettings();

		updateControls();
	}

	public void onRefreshData()
	{
		super.onRefreshData();
		updateControls();
	}

	/**
	 * Reports false until at least one recipient and one document are held, on top of whatever the
	 * base class decides.
	 */
	public boolean canCommitChanges()
	{
		boolean canCommitChanges = super.canCommitChanges();

		if (canCommitChanges)
		{
			if (m_users.size() == 0)
				return false;
			// If there are no objects to send then do not show this task.
			if (m_docIdLookup == null || m_docIdLookup.isEmpty())
				return false;
		}

		return canCommitChanges;
	}

	/**
	 * The recipient check runs first so it can set its own error message before the general
	 * validators run, and commitSendTo runs only after both pass; a DfException inside it surfaces
	 * as a WrapperRuntimeException rather than a false return.
	 */
	public boolean onCommitChanges()
	{
		// Validate that a recipient was specified.
		if (m_users.size() == 0)
		{
			setErrorMessage("MSG_NO_RECEIPIENTS_SPECIFIED");
			return false;
		}

		// Server side validation
		if (!getIsValid())
			return false;

		commitSendTo();

		// The started-workflow message is added only when all accessibility options are enabled,
		// so other users see no message after a successful commit.
		if ( AccessibilityService.isAllAccessibilitiesEnabled() )
	    {
	    	// display a message indicating that the workflow has started
			MessageService.addMessage(this, "MSG_WORKFLOW_STARTED", null);
	    }

		return true;
	}

	/**
	 * Overriden to provide an empty string for MSG_OBJECT, a string
	 * which is not used by this component and therefore should not be loaded
	 * from resources.
	 */
	public String getString(String key)
	{
		if (key.equals("MSG_OBJECT"))
			return "";
		else
			return super.getString(key);
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Event Handlers
	////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Handler for the user/group select button.
	 * 
	 * @param control Button.
	 * @param args Arguments of the event.
	 */
	public void onSelectRecipients(Control control, ArgumentList args)
	{
		m_bSelectingRecipients = true;
		
		ArgumentList locatorArgs = new ArgumentList();
		locatorArgs.add("multiselect", "true");
		// arrangeselect is requested only when sequential features are supported on this server.
		if (m_bSupportSequential)
			locatorArgs.add("arrangeselect", "true");
		else
			locatorArgs.add("arrangeselect", "false");

		// Builds the preselection in recipient order from each name's stored object id, e.g. names
		// bob (id A) and team (id G) give "A,G".
		Iterator iterator = m_users.iterator();
		String selectedIds = "";
		while (iterator.hasNext())
		{
			if (selectedIds.length() > 0)
				selectedIds += ',';
			selectedIds += (String)m_userLookup.get(iterator.next());
		}

		locatorArgs.add("selectedobjectids", selectedIds);

		invokeRecipientLocator("wfuserorgrouplocatorcontainer", locatorArgs);
	}

    /**
     * This method makes the actual call to invoke the user/org/group locator.
     * By allowing subclasses to override this method, and instead of overriding onSelectRecipients,
     * there is no need to recode each method that has a call to invoke the recipient locator.
     */
    protected void invokeRecipientLocator(String locatorTypeName, ArgumentList args)
    {
        // The listener routes the locator's return to onReturnFromRecipients with the form and its
        // return map.
        setComponentNested(locatorTypeName, args, getContext(), new FormActionReturnListener(this, "onReturnFromRecipients"));
    }

	/**
	 * Handler for the sequential check box.
	 * 
	 * @param control Check box.
	 * @param args Arguments of the event.
	 */
	public void onCheckSequential(Control control, ArgumentList args)
	{
		// Both reject options depend on sequential routing: they are enabled only while the
		// sequential box is checked, and unchecking it clears them so no stale true value remains.
		boolean bEnableSubSetting = readSequentialSetting();

		// Enable/disable subsetting check boxes
	 	Checkbox rejectInitCB = (Checkbox)getControl(REJECT_INITIATOR_CHECKBOX_CONTROL_NAME);
	 	Checkbox rejectPrevCB = (Checkbox)getControl(REJECT_PREVIOUS_CHECKBOX_CONTROL_NAME);
	 	rejectInitCB.setEnabled(bEnableSubSetting);
	 	rejectPrevCB.setEnabled(bEnableSubSetting);


	 	// Reset values if unchecked
	 	if (!bEnableSubSetting)
	 	{
	 		rejectInitCB.setValue(false);
	 		rejectPrevCB.setValue(false);
	 	}
	}

	/**
	 * Handler for the document select button.
	 * 
	 * @param control Button.
	 * @param args Arguments of the event.
	 */
	public void onSelectDocuments(Control control, ArgumentList args)
	{
        m_bSelectingDocuments = true;

		ArgumentList locatorArgs = new ArgumentList();
        locatorArgs.add("multiselect", "true");

		// Joins the map keys with commas; because they come from a HashMap, their order is not the
		// order the documents were added.
		Iterator iterator = m_docIdLookup.keySet().iterator();
		String selectedIds = "";
		while (iterator.hasNext())
		{
			if (selectedIds.length() > 0)
				selectedIds += ',';
			selectedIds += (String)iterator.next();
		}

        locatorArgs.add("selectedobjectids", selectedIds);

        // Returns to onReturnFromDocuments, which replaces the whole document set with the
        // selection.
        setComponentNested("wfsysobjectlocatorcontainer", locatorArgs, getContext(), new FormActionReturnListener(this, "onReturnFromDocuments"));
	}

	/**
	 * Render handler; refreshes the recipients label and the document grid
	 * after returning from the corresponding locator.
	 */
	public void onRender()
	{
		super.onRender();

		// These refreshes happen on the render after a locator closes; onReturnFromDocuments does
		// not touch the grid itself, so the grid is rebuilt only here.
		if (m_bSelectingRecipients)
		{
			m_bSelectingRecipients = false;
			updateRecipientsLabel();
		}
        if (m_bSelectingDocuments)
        {
            m_bSelectingDocuments = false;
            updateDocumentGrid();
        }
	}


	////////////////////////////////////////////////////////////////////////////////////////
	//
	// General API
	//
	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////
	// Private helper functions
	////////////////////////////////////////////////////////////////////////////////////////
	private void addDocIds(String[] docIds)
	{
		// Duplicate ids collapse in the lookup, and the hook runs once after the whole batch
		// rather than once per id.
		for (int i = 0; i < docIds.length; i++)
			addDocId(docIds[i]);

		postDocumentChangeProcessing();
	}

	/**
	 * Gives subclasses the current ids as a new IDfList built by readDocIds.
	 */
	protected IDfList getDocIds() throws DfException
	{
		return readDocIds();
	}

	/**
	 * Hook that runs after the document set changes; empty here, for subclasses that need to react
	 * to the new ids.
	 */
	protected void postDocumentChangeProcessing()
	{
	}

	private void initServerVersionSettings()
	{
		// The result decides whether the sequential routing and sign-off options are offered.
		m_bSupportSequential = ServerUtil.compareDocbaseVersion(5, 1);

		// The instructions validator is only enabled for servers older than 5.1.
		RegExpValidator validator = (RegExpValidator)getControl(INSTRUCTIONS_VALIDATOR_CONTROL_NAME, RegExpValidator.class);
		validator.setEnabled(!m_bSupportSequential);
	}

	public void onReturnFromRecipients(Form form, Map returnData)
	{
		if (returnData != null)
		{
			LocatorItemResultSet locatorItemResultSet = (LocatorItemResultSet)returnData.get("_locator_sel");
			if (locatorItemResultSet != null)
			{
				// All three recipient maps are cleared together and refilled, so the returned
				// selection replaces the old recipients rather than adding to them; a null return
				// map or selection leaves them untouched.
				m_userLookup.clear();
				m_userTypeLookup.clear();
				m_users.clear();

				if (locatorItemResultSet.first())
				{
					do
					{
						// Each row supplies name, id and type; addRecipientName drops repeated
						// names.
						addRecipientName(locatorItemResultSet.getObject("object_name").toString(), locatorItemResultSet.getObject("r_object_id").toString(), locatorItemResultSet.getObject("r_object_type").toString());
						
					}
					while (locatorItemResultSet.next());
				}

				updateRecipientsLabel();
			}
		}

		((RequiredFieldValidator)getControl(RECIPIENTS_VALIDATOR, RequiredFieldValidator.class)).validate();
	}

	public void onReturnFromDocuments(Form form, Map returnData)
	{
		if (returnData != null)
		{
			LocatorItemResultSet locatorItemResultSet = (LocatorItemResultSet)returnData.get("_locator_sel");
			if (locatorItemResultSet != null)
			{
				// An empty selection clears the set, but first() then fails, so
				// postDocumentChangeProcessing is skipped.
				m_docIdLookup.clear();

				if (locatorItemResultSet.first())
				{
					do
					{
						addDocId(locatorItemResultSet.getObject("r_object_id").toString());
					}
					while (locatorItemResultSet.next());

					postDocumentChangeProcessing();
				}
			}
		}
	}
	
	/**
	 * Called from onInit and onRefreshData, and rebuilds all three parts of the form from the
	 * current fields.
	 */
	protected void updateControls()
	{
		updateSequentialSettings();
		updateRecipientsLabel();
		updateDocumentGrid();
	}
	
	/**
	 * Both panels follow the same version flag, so the sequential and sign-off controls are hidden
	 * together on older servers.
	 */
	protected void updateSequentialSettings()
	{
        // Sequential Panel
		Panel panel = (Panel)getControl(SEQUENTIAL_PANEL_CONTROL_NAME, Panel.class);
		panel.setVisible(m_bSupportSequential);
        
        // Signoff Panel
        panel = (Panel)getControl(SIGNOFF_PANEL_CONTROL_NAME, Panel.class);
        panel.setVisible(m_bSupportSequential);
	}
	
	private void updateRecipientsLabel()
	{
		Label recipientLabel = (Label)getControl(RECIPIENTS_LABEL_CONTROL_NAME, Label.class);
		if (recipientLabel != null)
		{
			int userCount = m_users.size();
			StringBuffer userLabel = new StringBuffer(32);

			for (int i = 0; i < userCount; i++)
			{
                String userName = (String)m_users.get(i); 
                String userType = (String)m_userTypeLookup.get(userName);

                // Groups are shown by their display name, looked up through the session; if the
                // lookup throws, the plain group name stays. For example, recipients bob and a
                // group whose display name is Reviewers give bob, the delimiter, then Reviewers.
                if (userType.equals("dm_group"))
                {
                    try
                    {
                        IDfSession session = getDfSession();

                        IDfGroup group = (IDfGroup)session.getGroup(userName);
                        userName = group.getGroupDisplayName();
                    }
                    catch(DfException e)
                    {
                    }
                }                       
                
                // The delimiter goes only before the second and later names, so one recipient
                // gives just that name and none gives an empty label.
                if (i == 0)
                    userLabel.append(userName);
                else
                    userLabel.append(m_recipientNameDelim).append(userName);
            }

			recipientLabel.setLabel(userLabel.toString());
		}
	}
	private void updateDocumentGrid()
	{
		Datagrid documentsGrid = (Datagrid)getControl(SELECTED_FILES_DATAGRID_CONTROL_NAME, Datagrid.class);
		if (documentsGrid != null)
		{
			// Store the attachment result set for this datagrid.
			DataProvider dataProvider = documentsGrid.getDataProvider();
			dataProvider.setDfSession(getDfSession());
			// Each refresh builds a new result set from the current ids, and its constructor
			// queries the repository again rather than reusing earlier rows.
			dataProvider.setScrollableResultSet(new SendToDistributionListAttachmentResultSet(m_docIdLookup));
		}	
	}
	
	/**
	 * Appends each string in single quotes, separated by commas, e.g. [a, b] gives 'a','b'; an
	 * empty collection leaves the buffer unchanged, and the same buffer is returned for chaining.
	 */
	private StringBuffer appendStr(Collection strings, StringBuffer buff)
	{
		Iterator iterator = strings.iterator();

		if (iterator.hasNext())
			buff.append('\'').append((String)iterator.next()).append('\'');

		while (iterator.hasNext())
			buff.append(',').append('\'').append((String)iterator.next()).append('\'');

		return buff;
	}


	////////////////////////////////////////////////////////////////////////////////////////
	// Error message functions
	////////////////////////////////////////////////////////////////////////////////////////
	protected void setErrorMessage(String errorCode)
	{
		// Records the code both as the component's return error and as a non-fatal error for
		// display.
		setReturnError(errorCode, null, null);
		WebComponentErrorService.getService().setNonFatalError(this, errorCode, null);
	}

	private void setErrorMessage(String errorCode, Object[] args)
	{
		// Same as the one-argument form, with message arguments passed to both error channels.
		setReturnError(errorCode, args, null);
		WebComponentErrorService.getService().setNonFatalError(this, errorCode, args, null);
	}
	
	private void commitSendTo()
	{
		try
		{
			String instructions    = readInstructions();
			int priority           = readPriority();
			boolean bEndNotify     = readEndNotification();
			boolean bSequential    = readSequentialSetting();
			boolean bRejectToInit  = false;
			boolean bRejectToPrev  = false;
            boolean bSignOff       = readSignOffSetting();
            
			// The reject flags stay false unless sequential routing is on.
			if (bSequential)
			{
				bRejectToInit = readRejectInitiatorSetting();
				bRejectToPrev = readRejectPreviousSetting();
			}

			DfList users  = new DfList(2);
			DfList groups = new DfList(2);
			groupUsersGroups(users, groups);

			IDfList objIds = readDocIds();

			// build sub settings and notification settings bitmap
			int subNotifSettings = 0;
			if (bEndNotify)
				subNotifSettings |= 1;           // end notification

			if (bSequential)
			{
				subNotifSettings |= 4;           // sequential routing
			   
			    if (bRejectToInit)
			    	subNotifSettings |= 0x14;    // reject to initiator
   
			    if (bRejectToPrev)
			    	subNotifSettings |= 0xc;     // reject to previous recipient
			}
            
            if (bSignOff)
                subNotifSettings |= 2;           // sign-off
			
			IDfSession session = this.getDfSession();
			// Recipients go as separate user and group lists, together with the instruction text,
			// document ids, priority and flag bits.
			session.sendToDistributionListEx(users, groups, instructions, objIds, priority, subNotifSettings);
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}


	private String readInstructions()
	{
		// Defaults to an empty string when the control is not on the form.
		String instructions = "";

		TextArea instructionsCtrl = (TextArea)getControl(INSTRUCTIONS_TEXTAREA_CONTROL_NAME);
		if (instructionsCtrl != null)
			instructions = instructionsCtrl.getValue();

		return instructions;
	}

	private int readPriority()
	{
		// Defaults to 5 when the dropdown is absent; the dropdown value must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		int priority = Integer.parseInt(PRIORITY_VALUE_MEDIUM);

		DropDownList priorityList = (DropDownList)getControl(PRIORITY_DROPDOWN_CONTROL_NAME);
		if (priorityList != null)
			priority = Integer.parseInt(priorityList.getValue());

		return priority;
	}

	private boolean readEndNotification()
	{
		// Like the other checkbox readers here, this returns false when the control is not on the
		// form.
		boolean bEndNotify = false;

		Checkbox bNotifyCB = (Checkbox)getControl(NOTIFICATION_CHECKBOX_CONTROL_NAME);
		if (bNotifyCB != null)
			bEndNotify = bNotifyCB.getValue();

		return bEndNotify;
	}

	private boolean readSequentialSetting()
	{
		boolean bSequential = false;

		Checkbox sequentialCB = (Checkbox)getControl(SEQUENTIAL_CHECKBOX_CONTROL_NAME);
		if (sequentialCB != null)
			bSequential = sequentialCB.getValue();

		return bSequential;
	}

	private boolean readRejectInitiatorSetting()
	{
		boolean bRejectInit = false;
		// Re-reads the sequential setting itself, so this returns false whenever sequential
		// routing is off, whatever the checkbox holds.
		boolean bSequential = readSequentialSetting();

		if (bSequential == true)
		{
            Checkbox rejectCB = (Checkbox)getControl(REJECT_INITIATOR_CHECKBOX_CONTROL_NAME);
            if (rejectCB != null)
            	bRejectInit = rejectCB.getValue();
		}

		return bRejectInit;
	}

	private boolean readRejectPreviousSetting()
	{
        boolean bRejectPrev = false;
        boolean bSequential = readSequentialSetting();
        
        if (bSequential == true)
        {
            Checkbox rejectCB = (Checkbox)getControl(REJECT_PREVIOUS_CHECKBOX_CONTROL_NAME);
            if (rejectCB != null)
                bRejectPrev = rejectCB.getValue();
        }
        
        return bRejectPrev;
	}

	private boolean readSignOffSetting()
	{
        boolean bSignOff = false;
        
        Checkbox signoffCB = (Checkbox)getControl(SIGNOFF_CHECKBOX_CONTROL_NAME);
        if (signoffCB != null)
            bSignOff = signoffCB.getValue();

        return bSignOff;
	}

	private void groupUsersGroups(IDfList users, IDfList groups) throws DfException
	{
		IDfCollection collection = null;

		try
		{
			int userCount = m_users.size();
			// Splits recipients by stored type and keeps selection order within each list; only
			// "dm_group" goes to groups.
			for (int i = 0; i < userCount; i++) {
				String userName = (String)m_users.get(i);
				String userType = (String)m_userTypeLookup.get(userName);
				if (userType.equals("dm_group"))
					groups.appendString(userName);
				else
					users.appendString(userName);
			}
		}
		finally
		{
			if (collection != null)
			{
				try
				{
					collection.close();
				}
				catch (DfException e) {}
			}
		}
	}

	private IDfList readDocIds() throws DfException
	{
		// Uses the map values, which equal the keys, and wraps each in a DfId; 1024 is only an
		// initial capacity.
		Iterator iterator = m_docIdLookup.values().iterator();

		IDfList docIds = new DfList(1024);
		while (iterator.hasNext())
			docIds.append(new DfId((String)iterator.next()));

		return docIds;
	}

	private void addRecipientName(String user, String objectId, String userType)
	{
		// put returns null only for a new name, so a repeated name keeps its first position and
		// type while its stored id is replaced by the later one.
		if (m_userLookup.put(user, objectId) == null) {
			m_userTypeLookup.put(user, userType);
			// Only add the name if it is not already in the set.
			m_users.add(user);
		}
	}

	private void addDocId(String docId)
	{
		// The id maps to itself, so adding the same id twice keeps one entry.
		m_docIdLookup.put(docId, docId);
	}
}
