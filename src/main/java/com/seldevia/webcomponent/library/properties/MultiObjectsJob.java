package com.seldevia.webcomponent.library.properties;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.job.Job;
import com.seldevia.job.JobProgressEvent;
import com.seldevia.job.StatusState;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base job over a list of object ids. It reports percent progress per object and collects DFC
 * failures without stopping.
 */
public abstract class MultiObjectsJob extends Job
{
    // A list of read only object ids.
    private List<IDfId> m_readOnlyObjectIds = new ArrayList<IDfId>();

    private String               m_sName = "";
    private List<IDfId>          m_idsObjectId = new ArrayList<IDfId>();
    private NlsResourceBundle    m_nlsResourceBundle = null;
    /**
     * Stays null until the first exception is added, so getExceptions returns null when nothing
     * failed.
     */
    private List<IDfException>   m_aExListError = null;

    public void setName(String sName)
    {
        m_sName = sName;
    }
    @Override
    public String getName()
    {
        return m_sName;
    }

    /**
     * <p>This 'setter' method sets a list of object IDs (<b>hex string representation</b>)
     * and stores the internal IDs of these objects into a collected list.</p>
     * @param aObjectIds A list of object IDs (<b>hex string representation</b>)
     */
    public void setObjectIds(List<String> aObjectIds)
    {
        // Appends to any ids already set, so repeated calls accumulate ids. A null list throws.
        for (String sId : aObjectIds)
        {
            m_idsObjectId.add(DfcUtils.getClientX().getId(sId));
        }
    }

    /**
     * <p>This 'getter' method gets a list of internal object IDs for this job</p>
     * @return A list of internal object IDs
     */
    public List<IDfId> getObjectIds()
    {
        // Returns the live list, so changes made by callers affect the job.
        return m_idsObjectId;
    }

    /**
     * <p>This 'getter' method gets a list of accumulated DFC exceptions.</p>
     * @return A list of DFC exceptions
     */
    public List<IDfException> getExceptions()
    {
        return m_aExListError;
    }

    /**
     * <p>Updates the job's active progress details.</p>
     * @param iObjIndex the index of the current object being processed
     * @param iObjCount the number of objects this job needs to process
     */
    public void updateJobProgress(int iObjIndex, int iObjCount)
    {
        int iTotalSteps = getStepCount();
        int iCurrentStep = getCurrentStep();

        // Integer division: object 3 of 8 gives 3*100/8 = 37. iObjCount must be nonzero, or this
        // throws ArithmeticException.
        int iPercentProcessed = iObjIndex * 100/iObjCount;
        String sMsgId = getCurrentStepMessageId();

        // Finished is reported only on the last step together with the last object. Object 8 of 8
        // on an earlier step still reports in progress at 100.
        if ((iCurrentStep == iTotalSteps) && (iObjIndex == iObjCount))
        {
            // Notify the framework that this job is done
            JobProgressEvent progressEvent = new JobProgressEvent(
            this,
            null,
            LocaleService.getLocale(),
            StatusState.JOB_FINISHED,
            100,
            sMsgId);
            setJobProgressEvent(progressEvent);
        }
        // this job is still running
        else
        {
            JobProgressEvent progressEvent = new JobProgressEvent(
            this,
            null,
            LocaleService.getLocale(),
            StatusState.JOB_IN_PROGRESS,
            iPercentProcessed,
            sMsgId);
            setJobProgressEvent(progressEvent);
        }
    }



    /**
     * Accessor for the m_readOnlyObjectIds field.
     * @return Returns an unmodifiable view of the m_readOnlyObjectIds.
     */
    public List<IDfId> getReadOnlyObjectIds()
    {
        return Collections.unmodifiableList(m_readOnlyObjectIds);
    }


    /**
     * Adds an object id to the list of read only object ids.
     */
    public void addReadOnlyObjectId(IDfId objectId)
    {
        m_readOnlyObjectIds.add(objectId);
    }

    /**
     * <p>Sets the resource bundle utilized by this job.</p>
     * @param bundle the resource bundle
     */
    protected void setNlsResourceBundle(NlsResourceBundle bundle)
    {
        m_nlsResourceBundle = bundle;
    }

    /**
     * <p>Gets the resource bundle utilized by this job.</p>
     * @return bundle the resource bundle utilized by this job
     */
    protected NlsResourceBundle getNlsResourceBundle()
    {
        return m_nlsResourceBundle;
    }

    /**
     * <p>Gets message ID as defined in the message bundle based on the current step.</p>
     * @return message ID
     */
    protected abstract String getCurrentStepMessageId();

    /**
     * Helper method to get a list of persistent objects from the list of object IDs.
     * Objects that fail to load are recorded as exceptions.
     */
    protected List<IDfPersistentObject> getPersistentObjectsList(IDfSession dfSession)
    {
        List<IDfPersistentObject> persistentObjectsList = new ArrayList<IDfPersistentObject>();

        List<IDfId> objectIds = getObjectIds();
        if (objectIds != null)
        {
            for (int i = 0; i < objectIds.size(); i++)
            {
                try
                {
                    // One object that fails to load is recorded and skipped, so the returned list
                    // can be shorter than the id list.
                    persistentObjectsList.add(dfSession.getObject(objectIds.get(i)));
                }
                catch (DfException dfEx)
                {
                    addException(dfEx);
                }
            }
        }
        return persistentObjectsList;
    }

    /**
     * <p>Adds exception to the exception array list</p>
     */
    protected void addException(IDfException dfEx)
    {
        if (m_aExListError == null)
        {
            m_aExListError = new ArrayList<IDfException>();
        }
        m_aExListError.add(dfEx);
    }

    /**
     * <p>Adds multiple exceptions</p>
     */
    protected void addExceptions(List<IDfException> aExList)
    {
        if (m_aExListError == null)
        {
            m_aExListError = new ArrayList<IDfException>();
        }
        // A null aExList throws here, but only after the error list has been created.
        m_aExListError.addAll(aExList);
    }
}
