package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.webcomponent.testtool.TestToolComponent;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * this class implements the ResultsViewer control
 */
public class TestResultsViewer extends TestToolComponent
{
    // path to the test result .xml file
    private String m_resultPath = "";

    // IDs of controls
    public static final String CONTROL_ERROR = "error";

    public static final String CONTROL_RESULTPATH = "resultpath";

    public static final String TESTRESULTS_ON_CILENT = "testresultsonclient";

    public static final String TESTRESULTS_ON_SERVER = "testresultsonserver";
    
    /**
     * Used both as a client address that counts as local and as the fallback server address.
     */
    private static final String LOCAL_LOOPBACK_IP = "127.0.0.1";
    

    /**
     * Initializes the ResultsViewer control and hides one of the result path panels,
     * depending on whether the client runs on the server machine
     */
    public void onInit(ArgumentList list)
    {
        super.onInit(list);

        // get ip address of client calling onInit
        String clientIPAddress = ClientInfoService.getInfo().getIPAddress();
        String serverIPAddress;

        try
        {
            // Returns the local host name, followed by "/", followed by the server IP address
            serverIPAddress = InetAddress.getLocalHost().toString();
            int index = serverIPAddress.indexOf("/");
            
            if (index > 0)
            {
                // snip off host name
                serverIPAddress = serverIPAddress.substring(index + 1, serverIPAddress.length());
            }
        }
        catch (UnknownHostException e)
        {
            // if we could not find the IP address of the host, then assume local loopback
            serverIPAddress = LOCAL_LOOPBACK_IP;
        }

        // check for local loopback or server IP address
        if (!clientIPAddress.equals(LOCAL_LOOPBACK_IP) && !clientIPAddress.equals(serverIPAddress))
        {
            // client on another machine, hide the client panel
            Panel panel = (Panel) getControl(TESTRESULTS_ON_CILENT, Panel.class);
            panel.setVisible(false);
            // The same control id is read as a Text for remote clients and as a FileBrowse for
            // local ones; both start from m_resultPath, which is empty until OK has been pressed.
            Text text = (Text) getControl(CONTROL_RESULTPATH, Text.class);
            text.setValue(m_resultPath);
        }
        else
        {
            // client on the server machine, hide the server panel
            Panel panel = (Panel) getControl(TESTRESULTS_ON_SERVER, Panel.class);
            panel.setVisible(false);
            FileBrowse browse = (FileBrowse) getControl(CONTROL_RESULTPATH, FileBrowse.class);
            browse.setValue(m_resultPath);
        }
    }

    /**
     * Handles the "OK" button: reads the result path and fires the getResults client event
     * 
     * @param button
     * @param inputArgs
     */
    public void onOK(Button button, ArgumentList inputArgs)
    {
        Text text = (Text) getControl(CONTROL_RESULTPATH);
        // Kept on the component, so a later onInit on this instance pre-fills the field with it.
        m_resultPath = text.getValue();

        ArgumentList args = new ArgumentList();
        args.add("path", m_resultPath);
        // The path travels to the client under the "path" argument of the getResults event.
        setClientEvent("getResults", args);
    }

}
