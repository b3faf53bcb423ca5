package com.seldevia.webcomponent.library.properties;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.job.Job;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.IMultiObjectsService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This component is used to perform a property Update operation.
 * This component has the following Arguments:.
 * <ul>
 * <li>componentArgs: Encoded multiple ArgumentList object as Array.
 * </ul>
 */
public class MultiObjectsProperties extends PropertySheetContainer
{
    private static final String DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME =
                "com.seldevia.web.formext.control.docbase.MultiObjectsService";
    private static final String MULTI_OBJECTS_SERVICE = "multiobjectsservice";
    private static final String INVALID_OBJECTS_PAGE = "invalidobjects";
    

    private List<String> m_objectIds = null;
    private List<String> m_objectTypes = null;
    private int[] m_vStamps = null;

    private List<Job> m_pendingJobs = new ArrayList<Job>();
    private Map<String, Job> m_inProgressJobs = new HashMap<String, Job>();
    private List<IDfException> m_exceptions = new ArrayList<IDfException>();
    private List<IDfId> m_readOnlyObjectIds = new ArrayList<IDfId>();

    // this is set when the commit jobs are queued, so that the objects
    // get validated once all the jobs have run.
    private boolean m_needValidation = false;

    // when false, the vstamp check before committing is skipped
    private boolean m_checkVStamp = true;
    
    /**
     * @see com.seldevia.web.form.Control#onInit(ArgumentList)
     */
    public void onInit( ArgumentList arguments )
    {
        String[] argumentsArray = arguments.getValues("componentArgs");

        // A componentArgs value with this prefix is only a key to stored arguments. The real array
        // is retrieved and written back before super.onInit, so the superclass sees the expanded
        // values.
        if (arguments.get("componentArgs").startsWith("___dmfStoredArgsKey"))
        {
             argumentsArray = ComboContainer.retrieveComponentArgs(arguments.get("componentArgs"));

             // Replace componentArguments in arguments object with retrieved array
             arguments.remove("componentArgs");
             arguments.add("componentArgs", argumentsArray);
        }

        // Runs after componentArgs has been replaced, and before the per-object loop, because
        // getDfSession and the contained components below depend on the initialised container.
        super.onInit( arguments );
        String currentObjectId = null;
        String currentObjectType = null;

        for (int i = 0; i < argumentsArray.length; i++)
        {
            // Each entry is itself an encoded ArgumentList; only its objectId and type are read.
            // m_objectIds, m_objectTypes and m_vStamps stay index-aligned, so entry i in each list
            // refers to the same object.
            ArgumentList argList = ArgumentList.decode(argumentsArray[i]);
            currentObjectId = argList.get("objectId");
            currentObjectType = argList.get("type");

            if (m_objectIds == null)
                m_objectIds = new ArrayList<String>();
            m_objectIds.add(currentObjectId);

            if (m_objectTypes == null)
                m_objectTypes = new ArrayList<String>();
            m_objectTypes.add(currentObjectType);

            try
            {
                if (m_vStamps == null)
                    m_vStamps = new int[argumentsArray.length];

                // The vstamp captured here is the baseline that haveVStampsChanged compares
                // against at commit time.
                IDfPersistentObject currentObject = getDfSession().getObject(DfcUtils.getClientX().getId(currentObjectId));
                m_vStamps[i] = currentObject.getVStamp();
            }
            catch (DfException de)
            {
                // An object that cannot be fetched gets vstamp 0. Its real vstamp will then differ
                // at commit unless it is also 0, and if it still cannot be fetched the check
                // reports a change either way.
                m_vStamps[i] = 0;
            }
        }

        //If the objects are from more than one docbase, redirect the use to the invalidobjects container.
        if (areObjectsFromMultipleDocbases(m_objectIds) || areObjectsReferenceOrReplicas(m_objectIds))
        {
            // The invalidobjects page is shown instead of the property tabs, so the context type
            // is not updated and the contained components are not verified.
            setComponentPage(INVALID_OBJECTS_PAGE);
        }
        else
        {
            // The context type must be set to the common supertype before the contained components
            // are checked, because it decides which components are configured.
            updateContext();
            verifyContainedComponents();
        }
    }

    
    /**
     * @return An instance of IMultiObjectsService
     */
    public IMultiObjectsService getMultiObjectsService( )
    {
        Object multiObjectService = null;
        String className = "";

        try
        {
            className = getConfiguredMOSClassName();
            // Both null and an empty value from the configuration fall back to the default service
            // class.
            if (className == null || className.length() == 0)
            {
                className = DEFAULT_MULTI_OBJECTS_SERVICE_CLASSNAME;
            }

            Class myClass = Class.forName(className);
            // The configured class needs a public no-argument constructor and must implement
            // IMultiObjectsService. Otherwise the cast below throws ClassCastException, which is
            // not wrapped.
            multiObjectService = myClass.newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            throw new WrapperRuntimeException("Cannot found the class " + className, ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new WrapperRuntimeException("Cannot access the class " + className, ex);
        }
        catch (InstantiationException ex)
        {
            throw new WrapperRuntimeException("Cannot instantiate the class " + className, ex);
        }

        return (IMultiObjectsService)(multiObjectService);
    }    
    
    
    /**
     * @see com.seldevia.web.form.Control#onOk(Control,ArgumentList)
     */
    public void onOk(Control sender, ArgumentList arguments)
    {
        Component currentPage = getContainedComponent();
        // The current tab is validated first, so an invalid page blocks the whole commit.
        currentPage.validate();

        if( currentPage.getIsValid() )
        {
            super.onOk( sender , arguments );
        }
    }

    
    /**
     * @see com.seldevia.web.formext.component.PropertySheetContainer#onCommitChanges()
     */
    @Override
    public boolean onCommitChanges()
    {
        // This always returns false. Completion is signalled through setComponentReturn once the
        // jobs or the prompt have finished, not through this return value.
        boolean ok = false;

        // check if the vstamp has changed.
        boolean haveVStampsChanged = false;
        // The check is skipped after the user has already answered "yes" to the overwrite prompt.
        // Otherwise onReturnFromPromptInput would loop back into the same prompt.
        if (m_checkVStamp)
        {
            haveVStampsChanged = haveVStampsChanged();
        }

        if (haveVStampsChanged)
        {
            ArgumentList argList = new ArgumentList();
            argList.add("title", getString("MSG_WARNING_TITLE"));
            argList.add("message", getString("MSG_OVERWRITE"));
            argList.add("button", new String[] {"yes", "no"});
            argList.add("dontshowagain", "false");

            // Nothing is committed here. Committing resumes only if the prompt returns "yes".
            setComponentNested("prompt", argList, getContext(), new FormActionReturnListener(this, "onReturnFromPromptInput"));
        }
        else
        {

            //Get all the jobs from the contained components and hold them for later processing
            ArrayList components = getContainedComponents();
            // Iterates in commit order, because getContainedComponents is overridden to sort by
            // the commitorder config. Jobs therefore queue in that order.
            for (int i = 0; i < components.size(); i++)
            {
                Component component = (Component)components.get(i);
                if (component instanceof IMultiObjectsComponentJob)
                {
                    Job componentJob = ((IMultiObjectsComponentJob)component).getCommitChangesJob();
                    if (componentJob != null)
                    {
                        m_pendingJobs.add(componentJob);
                    }
                }
            }
    
            if (m_pendingJobs.size() > 0)
            {
                //invoke jobs only when there are one or more jobs
                m_needValidation = true;
    
                // Only the first job starts here. Each later job is started from
                // onReturnFromProgress, so the jobs run one at a time in list order.
                invokeJobs();
            }
            else
            {
                setComponentReturn();
            }
        }

        return ok;
    }

    
    /**
     * This method handles the event when the user responds to the yes/no
     *  prompt message box
     * @param form The container that displays the prompt message
     * @param argumentMap arguments returned from the prompt message box
     * */
    public void onReturnFromPromptInput(Form form, Map argumentMap)
    {
        String btnId = (String) argumentMap.get("button");
        if (btnId != null && btnId.equals("yes"))
        {
            m_checkVStamp = false;
            // invoke the save changes functionality in the parent container
            super.onOk( null , null );
        }
    }


    /**
     * This method handles the event when the user responds to the Prompt Message container
     * @param form The container that displays the prompt message
     * @param argumentMap arguments returned from the prompt message box
     * */
    public void onReturnFromShowSummary(Form form, Map argumentMap)
    {
        setComponentReturn();
    }

    /**
     * This method is invoked as a return event after a progress monmitor
     * component is executed
     */
    public void onReturnFromProgress(Form form, Map argumentMap)
    {
        String returnJobId = (String) argumentMap.get("JOB_ID_RETURN_ARG");
        if (returnJobId != null)
        {
            // Jobs are looked up by id. A returned id that is not in m_inProgressJobs, or a job
            // that is not a MultiObjectsJob, contributes no exceptions or read-only ids.
            Job finishedJob = m_inProgressJobs.get(returnJobId);
            if (finishedJob instanceof MultiObjectsJob)
            {
                MultiObjectsJob mojob = (MultiObjectsJob) finishedJob;
                List finishedJobExceptions = mojob.getExceptions();
                if (finishedJobExceptions != null)
                {
                    m_exceptions.addAll(finishedJobExceptions);
                }
                
                m_readOnlyObjectIds.addAll(mojob.getReadOnlyObjectIds());
            }
        }

        // More pending jobs chain another progress monitor, and the final validation runs only
        // after the last job has returned.
        if (m_pendingJobs.size() > 0)
        {
            invokeJobs();
        }
        else
        {

            List exceptions = null;
            if (m_needValidation)
            {
                // validate all objects.
                exceptions = validateObjects();
                if (exceptions != null && exceptions.size() > 0)
                {
                    m_exceptions.addAll(exceptions);
                }
            }

            // Exceptions gathered from the jobs and from validation into m_exceptions decide the
            // error path here; they are cleared once shown, so a later OK starts afresh.
            if (m_exceptions.size() > 0)
            {
                // we will handle errors if any.
                handleExceptions(m_exceptions);
                m_exceptions.clear();
            }
            else
            {
                // determine if we need to do the summary.
                if ((m_readOnlyObjectIds != null) && (m_readOnlyObjectIds.size()>0))
                {
                    showSummary();
                }
                else
                {
                    // return only when there is a caller form to return to.
                    if (getTopForm().getCallerForm() != null)
                    {
                        setComponentReturn();
                    }
                }
            }
        }
    }

    /**
     * @see Form#onTabSelected(Tab,ArgumentList)
     */
    public void onTabSelected(Tab tab, ArgumentList args)
    {
        // Get the contained component and validate
        Component currentPage = getContainedComponent();
        currentPage.validate();
        if(currentPage.getIsValid())
        {
            // A tab name may encode a component id and a page name. If it does, that component is
            // made current and switched to the named page; a plain tab name is handled by the
            // superclass.
            PageNameInfo pi = new PageNameInfo(tab.getName());
            if (!pi.hasPageName())
            {
                super.onTabSelected( tab, args );
            }
            else
            {
                String pagename = pi.getPageName();
                setCurrentComponent(pi.getComponentId());
                currentPage = getContainedComponent();

                Tabbar tabbar = (Tabbar) getControl("tabs");
                tabbar.setValue(tab.getName());

                currentPage.setComponentPage(pagename);
            }
        }
        else // current page is not valid -- highlight the current page.
        {
            // When the current page is invalid, the tab bar is reset to its first tab rather than
            // the tab that was clicked.
            Tabbar tabbar = (Tabbar) getControl("tabs");
            Iterator iter = tabbar.getTabs();
            if (iter != null && iter.hasNext())
            {
                Tab currentTab = (Tab) iter.next();
                tabbar.setValue(currentTab.getName());
            }
        }
    }

    
    /**
     * @see com.seldevia.web.formext.component.Component#getString(String)
     */
    public String getString(String key)
    {
        // Override this method to append the component title before the page title
        String keyVal = super.getString(key);

        // For MSG_TITLE the title becomes "container title: page title", for example "Properties:
        // Info". With no contained component, only the container title is returned.
        if(key.equals("MSG_TITLE"))
        {
            // Get the contained component
            Component currentPage = getContainedComponent();
            if (currentPage != null) // currentpage can be null
            {
                StringBuffer buf = new StringBuffer(128);
                buf.append(keyVal).append(": ").append(currentPage.getString(key));
                keyVal = buf.toString();
            }
        }

        return keyVal;
    }

    
    /**
     * @see com.seldevia.web.formext.component.PropertySheetContainer#getContainedComponents()
     */
    protected ArrayList getContainedComponents()
    {
        ArrayList allComponents = super.getContainedComponents();

        // With no commitorder configured, the superclass order is returned unchanged.
        List commitOrder = getCommitOrder();
        if (commitOrder.isEmpty())
        {
            return allComponents;
        }

        List allComponentsIds = new ArrayList(allComponents.size());
        for (int i = 0; i < allComponents.size(); i++)
        {
            allComponentsIds.add(((Component)allComponents.get(i)).getComponentId());
        }

        ArrayList orderedComponents = new ArrayList(allComponents.size());
        for (int i = 0; i < commitOrder.size(); i++)
        {
            // Ids in commitorder that match no contained component are skipped. Each match is
            // removed from both parallel lists so their indexes stay aligned and a repeated id is
            // placed only once.
            int index = allComponentsIds.indexOf((String)commitOrder.get(i));
            if (index > -1)
            {
                Object comp = allComponents.remove(index);
                allComponentsIds.remove(index);
                orderedComponents.add(comp);
            }
        }
        if (allComponents.size()  > 0)
        {
            // Components not named in commitorder keep their original relative order after the
            // ordered ones. For example, with components A, B, C and an order of C, A, the result
            // is C, A, B.
            orderedComponents.addAll(allComponents);
        }

        return orderedComponents;
    }

    protected void handleExceptions(List<IDfException> exceptions)
    {
        if (exceptions != null)
        {
            for (int i = 0; i < exceptions.size(); i++)
            {
                IDfException ex = exceptions.get(i);
                // Only DfException instances are reported; any other IDfException in the list is
                // dropped.
                if (ex instanceof DfException)
                {
                    WebComponentErrorService.getService().setNonFatalError(this,
                                "MSG_FAIL_TO_APPLY_CHANGES", (DfException)ex);
                    
                }
            }
        }
    }

    /**
     * Shows a prompt listing the names of the objects whose changes could not be saved
     */
    protected void showSummary()
    {
        StringBuffer sb = new StringBuffer(512);
        sb.append(getString("MSG_CANNOT_SAVE_CHANGES_TO_DOCUMENTS"));
        String objectName = "";
        IDfSession sess = getDfSession();

        // create a set from the m_readOnlyObjectIds
        Set<IDfId> noduplicate = new HashSet<IDfId>(m_readOnlyObjectIds);

        for(Iterator<IDfId> it = noduplicate.iterator(); it.hasNext(); )
        {
            try
            {
                objectName = sess.getObject(it.next()).getString("object_name");
                sb.append("" + objectName + "\n");
            }
            catch(DfException de)
            {
            	// the object may no longer exist; skip it
            }
        }

        ArgumentList argList = new ArgumentList();
        argList.add("title", getString("MSG_SUMMARY_TITLE"));
        argList.add("message", sb.toString());
        argList.add("button", new String[] {"ok"});
        argList.add("dontshowagain", "false");

        setComponentNested("prompt", argList, getContext(), new FormActionReturnListener(this, "onReturnFromShowSummary"));
    }

    /************************************************************************************************
     **************************                                        ******************************
     ********************                   Private Methods                   ***********************
     **************************                                        ******************************
     ************************************************************************************************/

    /**
     * Throws a WrapperRuntimeException if there are contained components which do
     * not implement the IMultiObjectsComponentJob interface
     */
    private void verifyContainedComponents()
    {
        // Checks every contained component, not only the visible ones, because all of them must
        // supply a commit job.
        List containedComponents = super.getAllContainedComponents();
        for (int i = 0; i < containedComponents.size(); i++)
        {
            if (!(containedComponents.get(i) instanceof IMultiObjectsComponentJob))
            {
                throw new WrapperRuntimeException(getString("MSG_CONTAINS_INVALID_COMPONENTS"));
            }
        }
    }

    /**
     * @return the component ids listed in the commitorder config element
     */
    private List<String> getCommitOrder()
    {
        List commitOrder = new ArrayList();
        IConfigElement commitOrderConfig = lookupElement("commitorder");
        if (commitOrderConfig != null)
        {
            Iterator components = commitOrderConfig.getChildElements("component");
            while (components != null && components.hasNext())
            {
                IConfigElement component = (IConfigElement)components.next();
                commitOrder.add(component.getValue())  ;
            }
        }

        return commitOrder;
    }

    /**
     * Update the "type" attribute of the context with
     * the most specific common supertype for the objects on which the property sheets is created
     */
    private void updateContext()
    {
        String superType = getMultiObjectsService().getCommonSuperType(m_objectTypes);

        getContext().set("type", superType);
    }

    
    /**
     * Use the multiobjectsservice defined in the config file, using the cfgsource.
     */
    private String getConfiguredMOSClassName()
    {
        String className = "";

        // first try to get from config file
        IConfigElement element = lookupElement(MULTI_OBJECTS_SERVICE);
        if (element != null)
        {
            className = element.getValue();
        }

        return className;
    }

    /**
     * This will invoke the jobs contained in the m_pendingJobs
     * list one by one
     */
    private void invokeJobs()
    {
        if (m_pendingJobs.size() > 0)
        {
            Job jobToInvoke = getNextJob();

            // The id is read before the job is held, and the progress monitor uses it to find the
            // job. The pending flag marks it as held rather than queued.
            String jobToInvokeId = jobToInvoke.getId();

            holdJob(jobToInvoke);

            // no special params are needed for now.
            ArgumentList params = new ArgumentList();
            params.add("jobId", jobToInvokeId);
            params.add("pending", "true");

            setComponentNested("jobprogressmonitor", params, getContext(), new FormActionReturnListener(this, "onReturnFromProgress"));
        }
    }

    private Job getNextJob()
    {
        Job nextJob = m_pendingJobs.get(0);
        m_inProgressJobs.put(nextJob.getId(), nextJob);

        // Removes the same instance read at index 0, which moves the job from the pending list to
        // the in-progress map.
        m_pendingJobs.remove(nextJob);

        return nextJob;
    }

    /**
     * Sets the specified job to the held state. Should be called before queueJob.
     * @param job the job to be held
     */
    private void holdJob(Job job)
    {
        JobExecutionService jes = JobExecutionService.getInstance();
        jes.getAsyncJobManager(getPageContext().getSession())
                .holdJob(job, null, SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase(), false);
    }

    /**
     * Calls validateAll on all the objects in the selection
     * @return List of IDfException objects for each object
     * which could not be validated correctly; empty if the
     * validateAll operation was successfull on all the objects
     */
    private List<IDfException> validateObjects()
    {
        List<IDfException> exceptions = new ArrayList<IDfException>();
        for (int i = 0; i < m_objectIds.size(); i++)
        {
            try
            {
                String currentObjectId = (String)m_objectIds.get(i);
                IDfPersistentObject currentObject = getDfSession().getObject(DfcUtils.getClientX().getId(currentObjectId));
                // Validation runs against the server state after all jobs have finished. Each
                // failing object adds one exception, so an object that cannot be fetched also
                // counts as a failure.
                currentObject.getValidator().validateAll(null, false);
            }
            catch (DfException de)
            {
                exceptions.add(de);
            }
        }

        return exceptions;
    }

    /**
     * Use this method to check if the vstamp of any object has changed,
     * between the time at which the property sheet was loaded and the time
     * the data was commited
     * @return true if the vstamp of any object in list has changed, false otherwise
     */
    private boolean haveVStampsChanged()
    {
        boolean objectModified = false;

        // Stops at the first changed vstamp. The index relies on m_vStamps lining up with
        // m_objectIds as built in onInit.
        for (int i = 0; i < m_objectIds.size() && objectModified == false; i++)
        {
            try
            {
                String currentObjectId = (String)m_objectIds.get(i);
                IDfPersistentObject currentObject = getDfSession().getObject(DfcUtils.getClientX().getId(currentObjectId));
 
                int currentVStamp = currentObject.getVStamp();

                objectModified =  (currentVStamp != m_vStamps[i]);
            }
            catch (DfException de)
            {
                //if the object cannot be fetched, set the flag to true and jump out of the loop.
                objectModified = true;
                break;
            }
        }

        return objectModified;
    }

    /**
     * Use this method to verify if the objects are from more than one docbase
     * @return true if the objects are from more than one docbase
     */
    private boolean areObjectsFromMultipleDocbases(List<String> objectIds)
    {
        boolean multipleDocbases = false;

        // Assumes at least one id; an empty list throws here. This initial value is immediately
        // replaced by the docbase id at i == 0.
        String firstObjectDocbaseId = objectIds.get(0);
        for (int i = 0; i < objectIds.size(); i++)
        {
            String currentObjectId = objectIds.get(i);
            String currentObjectDocbaseId = DfcUtils.getClientX().getId(currentObjectId).getDocbaseId();
            if (i == 0)
            {
                firstObjectDocbaseId = currentObjectDocbaseId;
            }
            else if ((firstObjectDocbaseId == null && currentObjectDocbaseId != null)
                        || (firstObjectDocbaseId != null && !firstObjectDocbaseId.equals(currentObjectDocbaseId)))
            {
                multipleDocbases = true;
                break;
            }
        }

        return multipleDocbases;
    }

    private boolean areObjectsReferenceOrReplicas(List<String> objectIds)
    {
        boolean invalidObject = false;

        // Returns as soon as one object is not a sysobject or is a reference or replica. Objects
        // that cannot be fetched are treated as valid.
        for (int i = 0; i < objectIds.size(); i++)
        {
            try
            {
                String currentObjectId = (String)m_objectIds.get(i);
                IDfPersistentObject currentObject = getDfSession().getObject(DfcUtils.getClientX().getId(currentObjectId));
                if (!(currentObject instanceof IDfSysObject)){
                	return true; 
                }
                IDfSysObject sysObject = (IDfSysObject)currentObject;                
                if (sysObject.isReference() || sysObject.isReplica()){
                	return true;
                }
            }
            catch (DfException de)
            {
                // if the object is not found, invalidObject is still false, so we do nothing 
            }
        }

        return invalidObject;
    }
    
}
