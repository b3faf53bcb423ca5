package com.seldevia.web.contentxfer.control;

import com.seldevia.web.contentxfer.server.ContentXferServiceEvent;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.contentxfer.server.IContentXferServiceMgr;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.jsp.JspWriter;

/**
 * Tag that starts a content-transfer service and streams its progress into the page as script
 * calls while the page renders.
 */
public class ServiceProgressFeedbackTag extends ControlTag implements IContentXferServiceListener {

    /**
     * Kept so that listener callbacks can write to the page after renderStart returns. It is
     * cleared by finished().
     */
    private JspWriter   m_out = null;
    private int         m_currentPercentComplete = 0;
    private long		m_lTimestamp = 0;

    // wait this long before sending an update to the UI
    private static long UPDATE_INTERVAL = 1000;

    /**
     * Not referenced in the code shown.
     */
    NLSContentXfer m_lookup = new NLSContentXfer();   // NLS string lookup table

    public void release() {
        super.release();
    }

    protected void renderStart(JspWriter out) throws IOException {

        ServiceProgressFeedback progress = (ServiceProgressFeedback) getControl();

        // save reference to writer for use in async (callback) rendering
        m_out = out;
        
        // tell service manager to use this object as a status listener
        IContentXferServiceMgr serviceMgr = progress.getServiceMgr();
        if (serviceMgr != null) {
            serviceMgr.startService(this);
        }

    }

    // ================================================================================== //

    protected Class getControlClass() {
        return cachedServiceProgressFeedbackClass == null ? (cachedServiceProgressFeedbackClass = loadClass("com.seldevia.web.contentxfer.control.ServiceProgressFeedback")) : cachedServiceProgressFeedbackClass;
    }

    protected boolean isNlsidHandlerClass(Class cl) {
        return cl.equals(cachedServiceProgressFeedbackTagClass == null ? (cachedServiceProgressFeedbackTagClass = loadClass("com.seldevia.web.contentxfer.control.ServiceProgressFeedbackTag")) : cachedServiceProgressFeedbackTagClass);
    }

    protected boolean isDatafieldHandlerClass(Class cl)  {
        return false;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
    }

    // ================================================================================== //

    /***************************************************************************
      * Handles the ContentXferServiceEvent notification that the service has finished.
     ***************************************************************************/
    public void finished(ContentXferServiceEvent event) {
        // One last progress update is pushed before the writer is dropped. The time throttle is
        // bypassed for it, so only a non-increasing percentage skips it.
        m_lTimestamp = 0;
        percentComplete(event);   // finish any partial progress
        m_out = null;
        return;
    }

    /***************************************************************************
      * Handles the ContentXferServiceEvent notification that the service has started.
     ***************************************************************************/
    public void started(ContentXferServiceEvent event) {
        // The counter is reset so the next non-zero percentage counts as progress. An event at 0%
        // is never displayed, because the check requires a strict increase.
        m_currentPercentComplete = 0; // clear completion counter
        percentComplete(event);  // display 0%
    }

    /***************************************************************************
      * Handles the ContentXferServiceEvent notification that an error occurred during transfer.
     ***************************************************************************/
    public void errorOccurred(ContentXferServiceEvent event) {
        // Errors produce no output here.
        return;
    }

   /***************************************************************************
     * Handles the ContentXferServiceEvent notification that the percent complete has changed.
     * <p>
     * @param event    IContentXferServiceEvent instance describing this event 
    ***************************************************************************/
    public void percentComplete(ContentXferServiceEvent event) {
        // get completion state
        int percentComplete = event.getPercentComplete();
    	// Throttle: an update is sent only when progress increases and more than UPDATE_INTERVAL
    	// ms (1000) have passed since the last one. For example, 10% at t=0 and then 20% at t=500
    	// ms sends nothing for the 20%.
    	long lTimestamp = new Date().getTime();

        // send progress update to GUI periodically.
        if ((percentComplete > m_currentPercentComplete) 
        	    && (lTimestamp - m_lTimestamp > UPDATE_INTERVAL)) {
            m_currentPercentComplete = percentComplete;
            m_lTimestamp = lTimestamp;
            // Skipped events are not queued. A later event only replaces them if it passes both
            // checks again.
            updateProgressPanel(event.toString(), percentComplete);
        }
    }

    /***************************************************************************
      * Handles the ContentXferServiceEvent notification that a workload step has finished.
     ***************************************************************************/
    public void stepFinished(ContentXferServiceEvent event) {
        // let the percent complete drive the UI
        percentComplete(event);
    }  

    // ================================================================================== //

    /***************************************************************************
      * Updates the service UI progress dialog based on the localized message
      * and the percent complete.
      *<p>
      * @param sMessage message to display with percent complete
      * @param percentComplete percent complete to display in integer form (0-100).
    ***************************************************************************/
    private void updateProgressPanel(String sMessage, int percentComplete) {

        // rev the progress bar up 
        try {
            // use a script to tell the client to set the feedback message. 
            m_out.println( "<script>setMessage('" + StringUtil.escape(sMessage,'\'') + ": " + 
                    + percentComplete + " %');</script>");
            // Flushing pushes the script to the browser immediately instead of leaving it in the
            // JSP buffer.
            m_out.println( "<script>setProgress(" + percentComplete + ");</script>");
            m_out.flush();
        } catch (IOException e) {
            // Write failures are logged and swallowed, so a closed client connection does not
            // interrupt the transfer.
            System.out.println( "[ServiceProgressFeedbackTag.updateProgressPanel()] Exception: " + e);
            e.printStackTrace();
        }

    }

    // variables

    static Class cachedServiceProgressFeedbackClass, cachedServiceProgressFeedbackTagClass;
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe){
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }   
}
