/*
 * A test form that shows on its own page how form processing behaves: each lifecycle call is
 * appended to an event list, and onRender fills text controls with the request id, the hash codes
 * of the history and its current snapshot, and the snapshot's jump type. Links drive jumps,
 * nesting, returns and page jumps back to the same JSP. A marker written by onLogTestName is later
 * located by onFetchLog in the log file. The event list and timestamp are static, so every
 * instance in the class loader shares them.
 */
package com.seldevia.web.form;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;

public class FormProcessorTester extends Form
{

    public FormProcessorTester()
    {
        m_dfSession = null;
    }

    public void onInit(ArgumentList arglist)
    {
        System.out.println("onInit called...");
        super.onInit(arglist);
        updateEvents("onInit");
    }

    public void onRender()
    {
        System.out.println("onRender called...");
        super.onRender();
        // Controls are filled before the event is recorded; a session for the current docbase is
        // then handed to the "databoundQuery" grid's data provider, and a DfException is rethrown
        // wrapped in a runtime exception.
        updateControls();
        updateEvents("onRender");
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        try
        {
            m_dfSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            if(m_dfSession != null)
            {
                Datagrid queryGrid = (Datagrid)getControl("databoundQuery", com.seldevia.web.form.control.databound.Datagrid.class);
                queryGrid.getDataProvider().setDfSession(m_dfSession);
            }
        }
        catch(DfException err)
        {
            throw new WrapperRuntimeException("Failed to initialise data sets!", err);
        }
    }

    public void onRenderEnd()
    {
        super.onRenderEnd();
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        // Releases the session taken in onRender of the same render.
        if(m_dfSession != null)
            sessionMgr.release(m_dfSession);
    }

    public void onExit()
    {
        System.out.println("onExit called...");
        super.onExit();
        updateEvents("onExit");
    }

    public void onClickServerLink(Link control, ArgumentList args)
    {
    }

    public void onClickJump(Link control, ArgumentList args)
    {
        // Unlike onClickJumpReturn, names this class in the page context under "__dmfFormClass"
        // before jumping to the same JSP; onClickNest does the same before nesting.
        getPageContext().setAttribute("__dmfFormClass", FormProcessorTester.class.getName(), 2);
        setFormJump("formprocessorTester.jsp");
    }

    public void onClickJumpReturn(Link control, ArgumentList args)
    {
        setFormJump("formprocessorTester.jsp");
    }

    public void onClickNest(Link control, ArgumentList args)
    {
        getPageContext().setAttribute("__dmfFormClass", FormProcessorTester.class.getName(), 2);
        setFormNested("formprocessorTester.jsp", null);
    }

    public void onClickNestReturn(Link control, ArgumentList args)
    {
        setFormReturn();
    }

    public void onForceGC(Button button, ArgumentList args)
    {
        System.gc();
    }

    public void onPageJumpLink(Link link, ArgumentList args)
    {
        setFormPage("formprocessorTester.jsp", null, null);
    }

    public void onClearEvents(Button btn, ArgumentList args)
    {
        // A sentinel rather than an empty string: the next updateEvents call turns it into "" and
        // shows an empty list, so the event that follows a clear is not recorded.
        m_strEventsList = "clear";
    }

    // Lists the log file lines from the marker written by onLogTestName onwards.
    public void onFetchLog(Button pButton, ArgumentList args)
    {
        BufferedReader logFile = null;
        String line = null;
        boolean found = false;
        Text testCaseName = (Text)getControl("testCaseName", com.seldevia.web.form.control.Text.class);
        ListBox traceList = (ListBox)getControl("traceList", ListBox.class);
        traceList.setMutable(true);
        try
        {
            // The path comes from the root logger's appender named "file"; a null path only prints
            // a message.
            FileAppender appender = (FileAppender)DfLogger.getRootLogger().getAppender("file");
            String logFileName = appender.getFile();
            if(logFileName != null)
            {
                logFile = new BufferedReader(new FileReader(logFileName));
                do
                {
                    if((line = logFile.readLine()) == null)
                        break;
                    // The marker is the test case name, a dot and the static timestamp; a match
                    // counts only after a line's first character. Once found, the matching line
                    // and each later one become options, appended after any options already in the
                    // list.
                    if(line.indexOf(testCaseName.getValue() + "." + m_strTimeStamp) > 0)
                        found = true;
                    if(found)
                    {
                        Option option = new Option();
                        option.setLabel(line);
                        traceList.addOption(option);
                    }
                } while(true);
                logFile.close();
            } else
            {
                System.out.println("onFetchLog(): failed to find log path!");
            }
        }
        catch(IOException e)
        {
            System.out.println("onFetchLog(): " + e.toString());
        }
    }

    public void onLogTestName(Button pButton, ArgumentList args)
    {
        // The formatted time is kept in a static field so onFetchLog searches for exactly this
        // marker string; logging again with a new time moves the marker.
        DateFormat formatter = DateFormat.getDateTimeInstance(2, 2);
        m_strTimeStamp = formatter.format(new Date());
        Text testCaseName = (Text)getControl("testCaseName", com.seldevia.web.form.control.Text.class);
        Trace.println("FORMPROCESSORTESTER: " + testCaseName.getValue() + "." + m_strTimeStamp);
    }

    private void updateControls()
    {
        Text formString = (Text)getControl("form", com.seldevia.web.form.control.Text.class);
        Text clientIdString = (Text)getControl("clientId", com.seldevia.web.form.control.Text.class);
        Text requestNumString = (Text)getControl("requestNum", com.seldevia.web.form.control.Text.class);
        Text formHistHashString = (Text)getControl("formHist", com.seldevia.web.form.control.Text.class);
        Text formHistSnapshotHashString = (Text)getControl("formHistSnapshot", com.seldevia.web.form.control.Text.class);
        Text lastOpTypeString = (Text)getControl("lastOpType", com.seldevia.web.form.control.Text.class);
        FormRequest request = getFormRequest();
        FormRequestId requestId = request.getRequestId();
        clientIdString.setValue(requestId.getClientId());
        requestNumString.setValue(String.valueOf(requestId.getRequestNumber()));
        FormHistory history = request.getFormHistory();
        String formHistHash = String.valueOf(history.hashCode());
        formHistHashString.setValue(formHistHash);
        FormHistorySnapshot snapshot = history.getCurrentSnapshot();
        String formHistSnapshotHash = String.valueOf(snapshot.hashCode());
        formHistSnapshotHashString.setValue(formHistSnapshotHash);
        String lastOpTypeValue = snapshot.getJumpType();
        lastOpTypeString.setValue(lastOpTypeValue);
        String selfHash = String.valueOf(hashCode());
        // The form field shows this form's hash only when it equals the hash of the form held by
        // the current snapshot; otherwise it shows an error text.
        String snapshotFormHash = String.valueOf(snapshot.getForm().hashCode());
        if(selfHash.equals(snapshotFormHash))
            formString.setValue(selfHash);
        else
            formString.setValue("Error: FormHistorySnapshot form object is incorrect!");
    }

    private void updateEvents(String strEvent)
    {
        TextArea serverEventList = (TextArea)getControl("serverEvent", com.seldevia.web.form.control.TextArea.class);
        // Entries are the event name, a dot, this instance's hash and CRLF. Example: an empty list
        // and onInit gives "onInit.<hash>\r\n"; after "clear", the next call leaves an empty
        // string and appends nothing.
        if(m_strEventsList.equals(""))
            m_strEventsList = strEvent + "." + String.valueOf(hashCode()) + "\r\n";
        else
        if(m_strEventsList.equals("clear"))
            m_strEventsList = "";
        else
            m_strEventsList = m_strEventsList + strEvent + "." + String.valueOf(hashCode()) + "\r\n";
        serverEventList.setValue(m_strEventsList);
    }

    private static final String QUERYGRID = "databoundQuery";
    private IDfSession m_dfSession;
    private static String m_strEventsList = "";
    private static String m_strTimeStamp = "";

}
