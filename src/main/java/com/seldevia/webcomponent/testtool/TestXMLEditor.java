package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;

/**
 * TestXMLEditor
 * TestXMLEditor provides a user-interface to edit an XML file
 * and save it to disk.
 */
public class TestXMLEditor extends Component {
    /**
     * XML TextArea control name
     */
    public static final String CONTROL_XML = "XML";
    /**
     * Path to the current configuration file Text control name
     */
    public static final String CONTROL_PATH = "path";
    /**
     * ErrorMsg Label control name
     */
    public static final String CONTROL_ERRORMSG = "errormsg";

    /**
     * Path of the configuration file that is being edited.
     */
    private String m_configPath;

    /**
     * Init event handler handles the initial rendering of an XML configuration file.
     *
     * @param argList contains the arguments passed to the component.
     */
    public void onInit(ArgumentList argList) {
        super.onInit(argList);
        String ticket = argList.get("ticket");
        String recordmode = argList.get("recordmode");

        if (ticket != null) {
            StringBuffer buffer = new StringBuffer();

            // Obtain the configuration XML for the current testplan.
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
            buffer.append("<config version='1.0'>\n");
            buffer.append(TestPlanXMLGeneratingUtils.indent(1));
            buffer.append("<scope>\n");
            buffer.append(TestPlanXMLGeneratingUtils.generateAdHocSuiteXML(ticket, 2));
            buffer.append(TestPlanXMLGeneratingUtils.indent(1));
            buffer.append("</scope>\n");
            buffer.append("</config>\n");

            // Render the XML configuration to the display.
            TextArea fXMLTextArea = (TextArea) getControl(TestXMLEditor.CONTROL_XML, TextArea.class);
            fXMLTextArea.setValue(buffer.toString());

            // Set the title bar with path to the current configuration file.
            String baseDir = getPageContext().getServletContext().getRealPath("/webtop/config/testcase");
            // The ticket becomes part of the file name, so the canonical path is checked to stay
            // inside the testcase directory. The check is skipped when getRealPath returns null.
            String configPath = getPageContext().getServletContext().getRealPath(
                    "/webtop/config/testcase/AdHocTestSuite-" + ticket + ".xml");
            if (baseDir != null && configPath != null && !isWithinDirectory(baseDir, configPath)) {
                throw new WrapperRuntimeException("invalid ticket parameter.");
            }
            m_configPath = configPath;
            Text fPathText = (Text) getControl(TestXMLEditor.CONTROL_PATH, Text.class);
            fPathText.setValue(configPath);
        } else if (recordmode != null && recordmode.equals("true")){
        	RecorderParameterStorageService storageService = RecorderParameterStorageService.getService();
        	StringBuffer buffer = storageService.readXMLFile();
        	// Render the XML configuration to the display.
            TextArea fXMLTextArea = (TextArea) getControl(TestXMLEditor.CONTROL_XML, TextArea.class);
            fXMLTextArea.setValue(buffer.toString());

            // Set the title bar with path to the current configuration file.
            m_configPath = storageService.getConfigPath();
            Text fPathText = (Text) getControl(TestXMLEditor.CONTROL_PATH, Text.class);
            fPathText.setValue(m_configPath);
        } else {
            throw new WrapperRuntimeException("either ticket or recordmode parameter has to be specified.");
         
        }
    }

    /**
     * Saves the current XML buffer back to the configuration file.
     */
    public void onSave(Button source, ArgumentList argList) {
        TextArea XMLTextArea = (TextArea) getControl(TestXMLEditor.CONTROL_XML);
        String XMLStr = XMLTextArea.getValue();

        // Save the updated XML to disk.
        String errorMessage = "";

        // errorMessage is always empty here, so the save branch always runs.
        if (!errorMessage.equals("")) {
            Label fErrorMsg = (Label) getControl(TestXMLEditor.CONTROL_ERRORMSG);
            fErrorMsg.setLabel(errorMessage);
        } else {
            try {
                //save file to destination
                String path = m_configPath;
                //prevent filenotfoundexception for non-existing directories
                new File(path).getParentFile().mkdirs();
                OutputStreamWriter fstream = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(XMLStr);

                out.close();
            } catch (IOException ioe) {
                throw new WrapperRuntimeException(ioe);
            }

            // Raises the client-side deploy event only after the write has finished without an
            // IOException.
            setClientEvent("onClientDeploy", null);
        }
    }

    private static boolean isWithinDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A trailing separator is added so that a sibling such as ".../testcase2" does not
            // pass as being inside ".../testcase".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ioe) {
            throw new WrapperRuntimeException(ioe);
        }
    }
}
