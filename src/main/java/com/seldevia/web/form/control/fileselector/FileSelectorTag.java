/*
 * Configures and renders the file selector applet for a JSP page. Tag attributes are held as raw
 * strings; setControlProperties copies the non-empty ones onto the FileSelector control, turning
 * the boolean ones into booleans. renderEnd then writes the applet parameters: browser and
 * platform extras, style, result key, last browse directory, handler, NLS strings, URLs,
 * configuration, value and test-mode flags, and then calls the superclass end rendering. When
 * every accessibility feature is on and accessibilityalertsneeded is set, the applet is sized to
 * zero, and an HTML list and buttons are rendered after it. release clears all fields so a reused
 * tag instance starts fresh.
 */
package com.seldevia.web.form.control.fileselector;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.IThemeResolver;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Applet;
import com.seldevia.web.form.control.AppletTag;
import com.seldevia.web.form.control.ButtonTag;
import com.seldevia.web.form.control.ListBoxTag;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class FileSelectorTag extends AppletTag
{
    /**
     * Same text as the suffix renderSelectionList adds to the control's name and id, and
     * DEFAULT_SIZE matches the row count it sets.
     */
    public static final String LISTBOX_SUFFIX = "_listbox";
    public static final String DEFAULT_SIZE = "15";
        /**
         * A null or empty attribute leaves the control's own default in place, as
         * setControlProperties checks both before copying.
         */
        private String m_strFolderselect;
        private String m_strMultiselect;
        private String m_strFileselect;
        private String folderselectmode;
        private String showbuttonpanel;
        private String onfileselect;
        private String launchonstart;
        /**
         * Gates three things together with AccessibilityService.isAllAccessibilitiesEnabled: the
         * zero applet size, the AccessibilityMode parameter and the alternative HTML controls.
         */
        private boolean accessibilityalertsneeded;

    public FileSelectorTag()
    {
        accessibilityalertsneeded = false;
    }

        public void release()
        {
                // Tag handler instances can be pooled and reused, so every attribute field is
                // reset here; otherwise a later use would inherit the previous page's settings.
                super.release();
                m_strFolderselect = null;
                m_strMultiselect = null;
                m_strFileselect = null;
                showbuttonpanel=null;
                onfileselect=null;
                folderselectmode=null;
                launchonstart=null;

        // Reset along with the string attributes so accessibility rendering is off again until
        // setAccessibilityalertsneeded is called.
        accessibilityalertsneeded = false;
        }

        /**
         * Folderselect accessors
     *
     * @return String
         */
        public String getFolderselect()
        {
                return m_strFolderselect;
        }

        public void setFolderselect(String strVal)
        {
                m_strFolderselect = strVal;
        }

        /**
         * Fileselect accessors
     *
     * @return String
         */
        public String getFileselect()
        {
                return m_strFileselect;
        }

        public void setFileselect(String strVal)
        {
                m_strFileselect = strVal;
        }

        /**
         * Multiselect accessors
     *
     * @return String
         */
        public String getMultiselect()
        {
                return m_strMultiselect;
        }

        public void setMultiselect(String strVal)
        {
                m_strMultiselect = strVal;
        }

    /**
    * @return String
     */
    public String getShowbuttonpanel()
    {
        return showbuttonpanel;
    }

    /**
     * Determines whether to add file and remove file buttons.
     */
    public void setShowbuttonpanel(String showbuttonpanel)
    {
        this.showbuttonpanel = showbuttonpanel;
    }

    /**
    * @return String
     */
    public String getOnfileselect()
    {
        return onfileselect;
    }

    /**
     * Sets the handler invoked when files are selected.
     */
    public void setOnfileselect(String onfileselect)
    {
        this.onfileselect = onfileselect;
    }

    public String getFolderselectmode()
    {
        return folderselectmode;
    }

    public void setFolderselectmode(String folderselectmode)
    {
        this.folderselectmode = folderselectmode;
    }

    public String getLaunchonstart()
    {
        return launchonstart;
    }

    public void setLaunchonstart(String launchonstart)
    {
        this.launchonstart = launchonstart;
    }

    public void setAccessibilityalertsneeded(boolean accessibilityalertsneeded)
    {
        this.accessibilityalertsneeded = accessibilityalertsneeded;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.form.control.fileselector.FileSelector.class;
    }

    protected boolean isNlsidHandlerClass(Class clazz)
    {
        return clazz.equals(com.seldevia.web.form.control.fileselector.FileSelector.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        FileSelector fc = (FileSelector)control;
        // new Boolean(String) is true only for "true" in any case, so "TRUE" gives true, while
        // "yes" or "1" gives false rather than an error.
        if(getFolderselect() != null && getFolderselect().length() > 0)
            fc.setFolderSelect((new Boolean(getFolderselect())).booleanValue());
        // FileSelector.setFolderSelectMode keeps "root" or "tree" (any case) and turns any other
        // text into "contents".
        if(getFolderselectmode() != null && getFolderselectmode().length() > 0)
            fc.setFolderSelectMode(getFolderselectmode());
        if(getFileselect() != null && getFileselect().length() > 0)
            fc.setFileSelect((new Boolean(getFileselect())).booleanValue());
        if(getMultiselect() != null && getMultiselect().length() > 0)
            fc.setMultiSelect((new Boolean(getMultiselect())).booleanValue());
        if(getShowbuttonpanel() != null && getShowbuttonpanel().length() > 0)
            fc.setShowButtonPanel((new Boolean(getShowbuttonpanel())).booleanValue());
        if(getOnfileselect() != null && getOnfileselect().length() > 0)
            fc.setOnFileSelect(getOnfileselect());
        // FileSelector.setLaunchOnStart keeps only "selectFiles" or "selectFolders"; other text
        // becomes null, so no CFG_LAUNCH_ON_START parameter is written.
        if(getLaunchonstart() != null && getLaunchonstart().length() > 0)
            fc.setLaunchOnStart(getLaunchonstart());
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        FileSelector control = (FileSelector)getControl();
        // For a disabled control nothing at all is written here, including the superclass end
        // rendering.
        if(control.isEnabled())
        {
            ClientInfo clientInfo = ClientInfoService.getInfo();
            // Only Internet Explorer gets the cabbase parameter naming the cab archive; other
            // browsers rely on the archive that FileSelector.getArchive picks.
            if(clientInfo.isBrowser(ClientInfo.MSIE))
                renderAppletParameter("cabbase", "fileSelector.cab", out);
            if(clientInfo.isPlatform(ClientInfo.MACOS))
                renderJSessionId(out);
            IThemeResolver themeResolver = BrandingService.getThemeResolver();
            PageContext pageContext = getForm().getPageContext();
            String styleFile = themeResolver.getResourcePath("css/fileSelectorAppletStyle.properties", pageContext, false);
            if(styleFile != null)
            {
                HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
                String contextRoot = request.getContextPath();
                // The resolved path is expected to start with the context path, which is cut off
                // by its length. For example, context "/app" and
                // "/app/theme/css/fileSelectorAppletStyle.properties" give
                // "/theme/css/fileSelectorAppletStyle.properties".
                String styleFileParam = styleFile.substring(contextRoot.length());
                renderResourceAsAppletParameter("INLINE_STYLE_INFO", styleFileParam, out);
            }
            // The applet gets the control's element name as its result key.
            renderAppletParameter("RSLT_KEY", getControl().getElementName(), out);
            // FileSelector reads this from the preference "fileselectorLastDirectory" and
            // Base64-decodes it; it is escaped before going into the attribute.
            String lastBrowseDir = control.getLastBrowseDirectory();
            if(lastBrowseDir != null)
                renderAppletParameter("BRWS_DIR", SafeHTMLString.escapeAttribute(lastBrowseDir), out);
            // The handler name and post-server-event support are written only when an onfileselect
            // handler was configured.
            if(control.getOnFileSelect() != null)
            {
                renderAppletParameter("ON_SLCT_HNDLR_NM", control.getOnFileSelect(), out);
                renderPostServerEventHandlerSupport(out);
            }
            renderNlsStrings(out);
            renderImageURLs(out);
            renderResultServletURL(out);
            renderFormatResolverServletURL(out);
            renderConfigInfo(out);
            renderValue(out);
            // While recording, inTestConfigRecordingMode is written as either "true" or "false",
            // and the control's name identifies the applet in the recorded steps.
            if(TestStepRecorder.isRecording())
            {
                renderAppletParameter("inTestRecordingMode", "true", out);
                if(TestStepRecorder.isRecordingConfig())
                    renderAppletParameter("inTestConfigRecordingMode", "true", out);
                else
                    renderAppletParameter("inTestConfigRecordingMode", "false", out);
                renderAppletParameter("appletTestName", control.getName(), out);
            }
            if(TestCaseDriver.inService())
                renderAppletParameter("inTestPlaybackMode", "true", out);
            // All applet parameters must be written before this call; the alternative HTML
            // controls are written after it.
            super.renderEnd(out);
            if(AccessibilityService.isAllAccessibilitiesEnabled() && accessibilityalertsneeded)
                renderAlternativeControls(out);
        }
    }

        /**
     * Renders a zero width and height when accessibility and alerts are enabled;
     * otherwise renders the applet's own width and height.
     *
     * @param applet a JavaBean to get attribute values from.
     * @param out a PrintWriter for output stream.
     *
     * @exception IOException if an error occurs
         */
        protected void renderWidthHeightAttributes(Applet applet, JspWriter out)
        throws IOException
        {
                // With accessibility and alerts on, the applet is shrunk to zero size and the HTML list and
                // buttons stand in for its interface.
                if (AccessibilityService.isAllAccessibilitiesEnabled() && accessibilityalertsneeded)
                {
                        // A zero-size applet keeps running while the HTML list and buttons take
                        // its place on screen.
                        renderAttribute("height", String.valueOf(0), out);
                        renderAttribute("width", String.valueOf(0), out);
                }
                else
                {
                        super.renderWidthHeightAttributes(applet, out);
                }
        }

    protected void renderConfigInfo(JspWriter out)
        throws IOException
    {
        FileSelector control = (FileSelector)getControl();
        // Booleans go out through String.valueOf, so the defaults produce "true" for the folder,
        // multi-select, file and button-panel flags, and the mode defaults to "contents".
        renderAppletParameter("CFG_ADD_FLDRS_ON", String.valueOf(control.isFolderSelect()), out);
        renderAppletParameter("CFG_ADD_FLDR_MODE", control.getFolderSelectMode(), out);
        renderAppletParameter("CFG_MLTSLCT_ON", String.valueOf(control.isMultiSelect()), out);
        renderAppletParameter("CFG_ADD_FILES_ON", String.valueOf(control.isFileSelect()), out);
        renderAppletParameter("CFG_BUTTIN_PNL_ON", String.valueOf(control.isShowButtonPanel()), out);
        // Omitted when launchOnStart is null, which is its default.
        if(control.getLaunchOnStart() != null)
            renderAppletParameter("CFG_LAUNCH_ON_START", control.getLaunchOnStart(), out);
        // Uses the same condition as renderWidthHeightAttributes and renderEnd, so the applet is
        // told it is in accessibility mode exactly when it is shrunk.
        if(AccessibilityService.isAllAccessibilitiesEnabled() && accessibilityalertsneeded)
            renderAppletParameter("AccessibilityMode", "true", out);
    }

    protected void renderFormatResolverServletURL(JspWriter out)
        throws IOException
    {
        HttpServletRequest request = (HttpServletRequest)getControl().getPageContext().getRequest();
        String contextRoot = request.getContextPath();
        // Built from the context path, a fixed segment and the current theme; context "/app" and
        // theme "blue" give "/app/formaticon/blue".
        String formatResolverURL = contextRoot + "/formaticon/" + BrandingService.getTheme();
        renderAppletParameter("FILEFORMAT_SRVLT", SafeHTMLString.escapeAttribute(formatResolverURL), out);
    }

    private void renderAlternativeControls(JspWriter out)
        throws JspTagException, IOException
    {
        // The layout is a line break, the three buttons, two line breaks, then the selection list.
        out.println("<br>");
        renderControlButtons(out);
        out.print("<br><br>");
        renderSelectionList(out);
    }

    private void renderSelectionList(JspWriter out)
        throws JspTagException
    {
        FileSelector control = (FileSelector)getControl();
        // The tooltip text comes from the file selector NLS bundle in the current locale.
        NlsResourceBundle resources = new NlsResourceBundle("com.seldevia.web.form.control.fileselector.FileSelectorNlsProp");
        Locale locale = LocaleService.getLocale();
        ListBoxTag listbox = new ListBoxTag();
        listbox.setPageContext(pageContext);
        listbox.setParent(this);
        // Name and id are the control's own with "_listbox" appended, so they do not clash with
        // the applet; the width follows the control's width and multi-select follows its setting.
        listbox.setName(control.getName() + "_listbox");
        listbox.setId(control.getId() + "_listbox");
        listbox.setTooltip(resources.getString("MSG_FILESELECTOR_LIST", locale));
        listbox.setSize("15");
        listbox.setWidth(Integer.toString(control.getWidth()));
        listbox.setMultiselect(Boolean.toString(control.isMultiSelect()));
        // Calling doStartTag and then doEndTag writes the list into the page right away, as a
        // child of this tag.
        listbox.doStartTag();
        listbox.doEndTag();
    }

    private void renderControlButtons(JspWriter out)
        throws JspTagException
    {
        NlsResourceBundle resources = new NlsResourceBundle("com.seldevia.web.form.control.fileselector.FileSelectorNlsProp");
        Locale locale = LocaleService.getLocale();
        // Each button is a new ButtonTag, so no property carries over from the one before. Each
        // runs at the client and calls a fixed script function: startJSFileSelection,
        // startJSFolderSelection or startJSRemoveSelections.
        ButtonTag jsbutton = new ButtonTag();
        jsbutton.setPageContext(pageContext);
        jsbutton.setParent(this);
        jsbutton.setName("AddFiles");
        jsbutton.setId("AddFiles");
        jsbutton.setLabel(resources.getString("MSG_PNL_ADD_FILES_BUTTON", locale));
        jsbutton.setOnclick("startJSFileSelection");
        jsbutton.setRunatclient("true");
        jsbutton.doStartTag();
        jsbutton.doEndTag();
        // A fresh tag for the folder button, with its own fixed name, id and label.
        jsbutton = new ButtonTag();
        jsbutton.setPageContext(pageContext);
        jsbutton.setParent(this);
        jsbutton.setName("AddFolders");
        jsbutton.setId("AddFolders");
        jsbutton.setLabel(resources.getString("MSG_PNL_ADD_FOLDERS_BUTTON", locale));
        jsbutton.setOnclick("startJSFolderSelection");
        jsbutton.setRunatclient("true");
        jsbutton.doStartTag();
        jsbutton.doEndTag();
        // The remove button uses the same pattern; its fixed name and id are "RemoveFiles".
        jsbutton = new ButtonTag();
        jsbutton.setPageContext(pageContext);
        jsbutton.setParent(this);
        jsbutton.setName("RemoveFiles");
        jsbutton.setId("RemoveFiles");
        jsbutton.setLabel(resources.getString("MSG_PNL_REMOVE_FILES_BUTTON", locale));
        jsbutton.setOnclick("startJSRemoveSelections");
        jsbutton.setRunatclient("true");
        jsbutton.doStartTag();
        jsbutton.doEndTag();
    }

}
