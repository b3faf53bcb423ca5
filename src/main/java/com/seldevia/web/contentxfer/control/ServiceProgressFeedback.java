package com.seldevia.web.contentxfer.control;

import com.seldevia.web.contentxfer.server.IContentXferServiceMgr;
import com.seldevia.web.form.Control;

/******************************************************************************
 * The ServiceProgressFeedback control holds the server side ServiceMgr
 * instance whose service progress is shown as GUI feedback.
******************************************************************************/
public class ServiceProgressFeedback extends Control {

    /**
     * Null when no service manager was set. In that case the tag starts no service.
     */
    public IContentXferServiceMgr getServiceMgr() {
        return m_serviceMgr;
    }

    public void setServiceMgr(IContentXferServiceMgr serviceMgr) {
        m_serviceMgr = serviceMgr;
    }
    
    private IContentXferServiceMgr m_serviceMgr = null;
}
