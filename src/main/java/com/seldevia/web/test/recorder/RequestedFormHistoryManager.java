/*
 * Records, per client session, the ids of requested forms in order and with repeats, so callers
 * can ask how many times a given form was requested. The single instance lives in a session
 * attribute wrapped in TransientObjectWrapper. getInstance creates and stores it on first use, and
 * getArchive and restoreArchive take it out and put it back. add, clear and getCount all
 * synchronize on the instance.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RequestedFormHistoryManager
{
    /**
     * Duplicates are kept because getCount counts them.
     */
    private List<String> m_requestedForms = new ArrayList<String>();

    
    static synchronized RequestedFormHistoryManager getInstance()
    {
        TransientObjectWrapper tWrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(FORM_REQUEST_HISTORY_MANAGER);
        RequestedFormHistoryManager retVal = null;
        if(tWrapper != null)
            retVal = (RequestedFormHistoryManager)tWrapper.get();
        if(retVal == null)
        {
            retVal = new RequestedFormHistoryManager();
            ClientSessionState.setAttribute(FORM_REQUEST_HISTORY_MANAGER, new TransientObjectWrapper(retVal));
        }
        return retVal;
    }

    static final synchronized Object getArchive()
    {
        return getInstance();
    }

    static final synchronized void restoreArchive(Object requestedFormHistoryManager)
    {
        // Anything that is not a RequestedFormHistoryManager, including null, throws
        // IllegalStateException.
        if(requestedFormHistoryManager instanceof RequestedFormHistoryManager) {
            ClientSessionState.setAttribute(FORM_REQUEST_HISTORY_MANAGER, new TransientObjectWrapper(requestedFormHistoryManager));
        }
        else {
            throw new IllegalStateException("RequestedFormHistoryManager.restore can't restore with the specified archive");
        }
    }

    /**
     * Private, so instances only come from getInstance.
     */
    private RequestedFormHistoryManager()
    {
    }

    synchronized void add(Form form)
    {
        String formId = null;
        if(form != null)
            formId = form.getId();
        // Forms that are null or have a null or empty id are ignored.
        if(formId != null && formId.length() > 0)
        {
            m_requestedForms.add(formId);
            if(Trace.TESTRECORDER)
                Trace.println("RequestedFormHistoryManager.add: form = " + formId);
        }
    }

    synchronized void clear()
    {
        m_requestedForms.clear();
        if(Trace.TESTRECORDER)
            Trace.println("RequestedFormHistoryManager.clear");
    }

    /**
     *
     * @param form
     * @return  The number of times the form has been requested. Return 0 if the form
     * is null or has no id
     */
    synchronized int getCount(Form form)
    {
        int retVal = 0;
        String formId = null;
        if(form != null)
            formId = form.getId();
        // A null form or a missing id returns 0 without scanning the list.
        if(formId != null && formId.length() > 0)
        {
            Iterator<String> iter = m_requestedForms.iterator();
            while(iter.hasNext()) 
                if(formId.equals(iter.next()))
                    retVal++;
            // The trace reports retVal - 1, the number of repeat requests. For example, three
            // stored copies of an id produce the message 2 times. Nothing is traced for a form
            // requested only once.
            if(Trace.TESTRECORDER && retVal > 1)
                Trace.println("RequestedFormHistoryManager.contain - form: " +  formId + " occures " + (retVal - 1) + " times");
        }
        return retVal;
    }

    
    private static final String FORM_REQUEST_HISTORY_MANAGER = "formrequestHistoryManager";
}
