package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueuePolicy;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

import java.util.Map;

/**
 * QueueAttributes Component.
 *
 */
public class QueueAttributes extends Component
{
  /**
   * Created on first use by getWorkQueueService and reused after that.
   */
  private IWorkQueueMgmt m_wqMgr = null;

  /**
   * Flag to indicate if this info page is used to create a new object.
   */
  private boolean m_bNewObject = false;

  private String m_objectId = null;

  /**
   * Work Queue Category path. Only used when this property page is
   * displayed to create a new Work Queue object.
   */
  private String m_categoryPath = null;

  // string constants
  //
  public static final String QUEUE_NAME_CONTROL = "__QUEUE_NAME_CONTROL";
  public static final String QUEUE_DESCRIPTION_CONTROL = "__QUEUE_DESCRIPTION_CONTROL";
  public static final String QUEUE_MANAGER_CONTROL = "__QUEUE_MANAGER_CONTROL";
  public static final String POLICY_TRHESHOLD_CONTROL = "__POLICY_TRHESHOLD_CONTROL";
  public static final String MAX_PRIORITY_CONTROL = "__MAX_PRIORITY_CONTROL";
  public static final String INITIAL_PRIORITY_CONTROL = "__INITIAL_PRIORITY_CONTROL";
  public static final String INCREMENT_PRIORITY_CONTROL = "__INCREMENT_PRIORITY_CONTROL";
  public static final String PERCENT_QC_CONTROL = "__PERCENT_QC_CONTROL";
  public static final String QUEUE_POLICY_DROPDOWN = "__QUEUE_POLICY_DROPDOWN";

  /**
   * Special string to indicate the Queue attributes component is in new object creation mode
   */
  public static final String NEW_WORKQUEUE_ID = "newobject";

  /**
   * String representing the name of the Queue being configured.
   * This is the parameter key for the argument list.
   */
  public static final String PARAM_OBJECT_NAME = "objectname";

  /**
   * String representing the object Id of the Queue being configured.
   * This is the parameter key for the argument list.
   */
  public static final String PARAM_OBJECT_ID = "objectId";

  /**
   * String representing the path to the categories where the
   * Queue will be created. This is the parameter key for the argument list.
   */
  public static final String PARAM_CATEGORY_PATH = "categoryPath";

  /**
   * Type of Queue being edited.
   * 
   */
  public static final String TYPE_WORKQUEUE = "dmc_workqueue";


  /**
   * Initialize the Queue Attributes Page
   *
   * @param args The list of initialization arguments
   */
  public void onInit(ArgumentList  args)
  {
    super.onInit(args);

    m_objectId = args.get(PARAM_OBJECT_ID);
    m_categoryPath = args.get(PARAM_CATEGORY_PATH);

    // An id that is blank after trimming, or is "newobject", puts the page in create mode.
    if(m_objectId.trim().length() == 0 || m_objectId.equals(NEW_WORKQUEUE_ID))
    {
      m_bNewObject = true;
    }
    else
    {
      m_bNewObject = false;
    }

    // If the policies fail to load, the dropdown keeps whatever options were added and
    // initialization continues.
    try
    {
      initializePolicies();
    }
    catch (DfException e)
    {
      // do nothing for now
    }
    // This must run after initializePolicies, so that the queue's policy id matches a loaded
    // option. Its showPolicyDetails call also replaces the details of the first-loaded policy.
    initializeControls();
    this.setModal(true);
  } // onInit()

  /**
   * Overridden getString method allowing the object found in the message body
   * to be the Name of the Queue, rather than the path.
   *
   * @param strId The ID of the string that we are trying to get.
   * @return The value of the string that we were requesting.
   */
  public String getString(String strId)
  {
    String strValue = null;

    // Only MSG_OBJECT is resolved specially. Other ids use the base text.
    if (strId.equals("MSG_OBJECT"))
    {
      String strParentId = null;

      Form frmTemp = getTopForm();
      if (frmTemp instanceof Container)
      {
        Container dim = (Container)frmTemp;

        strParentId = (String)dim.getContainedComponentArgs().get(PARAM_OBJECT_ID);
        // The name argument is used only for an existing queue, not for an empty id or
        // "newobject".
        if (strParentId != null && strParentId.length() > 0 && !strParentId.equals(NEW_WORKQUEUE_ID))
        {
          strValue = (String)dim.getContainedComponentArgs().get(PARAM_OBJECT_NAME);
        }
      }

      if (strValue == null || strValue.length() == 0)
      {
        // With no container object id there is no queue to read, so the default text is used.
        if (strParentId == null)
        {
          strValue = super.getString(strId);
        }
        else
        {
          try
          {
            // If the name cannot be read, the default text is used.
            IWorkQueue amWQ = getWorkQueueObject();
            strValue = amWQ.getWQName();
          }
          catch (DfException dfe)
          {
            // take the default value
            strValue = super.getString(strId);
          }
        }
      }
    }
    else
    {
      strValue = super.getString(strId);
    }

    return strValue;
  }

  /**
   * Verify that the container of this component implements ITypedObjectContainer.
   * This is used to make sure that this component has a valid Documentum object
   * with which to communicate.
   */
  protected IWorkQueue getWorkQueueObject() throws DfException
  {
    IWorkQueue amWQ = null;

    Control ctContainer = getContainer();
    // A container without a typed object raises a DfException, which callers treat as a load
    // error.
    if(ctContainer instanceof ITypedObjectContainer)
    {
      amWQ = (IWorkQueue)((ITypedObjectContainer)ctContainer).getDfTypedObject();
    }
    else
    {
      throw new DfException();
    }

    return amWQ;
  }

  private void initializePolicies()  throws DfException
  {
    m_wqMgr = getWorkQueueService();
    IDfCollection coll = m_wqMgr.getWorkQueuePolicies();

    DropDownList ddlPolicies = (DropDownList) getControl(QUEUE_POLICY_DROPDOWN, DropDownList.class);

    // Each option shows the policy name and carries the policy object id as its value, so the
    // value can be turned back into a DfId.
    while ( coll.next() )
    {
      Option optionObject = new Option();
      optionObject.setLabel(coll.getString("policy_name"));
      optionObject.setValue(coll.getString("r_object_id"));
      ddlPolicies.addOption(optionObject);
    }
    coll.close();
    // Shows the details of whatever value the dropdown holds once loading is done.
    IDfId policyId = new DfId(ddlPolicies.getValue());
    showPolicyDetails(policyId);
  }


  protected IWorkQueueMgmt getWorkQueueService() throws DfException
  {
     // The service is bound to the docbase that is current on the first call, and later calls
     // return that same instance.
     if (m_wqMgr == null)
     {
       m_wqMgr = (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient().
       newService(IWorkQueueMgmt.class.getName(),
       getDfSession().getSessionManager());
       m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
     }
     return m_wqMgr;
   }
  /**
   * Initialize the controls on this page to reflect the properties of the object
   * being edited.
   */
  private void initializeControls()
  {
    try
    {
      String strLabel = null;

      if (!m_bNewObject)
      {
        IWorkQueue amWQ = getWorkQueueObject();

        Text tctlControl = (Text)getControl(QUEUE_NAME_CONTROL, Text.class);
        strLabel = amWQ.getWQName();
        tctlControl.setValue(strLabel);
        // An existing queue's name cannot be edited. Commit still writes the field's value back.
        tctlControl.setEnabled(false);

        tctlControl = (Text)getControl(QUEUE_DESCRIPTION_CONTROL, Text.class);
        strLabel = amWQ.getDescription();
        tctlControl.setValue(strLabel);

        Label lblControl = (Label)getControl(QUEUE_MANAGER_CONTROL, Label.class);
        strLabel = amWQ.getWorkQueueAdmin();
        lblControl.setLabel(strLabel);

        IDfId wqPolicyId = amWQ.getWQPolicyId();
        DropDownList ddlPolicies = (DropDownList) getControl(QUEUE_POLICY_DROPDOWN, DropDownList.class);
        ddlPolicies.setValue(wqPolicyId.toString());

        showPolicyDetails(wqPolicyId);
      }
      else
      {
        // A new queue defaults its manager to the logged-in user.
        Label lblControl = (Label)getControl(QUEUE_MANAGER_CONTROL, Label.class);
        lblControl.setLabel(this.getCurrentLoginUsername());
      }

    }
    catch(DfException dfex)
    {
      ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_UPDATING_WORKQUEUE_ATTRIBUTES",dfex);
    }
  }

  // select the queue manager
  public void onCompleteSelectManager(String commandName, boolean fOK, Map arguments) throws DfException
  {
    // Only the user or group chooser changes the manager. An empty or null selection keeps the
    // current label.
    if (commandName.equals("userorgroupchooser"))
    {
      String userName =
        QueueManagementUtil.getSelectedObjectNameFromLocator(arguments);

      if ((userName != null) && (userName.length() > 0))
      {
        Label lblControl = (Label)getControl(QUEUE_MANAGER_CONTROL, Label.class);
        lblControl.setLabel(userName);
      }

    }
  } // onCompleteSelectManager()

  
  /**
   * This is executed when the user presses either the "Finish" or "OK" button, to create a new
   * Queue object or update an existing one. Changes the properties of the 
   * IWorkQueue to match the values in the controls.
   *
   * @return True if the commit operation was successful
   */
  public boolean onCommitChanges()
  {
    // On failed validation nothing is written to the queue object.
    validate();
    if(!getIsValid())
    {
      return false;
    }

    try
    {
      IWorkQueue amWQ = getWorkQueueObject();

      if (m_bNewObject)
      {
	      // The category is resolved from the path given at init, and only when creating.
	      IWorkQueueCategory amWQCategory = m_wqMgr.getWorkQueueCategory(m_categoryPath);
	      amWQ.setWQCategoryId(amWQCategory.getObjectId());
      }

      Text tctlControl = (Text)getControl(QUEUE_NAME_CONTROL, Text.class);
      String strValue = tctlControl.getValue();
      amWQ.setWQName(strValue);

      tctlControl = (Text)getControl(QUEUE_DESCRIPTION_CONTROL, Text.class);
      strValue = tctlControl.getValue();
      amWQ.setDescription(strValue);
      
      DropDownList ddlPolicies = (DropDownList) getControl(QUEUE_POLICY_DROPDOWN, DropDownList.class);
	  
	  Label lblControl = (Label)getControl(QUEUE_MANAGER_CONTROL, Label.class);
      strValue = lblControl.getLabel();
      amWQ.setWorkQueueAdmin(strValue);
      
      amWQ.setWQPolicyId(new DfId(ddlPolicies.getValue()));
      // A single save persists every attribute set above. If it fails, the error is shown and
      // false keeps the base commit from running.
      amWQ.save();
    }
    catch (DfException dfex)
    {
      ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_UPDATING_WORKQUEUE_ATTRIBUTES",dfex);
      return false;
    }
    return super.onCommitChanges();
  }
    
  
  /**
   * The policy is fetched again on every call. The labels show the threshold, the priority
   * settings and the quality check percent.
   */
  protected void showPolicyDetails(IDfId policyId) throws DfException
  {
	IWorkQueuePolicy policy = 
	  (IWorkQueuePolicy) getDfSession().getObject(policyId);
	  
     Label lblControl = (Label)getControl(POLICY_TRHESHOLD_CONTROL, Label.class);
     Label lblControl1 = (Label)getControl(MAX_PRIORITY_CONTROL, Label.class);
     Label lblControl2 = (Label)getControl(INITIAL_PRIORITY_CONTROL, Label.class);
     Label lblControl3 = (Label)getControl(INCREMENT_PRIORITY_CONTROL, Label.class);
     Label lblControl4 = (Label)getControl(PERCENT_QC_CONTROL, Label.class);
     
     lblControl.setLabel(String.valueOf(policy.getMaxThreshold()));
     lblControl1.setLabel(String.valueOf(policy.getMaxPriority()));
     lblControl2.setLabel(String.valueOf(policy.getInitialPriority()));
     lblControl3.setLabel(String.valueOf(policy.getIncrementPriority()));
     lblControl4.setLabel(String.valueOf(policy.getPercentQualityCheck()));
  }

  /**
   * Runs on a dropdown change and refreshes only the displayed details. The queue gets the new
   * policy only on commit.
   */
  public void onChangeFilter(DropDownList ddlPolicies, ArgumentList args) throws DfException
  {
	IDfId policyId = new DfId(ddlPolicies.getValue());
	showPolicyDetails(policyId);
  }
  
protected String getWorkQueueTypeName()
{
	return TYPE_WORKQUEUE;
}

}
