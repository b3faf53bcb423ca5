/*
 * Runs the dialog that subscribes chosen users or groups to one or more repository objects. onInit
 * forces multi-select and decodes one ArgumentList per selected object from the componentArgs
 * values; onOk, once the commit checks pass, reads the locator's selections and hands them to
 * processSelectionResults. That method loops over every selected name and every object, checks the
 * name's permit, subscribes through the subscriptions service and records per-object outcomes in
 * the inner result classes, whose text forms a detailed message when anything needs reporting.
 * m_selectedObjectArgs is the state set in onInit and read on Ok.
 */
package com.seldevia.webcomponent.library.subscription;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.List;


/**
 * This is a wrapper for the Subscribe Others dialog box.  It is responsible for
 * managing the Locator, as well as processing Ok button clicks.
 */
public class SubscribeOthersLocatorContainer extends LocatorContainer
{
	/** One ArgumentList for each selected object, decoded from the
	 * "componentArgs" values.
	 */
	protected ArgumentList[] m_selectedObjectArgs;
	
	// Invoked when the component is created. Use to do startup initialization.
    public void onInit(ArgumentList args)
    {
		// Added before the base initialization so it is among the arguments the base class
		// receives, allowing several users or groups to be picked.
		args.add("multiselect", "true");  
        super.onInit(args);

        // get the selected objects
        String[] selectedObjectArgs = args.getValues("componentArgs");
        // One entry per componentArgs value; each decoded list supplies the objectId and
        // folderPath read later in processSelectionResults.
        m_selectedObjectArgs = new ArgumentList[selectedObjectArgs.length];

        for (int i = 0; i < selectedObjectArgs.length; i++)
        {
        	String objectArg = selectedObjectArgs[i];
        	ArgumentList objectArgs = ArgumentList.decode(objectArg);
        	
        	m_selectedObjectArgs[i] = objectArgs;
        }
    }
    
    public void onOk(Control source, ArgumentList args)
    {
        // Short-circuits: onCommitChanges runs only when canCommitChanges allows it, and nothing
        // is processed otherwise.
        if (canCommitChanges() && onCommitChanges())
        {
        	// Assumes the first contained component is the SubscribeOthersLocator; any other first
        	// child would fail the cast.
        	SubscribeOthersLocator locatorControl = (SubscribeOthersLocator)getContainedComponents().get(0);
        	LocatorItemResultSet selections = locatorControl.getSelections();
            if (selections.getResultsCount() > 0)
            {
                processSelectionResults(selections);
            }

        	// Returns to the calling form only when the dialog was opened from one.
        	if (getTopForm().getCallerForm() != null)
        	{
        		setComponentReturn();
        	}

        }
    }
    
    /**
     * Process the subscription for a list of selected user or group.
     * 
     * @param selections list of results.
     */
    private void processSelectionResults(LocatorItemResultSet selections)
    {    
    	// A new binding is created on every Ok; a missing service stops processing with an
    	// unchecked exception before any subscription is made.
    	ISubscriptions subScriptionsService = (new SubscriptionsHttpBinding()).getSubscriptionsService();
    	if ( subScriptionsService == null )
    	{
    		throw new WrapperRuntimeException("Failed to get subscription service.");
    	}    	
    	 
        String strDocbaseName = getCurrentDocbase();
        
    	try
        {
	        if (selections == null) 
	        {
	            return;
	        }
	        
	        IDfSysObject sysObject;
	        	        
	        // Set for real failures and also for successes on the current version, since both need
	        // the detailed report rather than the plain success message.
	        boolean anyFailures = false;
	        List listOfUserOperationResults = new ArrayList();	        
	        UserOperationResults users_result = null;
	        selections.first();
	        
	        // User list
	        for (int i=0; i<selections.getResultsCount(); i++)
	        {
                // The locator's object_name value is used as the user or group name for the permit
                // check and the subscription.
                String userName = selections.getObjectAttributeValue(i, "object_name").toString();
                users_result = new UserOperationResults(userName);
	        	boolean allowRegisterUpDown = true;
                if (allowRegisterUpDown == false)
                {	                	
                	//User does not allow others to subscribe
                	users_result.setDoesNotAcceptSubscriptionsFromOthers();
                	listOfUserOperationResults.add(users_result);                	
                	anyFailures = true;                	
                }
                else
                {
                	// selected object list
                	for (int objectIndex=0; objectIndex < m_selectedObjectArgs.length; objectIndex++)
                	{
	                	String objectId = null;
	                    String folderPath = null;
	                    boolean subscribeCurrentVersion = false;
                	    objectId = m_selectedObjectArgs[objectIndex].get("objectId");
	                    folderPath = m_selectedObjectArgs[objectIndex].get("folderPath");
	                    // Each selected object is read again for every selected user or group.
	                    sysObject = (IDfSysObject) ObjectCacheUtil.getObject(getDfSession(),objectId);	  
	                    SubscriptionResultInfo srcObj_result = new SubscriptionResultInfo(sysObject.getObjectName());
	                    /*
		                 * The subscriptions are made to the current version of
		                 * the document even if the user selected some other version.
		                 */
	                    if (!sysObject.getHasFolder() )
	                    {
	                    	// An object that reports no folder is replaced by the current
	                    	// version's id, and the flag selects the current-version wording and
	                    	// folder path below.
	                    	subscribeCurrentVersion = true;
	                    	objectId = DocbaseUtils.getCurrentObjectId(sysObject);
	                    }
	                    
	                     
	                    // Verify that the User has permission to register and
                        // subscribe others on the object
	                    if ( getObjectPermit(objectId, userName) < IDfACL.DF_PERMIT_BROWSE )
	                    {
                            // Anything below browse, including the none value returned when the
                            // permit lookup fails, counts as a failure and that object is not
                            // subscribed.
                            anyFailures = true;

                            if (!subscribeCurrentVersion)
                            {
                            	srcObj_result.setSubscriptionNotSuccessful(getString("MSG_DESCRIPTION_NO_PERMISSION"));
                            }
                            else
                            {
	                    		srcObj_result.setSubscriptionNotSuccessful(getString("MSG_DESCRIPTION_NO_PERMISSION_CURRENT_VERSION"));
                            }
                        }	                    
                        else
                        {
                            if (subscribeCurrentVersion)
                            {
                            	// The folderPath from the arguments belongs to the selected
                            	// object, so the current version's primary folder path is looked
                            	// up instead.
                            	folderPath = FolderUtil.getPrimaryFolderPath(objectId, false);
                            }
                        
	                        // A false result is reported with the already-subscribed description.
	                        boolean result = subScriptionsService.subscribeUserFromLocation(
	                                                                userName, strDocbaseName, objectId,
	                                                                FolderUtil.getFolderIdsFromPath(folderPath));
	
	                        if (!result)
	                        {
	                        	anyFailures = true;
	                            srcObj_result.setSubscriptionNotSuccessful(getString("MSG_DESCRIPTION_ALREADY_SUBSCRIBED"));
	                        }
	                        else
	                        {
                            	// A current-version success is still flagged so the detailed
                            	// report tells the user the subscription went to another version.
                            	if (subscribeCurrentVersion)
                            	{
                            		srcObj_result.setSubscribeCurrentVersion(true);
                                	anyFailures = true;
                            	}
	                        }
                        }
	                    // Added on every path, so each user's report lists every selected object
	                    // in selection order.
	                    users_result.addSubscriptionResultInfo(srcObj_result);
                	}
                	listOfUserOperationResults.add(users_result);                	
                }
	        } 
	    	// With no failure or redirected version only a short success message is shown;
	    	// otherwise every user's result text is joined after a leading newline.
	    	if (!anyFailures)
	    	{
	    		MessageService.addMessage(this, "MSG_SUBSCRIBE_OTHERS_SUCCESSFUL");
	    	}
	    	else
	    	{
	    		StringBuffer buff = new StringBuffer();
	            buff.append("\n");
	            for (int m=0; m< listOfUserOperationResults.size(); m++)
	            {
	            	buff.append(((UserOperationResults)listOfUserOperationResults.get(m)).toString());
	            }
	            
	    		MessageService.addMessage(this, "MSG_SUBSCRIBE_OTHERS_DETAILED", new String[]{buff.toString()});
	    	}

        }
        catch (DfException e)
        {
            // A repository error ends the loop and reports a non-fatal error; results gathered so
            // far are not shown.
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SUBSCRIBE_OTHERS", e);
        }

    }
    
	/**
	 * Wrapper around getPermitEx.
	 * 
	 * @param objectId id of the object to check
	 * @param userOrGroup user or group whose permit is determined
	 * @return permit level
	 */
	private int getObjectPermit(String objectId, String userOrGroup)
	{
		// Defaults to none so a null id, a missing object or any lookup error all count as no
		// permission in the caller.
		int permit = IDfACL.DF_PERMIT_NONE;
		if (objectId != null)
		{
			try
			{
				IDfSysObject sysObject = null;
				sysObject = (IDfSysObject) ObjectCacheUtil.getObject(getDfSession(),objectId);
				permit = sysObject.getPermitEx(userOrGroup);
			}
			catch (DfObjectNotFoundException e)
			{
				Trace.error("object not found", e);
			}
			catch (DfException e)
			{
				Trace.error("failed determining permissions", e);
			}
		}
		return permit;
	}
	
	/*
	 * this will contain the result information for the subscription on a source object
	 */
    private class SubscriptionResultInfo
    {
    	private String m_strObjectName;
    	//result of subscription
    	private boolean m_bIsSubscriptionSuccessful;
    	//in case of failure, the description
    	private String m_strDescription;
    	private boolean m_subscribeCurrentVersion = false;
    	/**
    	 * Starts successful; only setSubscriptionNotSuccessful flips it, and the current-version
    	 * flag is set separately.
    	 */
    	SubscriptionResultInfo(String strObjectName)
    	{
    		m_strObjectName = strObjectName;
    		m_bIsSubscriptionSuccessful = true;
    		m_strDescription = null;
    		m_subscribeCurrentVersion = false;
    	}
    	void setSubscriptionNotSuccessful(String strDescription)	
    	{
    		m_bIsSubscriptionSuccessful = false;
    		m_strDescription = strDescription;
    	}
    	String getObjectName()
    	{
    		return m_strObjectName;
    	}
    	boolean isSubscriptionSuccessful()	
    	{
    		return m_bIsSubscriptionSuccessful;
    	}
    	String getDescription() { return m_strDescription; }
		public boolean isSubscribeCurrentVersion() {
			return m_subscribeCurrentVersion;
		}
		public void setSubscribeCurrentVersion(boolean subscribeCurrentVersion) {
			this.m_subscribeCurrentVersion = subscribeCurrentVersion;
		}
    }
    
    /*
     * contains the User information for a subscription, together with the 
     * list of message information for the source objects
     */
    private class UserOperationResults
    {
    	/**
    	 * Starts as accepting with an empty list; the class is non-static, so toString can call
    	 * the enclosing component's getString.
    	 */
    	UserOperationResults(String strUserName)
    	{
    		m_strUserName = strUserName;
    		m_bDoesAcceptSubscriptionsFromOthers = true;
    		m_subscriptionResultList = new ArrayList();
    	}
    	private String m_strUserName;
    	private boolean m_bDoesAcceptSubscriptionsFromOthers;
    	private List m_subscriptionResultList;
    	
    	/**
    	 * Dropping the list makes later addSubscriptionResultInfo calls no-ops and makes toString
    	 * print only the refusal line.
    	 */
    	void setDoesNotAcceptSubscriptionsFromOthers()
    	{ 
    		m_bDoesAcceptSubscriptionsFromOthers = false; 
    		m_subscriptionResultList = null;
    	}
    	void addSubscriptionResultInfo(SubscriptionResultInfo srcObjInfo)
    	{
    		if ( m_subscriptionResultList != null )
    		{
    			m_subscriptionResultList.add(srcObjInfo);
    		}
    	}
    	/**
    	 * Text is a CRLF, the username label and name, then either the refusal label or one line
    	 * per object starting with --: a success prefix (current-version or plain), the name and
    	 * success postfix, or a failure prefix, name, postfix and the stored description.
    	 */
    	public String toString()
    	{
    		StringBuffer buff = new StringBuffer();
    		buff.append("\r\n");
    		buff.append(getString("MSG_USERNAME")+ " " + m_strUserName);
    		
    		if (m_bDoesAcceptSubscriptionsFromOthers == false )
    		{
    			//user does not accept subscriptions from others.
    			buff.append(" ").append(getString("MSG_USER_DOES_NOT_ACCEPT"));
    			buff.append("\r\n");
    		}
    		else
    		{
    			buff.append("\r\n");
    			SubscriptionResultInfo obj_result = null;
    			for (int i=0; i < m_subscriptionResultList.size(); i++)
    			{
    				obj_result = (SubscriptionResultInfo)m_subscriptionResultList.get(i);
    				buff.append("-- ");
        			if (obj_result.isSubscriptionSuccessful() == true )
        			{
        	            if (obj_result.isSubscribeCurrentVersion())
                		{
                			buff.append(getString("MSG_SUCCESSFUL_CURRENT_VERSION_PREFIX"));
                		}
                		else
                		{
                			buff.append(getString("MSG_SUCCESSFUL_PREFIX"));
                		}
                		buff.append(" ").append(obj_result.getObjectName()).append(" ")
                            .append(getString("MSG_SUCCESSFUL_POSTFIX"));
        			}
        			else
        			{
                		buff.append(getString("MSG_NOT_SUCCESSFUL_PREFIX"));
                		buff.append(" ").append(obj_result.getObjectName()).append(" ")
                               .append(getString("MSG_NOT_SUCCESSFUL_POSTFIX"))
                               .append(" ").append(obj_result.getDescription());
        			}
        			buff.append("\r\n");
    			}
    		}
    		return buff.toString();
    	}
    }
}
