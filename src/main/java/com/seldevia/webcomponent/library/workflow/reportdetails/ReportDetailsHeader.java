/*
 * Shows a workflow's header details (type icon, name, supervisor, runtime state and start date)
 * and writes the same details out as plain text or HTML. updateControls pulls a report from the
 * enclosing ReportDetailsContainer and stores each value in a named label or link control. onInit
 * and onRefreshData both run it and turn repository errors into unchecked exceptions. The two
 * export methods read those control labels back, so their output reflects the last init or
 * refresh. The start date passes between these steps as an epoch-millisecond string, which the
 * export methods reformat.
 */
package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.webcomponent.library.workflow.reportdetailscontainer.ReportDetailsContainer;
import com.seldevia.webcomponent.library.workflow.savereport.SaveReport;

import java.util.Date;

public class ReportDetailsHeader extends Component {
    /**
     * Names under which updateControls and both export methods look up each header control,
     * together with its control class.
     */
    public static final String DOCBASE_ICON_CONTROL_NAME = "__DOCBASE_ICON_CONTROL_NAME";
    public static final String WORKFLOW_NAME_CONTROL_NAME = "__WORKFLOW_NAME_CONTROL_NAME";
    public static final String WORKFLOW_SUPERVISOR_CONTROL_NAME = "__WORKFLOW_SUPERVISOR_CONTROL_NAME";
    public static final String WORKFLOW_STATUS_CONTROL_NAME = "__WORKFLOW_STATUS_CONTROL_NAME";
    public static final String WORKFLOW_START_DATE_CONTROL_NAME = "__WORKFLOW_START_DATE_CONTROL_NAME";

    public ReportDetailsHeader() {
    }

    /**
     * Records the component argument, then fills the controls immediately so the header is
     * populated on first display.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);
        m_component = args.get(PARAM_COMPONENT);
        try {
            updateControls();
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

    public void onRefreshData() {
        try {
            updateControls();
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Appends the header as plain lines, each ended by SaveReport.s_eol: the workflow name, then
     * localized captions followed by the supervisor, status and start date. A null buffer is
     * ignored, and a null formatter result appends an empty string.
     */
    public void saveReportHeading(StringBuffer sb) {
        if (sb == null) {
            return;
        }
        Label workflowName = (Label) getControl(this.WORKFLOW_NAME_CONTROL_NAME, Label.class);
        sb.append(workflowName.getLabel());
        sb.append(SaveReport.s_eol);
        sb.append(getNlsClass().getString("MSG_WORKFLOW_SUPERVISOR", LocaleService.getLocale()));
        Link supervisor = (Link) getControl(this.WORKFLOW_SUPERVISOR_CONTROL_NAME, Link.class);
        sb.append(supervisor.getLabel());
        sb.append(SaveReport.s_eol);
        sb.append(getNlsClass().getString("MSG_WORKFLOW_STATUS", LocaleService.getLocale()));
        Label workflowStatus = (Label) getControl(this.WORKFLOW_STATUS_CONTROL_NAME, Label.class);
        sb.append(workflowStatus.getLabel());
        sb.append(SaveReport.s_eol);
        sb.append(getNlsClass().getString("MSG_WORKFLOW_START_DATE", LocaleService.getLocale()));
        Label workflowStartDate = (Label) getControl(this.WORKFLOW_START_DATE_CONTROL_NAME, Label.class);
        String startDate = workflowStartDate.getLabel();
        // The label holds epoch milliseconds as text (see getWorkflowStartDate), so the value is
        // formatted as a short date before output.
        DateValueFormatter formatter = new DateValueFormatter();
        formatter.setType("short");
        String localeSensitiveStartDate = formatter.format(startDate);
        sb.append(localeSensitiveStartDate != null ? localeSensitiveStartDate.toString() : "");
        sb.append(SaveReport.s_eol);
    }

    /**
     * Builds the same header as HTML lines separated by <br>. The name and supervisor labels pass
     * through escapeHtml before being appended. A null buffer is ignored.
     */
    public void buildReportHeadingInHTML(StringBuffer sb) {
        if (sb == null) {
            return;
        }
        Label workflowName = (Label) getControl(this.WORKFLOW_NAME_CONTROL_NAME, Label.class);
        sb.append(escapeHtml(workflowName.getLabel()));
        sb.append("<br>");
        sb.append(getNlsClass().getString("MSG_WORKFLOW_SUPERVISOR", LocaleService.getLocale()));
        Link supervisor = (Link) getControl(this.WORKFLOW_SUPERVISOR_CONTROL_NAME, Link.class);
        sb.append(escapeHtml(supervisor.getLabel()));
        sb.append("<br>");
        sb.append(getNlsClass().getString("MSG_WORKFLOW_STATUS", LocaleService.getLocale()));
        Label workflowStatus = (Label) getControl(this.WORKFLOW_STATUS_CONTROL_NAME, Label.class);
        sb.append(workflowStatus.getLabel());
        sb.append("<br>");
        sb.append(getNlsClass().getString("MSG_WORKFLOW_START_DATE", LocaleService.getLocale()));
        Label workflowStartDate = (Label) getControl(this.WORKFLOW_START_DATE_CONTROL_NAME, Label.class);
        String startDate = workflowStartDate.getLabel();
        DateValueFormatter formatter = new DateValueFormatter();
        formatter.setType("short");
        String localeSensitiveStartDate = formatter.format(startDate);
        sb.append(localeSensitiveStartDate != null ? localeSensitiveStartDate.toString() : "");
        sb.append("<br>");
    }

    /**
     * Escapes the five HTML-significant characters; for example a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input length; the buffer grows when entities make the output longer.
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * Sets the icon type to dm_workflow whatever the report holds, then fetches a refreshed report
     * and copies each value into its control. With a null report every control gets a null label,
     * because each getter returns null in that case.
     */
    protected void updateControls() throws DfException {
        DocbaseIcon icon = (DocbaseIcon) getControl(DOCBASE_ICON_CONTROL_NAME, DocbaseIcon.class);
        icon.setType("dm_workflow");
        IWorkflowReport report = getWorkflowReport(true);
        Label workflowName = (Label) getControl(WORKFLOW_NAME_CONTROL_NAME, Label.class);
        workflowName.setLabel(getWorkflowName(report));
        Link workflowSupervisor = (Link) getControl(WORKFLOW_SUPERVISOR_CONTROL_NAME, Link.class);
        workflowSupervisor.setLabel(getWorkflowSupervisor(report));
        Label workflowStatus = (Label) getControl(WORKFLOW_STATUS_CONTROL_NAME, Label.class);
        workflowStatus.setLabel(getWorkflowStatus(report));
        Label workflowStartDate = (Label) getControl(WORKFLOW_START_DATE_CONTROL_NAME, Label.class);
        workflowStartDate.setLabel(getWorkflowStartDate(report));
    }

    /**
     * The top form must be a ReportDetailsContainer, or the cast throws ClassCastException.
     * bRefresh is passed through to that container.
     */
    protected IWorkflowReport getWorkflowReport(boolean bRefresh) throws DfException {
        ReportDetailsContainer rdc = (ReportDetailsContainer) getTopForm();
        return rdc.getWorkflowReport(bRefresh);
    }

    protected String getWorkflowName(IWorkflowReport report) throws DfException {
        if (report == null) {
            return null;
        }
        return report.getWorkflowName();
    }

    protected String getWorkflowSupervisor(IWorkflowReport report) throws DfException {
        if (report == null) {
            return null;
        }
        return report.getSupervisorName();
    }

    /**
     * Maps runtime state codes 0 to 4 to bundle keys for dormant, running, finished, halted and
     * terminated. Any other code, such as 5 or -1, shows the unknown-state message. The returned
     * text is localized for the current locale.
     */
    protected String getWorkflowStatus(IWorkflowReport report) throws DfException {
        if (report == null) {
            return null;
        }
        String msg = null;
        int state = report.getRuntimeState();
        switch (state) {
            case 0:
                msg = "MSG_WORKFLOW_STATE_DORMANT";
                break;
            case 1:
                msg = "MSG_WORKFLOW_STATE_RUNNING";
                break;
            case 2:
                msg = "MSG_WORKFLOW_STATE_FINISHED";
                break;
            case 3:
                msg = "MSG_WORKFLOW_STATE_HALTED";
                break;
            case 4:
                msg = "MSG_WORKFLOW_STATE_TERMINATED";
                break;
            default:
                msg = "MSG_WORKFLOW_STATE_UNKNOWN";
                break;
        }
        return getNlsClass().getString(msg, LocaleService.getLocale());
    }

    /**
     * Returns the start time as decimal milliseconds since the epoch, or null when the report or
     * its start date is absent. The export methods format this value as a short date.
     */
    protected String getWorkflowStartDate(IWorkflowReport report) throws DfException {
        if (report == null) {
            return null;
        }
        IDfTime date = report.getStartDate();
        if (date == null) {
            return null;
        }
        Date d = date.getDate();
        Long convertedDate = new Long(d.getTime());
        return convertedDate.toString();
    }

    /**
     * Component argument captured in onInit.
     */
    protected String m_component = null;

    public static final String PARAM_COMPONENT = "component";
}
