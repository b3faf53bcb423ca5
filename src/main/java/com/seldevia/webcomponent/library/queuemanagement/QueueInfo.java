package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;

import java.util.Map;

/**
 * QueueInfo component displays the general information of a queue object in
 * queue management application.
 * 
 */
public class QueueInfo extends Component
{
	/**
	 * Flag to indicate if this info page is used to create a new object.
	 */
	private boolean m_bNewObject = false;

	/**
	 * Work Queue Category path. Only used when this property page is displayed to
	 * create a new Work Queue object.
	 */
	private String m_categoryPath = null;

	/**
	 * QueuePropertiesModel object.
	 */
	private QueuePropertiesModel m_model = null;

	// string constants
	//
	public static final String QUEUE_NAME_CONTROL = "__QUEUE_NAME_CONTROL";
	public static final String QUEUE_DESCRIPTION_CONTROL = "__QUEUE_DESCRIPTION_CONTROL";
	public static final String QUEUE_MANAGER_CONTROL = "__QUEUE_MANAGER_CONTROL";

	/**
	 * String representing the name of the Queue being configured. This is the
	 * parameter key for the argument list.
	 */
	public static final String PARAM_OBJECT_NAME = "objectname";

	/**
	 * String representing the object Id of the Queue being configured. This is the
	 * parameter key for the argument list.
	 */
	public static final String PARAM_OBJECT_ID = "objectId";

	/**
	 * String representing the path to the containing category of the Queue. This is
	 * the parameter key for the argument list.
	 */
	public static final String PARAM_CATEGORY_PATH = "categoryPath";

	/**
	 * Initialize the queue properties page.
	 * 
	 * @param args -
	 *          The list of initialization arguments.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		String objectId = args.get(PARAM_OBJECT_ID);
		m_categoryPath = args.get(PARAM_CATEGORY_PATH);

		// The model is shared through the session attribute "queuePropertiesModel". A new one is
		// built only when none is stored.
		m_model = (QueuePropertiesModel) SessionState.getAttribute("queuePropertiesModel");
		try
		{
			if (m_model == null)
			{
				// A null or empty object id means a new queue.
				m_model = new QueuePropertiesModel(this, 
					(objectId == null || objectId.length() == 0), objectId);
				}
		} 
		catch (DfException dfe)
		{
			ErrorMessageService.getService().setNonFatalError(this,
					"MSG_ERROR_SHOWING_QUEUE_SKILLS", dfe);
			return;
		}

		m_bNewObject = m_model.isNew();
		
		initializeControls();
	}

	/**
	 * Initialize the controls in this page to reflect the properties of the object
	 * being edited.
	 */
	private void initializeControls()
	{
		try
		{
			String uValue = null;

			if (!m_bNewObject)
			{
				Text tctlControl = (Text) getControl(QUEUE_NAME_CONTROL, Text.class);
				uValue = m_model.getWQName();
				tctlControl.setValue(uValue);
				// An existing queue's name is read-only.
				tctlControl.setEnabled(false);

				tctlControl = (Text) getControl(QUEUE_DESCRIPTION_CONTROL, Text.class);
				uValue = m_model.getWQDescription();
				tctlControl.setValue(uValue);

				Label lblControl = (Label) getControl(QUEUE_MANAGER_CONTROL, Label.class);
				uValue = m_model.getWQAdmin();
				lblControl.setLabel(uValue);
			} 
			else
			{
				// A new queue defaults its manager to the logged-in user.
				Label lblControl = (Label) getControl(QUEUE_MANAGER_CONTROL, Label.class);
				lblControl.setLabel(this.getCurrentLoginUsername());
			}
		} 
		catch (DfException dfex)
		{
			ErrorMessageService.getService().setNonFatalError(this,
					"MSG_ERROR_SHOWING_WORKQUEUE_ATTRIBUTES", dfex);
		}
	}

	/**
	 * After selecting a work queue manager, update the label with it.
	 * 
	 * @param commandName -
	 *          The IConfig ID of the command that was executed
	 * @param fOK -
	 *          Was the command executed successfully?
	 * @param arguments -
	 *          The list of parameters returned from the locator execution
	 */
	public void onCompleteSelectManager(String commandName, boolean fOK,
			Map arguments) throws DfException
	{
		// Only the user or group chooser updates the manager. An empty selection keeps the current
		// label.
		if (commandName.equals("userorgroupchooser"))
		{
			String userName = QueueManagementUtil
					.getSelectedObjectNameFromLocator(arguments);

			if ((userName != null) && (userName.length() > 0))
			{
				Label lblControl = (Label) getControl(QUEUE_MANAGER_CONTROL,
						Label.class);
				lblControl.setLabel(userName);
			}

		}
	}

	/**
	 * This is executed when the user presses either the "Finish" or "OK" button,
	 * to create a new Queue object or update an existing one. This just stores all
	 * the changes made on the info panel without saving them to the object.
	 * 
	 * @return True if the commit operation was successful
	 */
	public boolean onCommitChanges()
	{
		// Invalid input leaves the model untouched.
		validate();
		if (!getIsValid())
		{
			return false;
		}

		try
		{
			Text tctlControl = (Text) getControl(QUEUE_NAME_CONTROL, Text.class);
			String curValue = tctlControl.getValue();
			m_model.setWQName(curValue);

			tctlControl = (Text) getControl(QUEUE_DESCRIPTION_CONTROL, Text.class);
			curValue = tctlControl.getValue();
			m_model.setWQDescription(curValue);

			Label lblControl = (Label) getControl(QUEUE_MANAGER_CONTROL, Label.class);
			curValue = lblControl.getLabel();
			m_model.setWQAdmin(curValue);
			
			// The category path matters only when creating, so it is copied only in create mode.
			if (m_bNewObject)
			{
			  m_model.setWQCategoryPath(m_categoryPath);
			}
		} 
		catch (DfException dfex)
		{
			ErrorMessageService.getService().setNonFatalError(this,
					"MSG_ERROR_UPDATING_WORKQUEUE_ATTRIBUTES", dfex);
			return false;
		}

		return true;
	}
}
