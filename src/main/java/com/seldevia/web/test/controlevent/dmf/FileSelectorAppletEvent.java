package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.util.StringUtil;

/**
 * This event wraps the calls to the methods in FileSelector applet. For a list of possible values
 * of the methodName parameter, see the constants in this class.
 *
 */
public class FileSelectorAppletEvent extends ClientEvent
{
    /**
     * The names of the applet methods that can be invoked.
     */
    public static final String ADD_FOLDERS_METHOD = "openAddFolders";
    public static final String ADD_FILES_METHOD = "openAddFiles";
    public static final String REMOVE_SELECTED_METHOD = "removeSelected";
    public static final String SELECT_FILE_FOLDERS_METHOD = "selectFilesFolders";
    public static final String CANCEL_FILE_CHOOSER_METHOD = "clickFileChooserCancelButton";
    public static final String ACCEPT_FILE_CHOOSER_METHOD = "clickFileChooserOkButton";
    public static final String SET_FILE_CHOOSER_PATH_METHOD = "setFileChooserFileName";

    /**
     * The FileSelector applet control.
     */
    private FileSelector m_applet = null;

    /**
     * The name of the method to be invoked.
     */
    private String m_methodName = null;

    /**
     * The parameter(s) of the method.
     */
    private String m_arguments = null;

    /**
     * Invoke a method in the applet without argument.
     * @param component the component that contains the applet.
     * @param appletName the name of the applet.
     * @param methodName the name of the method.
     */
    public FileSelectorAppletEvent(Component component, String appletName, String methodName)
    {
        // A null argument makes the applet method be invoked with null.
        this(component, appletName, methodName, null);
    }

    public FileSelectorAppletEvent(Component component, String appletName, String methodName,
                                   String arguments)
    {
        // The control is not checked for null; a missing applet fails later in getJavaScript.
        m_applet = (FileSelector) ControlHelper.getControl(component, appletName);
        m_methodName = methodName;
        m_arguments = arguments;
    }

    /*
     * (non-Javadoc)
     * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
     */
    public String getJavaScript()
    {
        StringBuffer sb = new StringBuffer();
        IControlVar appletCtrl = new ControlByName(m_applet.getElementName());
        sb.append(appletCtrl.getDeclareScript());
        // The slow-event counter is raised before waiting and lowered only after the applet call,
        // so replay waits until the call finishes.
        sb.append("slowEventsCounter.add();");
        sb.append("function safeInvocationWrapper()");
        sb.append("{");
        // Polls every second until the applet reports readyState 4, since its methods cannot be
        // called before it has loaded.
        sb.append("   if (" + appletCtrl.getName() + ".readyState != 4)");
        sb.append("   {");
        sb.append("      setTimeout(safeInvocationWrapper, 1000);");
        sb.append("   }");
        sb.append("   else");
        sb.append("   {");
        sb.append("eval('");
        sb.append(appletCtrl.getName());
        sb.append(".executeAppletMethod(\"");
        sb.append(m_methodName);
        if (m_arguments == null || m_arguments.length() == 0)
        {
            sb.append("\",null)');");
        }
        else
        {
            String arg = m_arguments;
            // Backslashes and quotes are escaped twice, once for the double-quoted string and once
            // for the single-quoted eval literal; one backslash becomes four.
            arg = StringUtil.replace(arg, "\\", "\\\\\\\\");
            arg = StringUtil.replace(arg, "\"", "\\\\\\\"");
            // Single quotes only need escaping for the single-quoted eval literal.
            arg = StringUtil.replace(arg, "'", "\\'");
            sb.append("\",\"");
            sb.append(arg);
            sb.append("\")');");
        }
        sb.append("   slowEventsCounter.subtract();");
        sb.append("}");
        sb.append("}");
        sb.append("safeInvocationWrapper();");
        return sb.toString();
    }

    /**
     * Builds the file chooser value: each file name is prefixed with the parent directory,
     * uses forward slashes, is quoted and followed by a space.
     */
    public static String normalizeFileChooserValue(String[] fileNames, String parentDir)
    {
        // parentDir must be non-null and fileNames non-null with non-null entries.
        if (!parentDir.endsWith("\\") && !parentDir.endsWith("/"))
            parentDir += '/';

        // Backslashes are turned into forward slashes after the separator check, so either kind of
        // trailing separator is accepted.
        final String normalizedBase = parentDir.replaceAll("\\\\", "/");

        String normalized = "";
        for (int i = 0; i < fileNames.length; i++)
        {
            String file = fileNames[i].replaceAll("\\\\", "/");
            // For example, names {"a.txt"} under "C:\dir" give "\"C:/dir/a.txt\" " with a trailing
            // space; an empty array gives an empty string.
            normalized = normalized + "\"" + normalizedBase + file + "\"" + " ";
        }

        return normalized;
    }
}
