/*
 * Lists the processors of one work queue in a flat locator list. onInit reads the queue name, and
 * createQuery passes it together with the queue's user names to
 * QualifiedQueueProcessorsLocatorQuery. The "_web_path" breadcrumb shows the root list name.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.ObjectLocator;

public class QualifiedQueueProcessorsLocator extends ObjectLocator 
{
	String m_queueName=null;
	
    public QualifiedQueueProcessorsLocator()
    {
    }
    
    public void onInit(ArgumentList args) {
    	// The queue name is set before super.onInit so it is already available to createQuery if
    	// the base class builds its query during init.
    	m_queueName=args.get("queueName");
    	super.onInit(args);
    	initBreadcrumb();
    }
    
    /**
     * Flat list mode is fixed on, and the setter below ignores requests to change it.
     */
    public boolean isFlatListEnabled() {
    	return true;
    }
    
    protected void setFlatListEnabled(boolean booFlag) {
    	
    }
    
    protected LocatorQuery createQuery(){
    	return new QualifiedQueueProcessorsLocatorQuery(m_queueName,getQueueProcessors());
    }
    
    /**
     * Looks up the queue by name, initialises its inbox for the current session manager and
     * docbase, and copies its user names by index. Returns null after reporting a non-fatal error
     * if the service or the queue lookup fails.
     */
    protected String[] getQueueProcessors(){
    	IWorkQueueMgmt wqMgr = null;
		IWorkQueue wQueue = null;
		
		try {
			wqMgr = (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient()
					.newService(IWorkQueueMgmt.class.getName(),
							getDfSession().getSessionManager());
			wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
		} catch (DfException e) {
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERROR_GETTING_WQ_SERVICE", null, e);
		}
    	if (wqMgr != null) {
			try {
				
				wQueue = wqMgr.getWorkQueue(m_queueName);
				wQueue.initInbox(SessionManagerHttpBinding.getSessionManager(),getCurrentDocbase());
				
                int usersCount = wQueue.getAllUsersNamesCount();
				String[] allQueueUsers = new String[usersCount];
				for (int i = 0; i < usersCount; i++) {					
					
					allQueueUsers[i]=wQueue.getAllUsersNames(i);
				}
				
				 return allQueueUsers;

			} catch (DfException e) {
				WebComponentErrorService.getService()
						.setNonFatalError(
								this,
								"MSG_ERROR_DISPLAYING_QUEUE_USERS",
								null, e);
			}
		}
    	return null;
    }
    
    protected String getPreviousContainerNavigated(){
    	return null;
    }
    
    private void initBreadcrumb()
    {
        // The breadcrumb starts at the locator's root list name.
        Breadcrumb breadcrumb = (Breadcrumb)getControl("_web_path", Breadcrumb.class);
        breadcrumb.setValue(getRootListName());
    }
}
