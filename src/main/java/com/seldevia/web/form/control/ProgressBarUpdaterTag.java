/*
 * Renders live progress by writing a client script include and then a stream of inline script
 * calls that move progress bars and a step label while renderEnd blocks the request. The tag
 * registers itself as a property-change listener on the control's progress listener. Each callback
 * copies the current progress event into fields under that listener's monitor and wakes the render
 * loop. The loop waits on the same monitor and writes an update when values changed, or
 * periodically to keep the browser alive. It exits once the listener reports done, and the
 * registration is removed in a finally block.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Inserted into JSP's to automatically update ProgressBar and ProgressLabel
 * controls that are not "event-driven" but have some "pushed" updater like flow
 * that constantly updates progress info, progress bars, and labels.
 */
public class ProgressBarUpdaterTag extends ControlTag implements PropertyChangeListener {
    private String m_progressbarid;
    private String m_stepbarid;
    private String m_steplabelid;

    /**
     * Obtained from the control in renderEnd; its monitor guards the progress fields shared
     * between propertyChange and the render loop.
     */
    private ProgressBarUpdater.ProgressListener m_plistener;
    private String m_stepName;

    /**
     * Latest values copied by updateFromEvent, in whole percents.
     */
    private int m_percentComplete = 0, m_stepPercentComplete = 0;
    private boolean m_stepIndeterminate = false;
    /**
     * Values last written to the page, compared with the current ones to decide whether a write is
     * needed; -1 differs from any computed percentage.
     */
    private int m_lastPercentComplete = -1, m_lastStepPercentComplete = -1;
    /**
     * Time of the last write in milliseconds; starting at 0 makes the first loop pass exceed
     * KEEP_BROWSER_ALIVE, so the first pass always writes.
     */
    private long m_lastUpdate = 0;

    /**
     * Longest gap in milliseconds between two writes even when nothing changed, and also the
     * default wait per loop pass.
     */
    private static final long KEEP_BROWSER_ALIVE = 5000;
    /**
     * Shortest gap in milliseconds allowed between two writes.
     */
    private static final long MIN_UPDATE_INTERVAL = 250;

    public String getProgressbarid() {
        return m_progressbarid;
    }

    public void setProgressbarid(String id) {
        m_progressbarid = id;
    }

    public void setStepbarid(String id) {
        m_stepbarid = id;
    }

    public String getStepbarid() {
        return m_stepbarid;
    }

    public void setSteplabelid(String id) {
        m_steplabelid = id;
    }

    public String getSteplabelid() {
        return m_steplabelid;
    }

    protected Class getControlClass() {
        return ProgressBarUpdater.class;
    }

    /**
     * Clears attributes and render state before the tag instance is reused.
     */
    public void release() {
        super.release();
        m_progressbarid = null;
        m_stepbarid = null;
        m_steplabelid = null;

        m_plistener = null;
        m_stepName = null;

        m_percentComplete = 0;
        m_stepPercentComplete = 0;
        m_stepIndeterminate = false;
        m_lastPercentComplete = -1;

        m_lastUpdate = 0;
    }

    /**
     * Only non-null attribute ids are copied, so an id already set on the control is kept when the
     * attribute is absent.
     */
    protected void setControlProperties(Control ctrl) {
        super.setControlProperties(ctrl);

        ProgressBarUpdater updater = (ProgressBarUpdater) ctrl;

        if (getProgressbarid() != null) {
            updater.setProgressBarId(getProgressbarid());
        }

        if (getStepbarid() != null) {
            updater.setStepBarId(getStepbarid());
        }

        if (getSteplabelid() != null) {
            updater.setStepLabelId(getSteplabelid());
        }
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException {
        ProgressBarUpdater control = (ProgressBarUpdater) getControl();

        // Ids are read back from the control rather than the tag attributes, so they include any
        // values the control already had.
        String progressId = control.getProgressBarId();
        String stepBarId = control.getStepBarId();
        String stepLabelId = control.getStepLabelId();

        // With no target id nothing is written and no listener is registered.
        if (progressId == null && stepBarId == null && stepLabelId == null) {
            return;
        }

        ProgressBarUpdater.ProgressListener listener = control.getProgressListener();

        setProgressListener(listener);

        //required script always emitted
        out.write("<script type='text/javascript' src='");
        out.write(Form.makeUrl(pageContext.getRequest(), "/wdk/include/progress.js"));
        out.write("'></script>");

        // Registering and taking the first snapshot under the listener monitor keeps
        // propertyChange from updating the fields between the two steps.
        synchronized (listener) {
            listener.addPropertyChangeListener(this);
            updateFromEvent();
        }

        try {
            while (true) {
                // A write happens when KEEP_BROWSER_ALIVE has passed since the last write, or when
                // values changed and at least MIN_UPDATE_INTERVAL has passed; otherwise the pass
                // only waits.
                long sleep = KEEP_BROWSER_ALIVE;
                long now = System.currentTimeMillis();

                //skip writing when nothing changed or the last write was too recent,
                //unless the browser has to be kept alive
                if (((m_lastPercentComplete == m_percentComplete
                            && m_lastStepPercentComplete == m_stepPercentComplete)
                        || now - m_lastUpdate < MIN_UPDATE_INTERVAL)
                    && now - m_lastUpdate < KEEP_BROWSER_ALIVE) {
                    // When the write is held back only because it is too soon, wait just the rest
                    // of the interval; for a write 100 ms ago the sleep is 150 ms.
                    if (now - m_lastUpdate < MIN_UPDATE_INTERVAL) {
                        sleep = MIN_UPDATE_INTERVAL - (now - m_lastUpdate);
                    }
                }
                else {
                    // Recorded before writing so the next pass compares against what the page now
                    // shows.
                    m_lastPercentComplete = m_percentComplete;
                    m_lastStepPercentComplete = m_stepPercentComplete;

                    if (progressId != null) {
                        printJsUpdateCall(out, progressId, stepLabelId, m_percentComplete);
                    }

                    if (stepBarId != null) {
                        // An indeterminate step sends -1, which printJsUpdateCall passes through
                        // unchanged because it only caps values above 100.
                        printJsUpdateCall(out, stepBarId, stepLabelId,
                            m_stepIndeterminate ? -1 : m_stepPercentComplete);
                    }

                    if (stepLabelId != null) {
                        printJsLabelUpdateCall(out, stepLabelId, m_stepName);
                    }

                    m_lastUpdate = now;

                    flush(out);
                }

                // Returns early when propertyChange calls notifyAll, otherwise after sleep
                // milliseconds.
                waitForListenerUpdate(sleep);

                if (listener.isDone()) {
                    break;
                }
            }

            // The loop can break before writing the final values, so a last update is written when
            // overall progress reached 100; the step bar here gets the raw step percentage even if
            // indeterminate.
            if (m_percentComplete >= 100) {
                if (progressId != null) {
                    printJsUpdateCall(out, progressId, stepLabelId, m_percentComplete);
                }

                if (stepBarId != null) {
                    printJsUpdateCall(out, stepBarId, stepLabelId, m_stepPercentComplete);
                }

                flush(out);
            }
        }
        finally {
            // Removal runs in finally, so the tag is unregistered even when writing to the client
            // throws.
            synchronized (listener) {
                listener.removePropertyChangeListener(this);
            }
        }
    }

    //body content is buffered by the enclosing tag, so only a page writer is flushed
    private static void flush(JspWriter out)
        throws IOException {
        if (!(out instanceof BodyContent)) {
            out.flush();
        }
    }

    private void printJsUpdateCall(JspWriter out, String pbId, String plId, int percent)
        throws IOException {
        out.write("<script type='text/javascript'>");
        out.write("wdk.control.ProgressBar.setValue('");
        out.write(String.valueOf(pbId));
        out.write("',");
        // Values above 100 are capped, so 130 is written as 100; negative values pass through.
        out.write(String.valueOf(Math.min(percent, 100)));
        out.write(",");

        if (plId != null) {
            out.write("'");
            out.write(plId);
            out.write("'");
        }
        else {
            // Without a label id the literal undefined is written, so the call keeps the same
            // argument count.
            out.write("undefined");
        }

        out.write(");</script>");
    }

    private void printJsLabelUpdateCall(JspWriter out, String plId, String label)
        throws IOException {
        // A null step name is written as an empty label.
        if (label == null) {
            label = "";
        }

        out.print(
            "<script type='text/javascript'>wdk.control.ProgressBar.setLabel('");
        // Both values sit inside single-quoted script strings, so they are escaped as script
        // literals.
        out.print(SafeHTMLString.escapeScriptLiteral(plId));
        out.write("','");
        out.print(SafeHTMLString.escapeScriptLiteral(label));
        out.println("');</script>");
    }

    /**
     * Called by the progress listener; under its monitor it refreshes the fields and wakes the
     * render loop blocked in waitForListenerUpdate.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        ProgressBarUpdater.ProgressListener source = getProgressListener();

        if (source == null) {
            return;
        }

        synchronized (source) {
            if (evt.getPropertyName().equals("done")) {
                // Once done, the tag unregisters itself so no later events arrive; renderEnd's
                // finally removes it again.
                source.removePropertyChangeListener(this);
            }

            updateFromEvent();
            source.notifyAll();
        }
    }

    private void waitForListenerUpdate(long timeout) {
        ProgressBarUpdater.ProgressListener source = getProgressListener();

        if (source == null) {
            return;
        }

        // The done check and the wait share one monitor, so after completion no wait starts that
        // would stall for the whole timeout.
        synchronized (source) {
            if (!source.isDone()) {
                try {
                    // An interrupt is swallowed and the render loop simply continues with its next
                    // pass.
                    source.wait(timeout);
                } catch (InterruptedException e) {
                    //ignore
                } finally {
                    source.notifyAll();
                }
            }
        }
    }

    //NB: computed value does not match event value if progress bar exists
    //and step bar id does not exist, since in this case the step progress
    //is folded into the overall progress
    private void updateFromEvent() {
        ProgressBarUpdater.ProgressListener source = getProgressListener();

        if (source == null) {
            return;
        }

        ProgressBarUpdater.ProgressEvent evt = source.getProgressEvent();

        if (evt != null) {
            // The overall percentage comes from minimum, maximum and progress, scaled by 100 and
            // truncated toward zero.
            m_percentComplete = (int) (ProgressBar.getPercentComplete(
                evt.getMinimum(), evt.getMaximum(), evt.getProgress()) * 100.0);
            m_stepName = evt.getStepName();
            m_stepIndeterminate = evt.isIndeterminate();

            if (!m_stepIndeterminate) {
                m_stepPercentComplete = (int) (ProgressBar.getPercentComplete(
                    0, 100, evt.getStepProgress()) * 100.0);
            }
            else {
                // For an indeterminate step the previous step percentage is kept and no folding
                // into the overall value happens.
                return;
            }

            // Without a step bar, step progress is folded into the overall value: if
            // getPercentComplete yields 0.25 for minimum 0, maximum 4 and progress 1, giving 25, a
            // step at 50 adds 0.25 × 50 = 12.5, so 37 results.
            if ((getStepbarid() == null) || (getStepbarid().length() == 0)) {
                int iRangeLength = evt.getMaximum() - evt.getMinimum();

                // The guard keeps 1.0 divided by a zero range from producing infinity.
                if (iRangeLength != 0) {
                    m_percentComplete = (int) (m_percentComplete + (1.0 / iRangeLength) * m_stepPercentComplete);
                }
            }
        }
    }

    private ProgressBarUpdater.ProgressListener getProgressListener() {
        return m_plistener;
    }

    private void setProgressListener(ProgressBarUpdater.ProgressListener listener) {
        m_plistener = listener;
    }
}
