/*
 * Runs a multi-step import wizard that uploads local files into a repository folder, with one
 * contained ImportContent component for each chosen file. Once applet checks pass, files are
 * picked on a file selection page. onNextPage then builds one component argument list per file,
 * and the user steps through those pages. onOk validates each object name and may route XML files
 * through link detection. importUpload joins every component's settings into pipe-separated
 * strings for the import applet. When the upload finishes, its content ticket drives a
 * ContentTransferService import, and finished gathers the new object ids.
 */
package com.seldevia.webcomponent.library.importcontent;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.control.ImportApplet;
import com.seldevia.web.contentxfer.control.LinkDetectorApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.ContentXferServiceEvent;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.UploadContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

public class ImportContainer extends UploadContainer implements IContentXferServiceListener
{
    /**
     * Labels for paths longer than this are shortened to exactly this many characters in
     * setupFileListBox.
     */
    private static final int FILEPATH_MAXLENGTH = 64;
    /**
     * Number of leading path characters kept before the "..." in a shortened label.
     */
    private static final int FILEPATH_PREFIX_LENGTH = 3;
    public static final String FILE_SELECTOR_APPLET_CONTROL = "__FILE_SELECTOR_APPLET_CONTROL";
    private static final String OBJECT_NAME = "object_name";
    private static final String REPLACE_QUOTES_WITH = "&#x22;";
    private static final String QUOTES = "\"";

    private ImportApplet                    m_appletImport = null;
    private LinkDetectorApplet              m_appletLinkDetector = null;
    private ServiceProgressFeedback         m_progress = null;
    private String                          m_strContentTicket = null;
    /**
     * Sorted, duplicate-free set of chosen file paths. The accessible page fills it through
     * onAddToList and onRemoveFromList, and onNextPage adds the applet's selection to it.
     */
    private TreeSet                         m_setFiles = new TreeSet();
    /**
     * Set only on Mac OS 9 Netscape, where it holds the selection with XML files first; onNextPage
     * then uses this order instead of the set's sorted order.
     */
    private String []                       m_setFiles_MacNav = null;

    private ListBox                         m_listboxFiles = null;
    private String []                               m_strNewObjectIds = null;
    /**
     * Set in onNextPage when any chosen file is XML-parseable; canCommitChanges reads it.
     */
    private boolean                         m_xmlParsable = false;
    /**
     * Count of XML files moved to the front by putXmlFirst, so component indexes below this value
     * are XML files.
     */
    private int                             m_intXmlEndIndex = 0;

    private String                          m_defaultType = null;

    /**
     * Class objects are looked up once through loadClass and cached here, so each getControl call
     * reuses them.
     */
    static Class buttonClass;
    static Class importAppletClass;
    static Class linkDetectorAppletClass;
    static Class serviceProgressFeedbackClass;
    static Class listBoxClass;
    static Class panelClass;
    static Class docbaseObjectClass;

    // True when the client is Netscape on Mac OS 9.
    private boolean macOS9Nav() {
         ClientInfo     clientInfo = ClientInfoService.getInfo();
         boolean navMac = clientInfo.isPlatform(ClientInfo.MACOS_9) && clientInfo.isBrowser(ClientInfo.NETSCAPE);
         return navMac;
    }

    public void updateControls()
    {
        super.updateControls();

        Component component = getContainedComponent();
        if (component != null)
        {
            // The Next button stays disabled on the XML application detection page on every
            // refresh.
            String thepage = component.getComponentPage();
            if(thepage != null && (thepage.equals("xmlappdetect")) )
          {
            Button btnDoneXMLAppPage = (Button)getControl("next", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
           btnDoneXMLAppPage.setEnabled(false);
          }
       }
    }

    // On Mac OS 9 Netscape, orders the XML files ahead of all other files.
    private String [] putXmlFirst( String [] files)
    {
        // Other clients keep the selection order unchanged.
        if (!macOS9Nav())
           return files;

        Vector xmls = new Vector();
        Vector others = new Vector();

        for (int i=0; i<files.length; i++) {
            String file = files[i];
            // The extension match ignores case, so "A.XML" counts as XML.
            if (file.toLowerCase().endsWith(".xml")) {
                xmls.addElement(file);
            }
            else {
                others.addElement(file);
            }
        }


        // With no XML files, the input array is returned and m_intXmlEndIndex keeps its earlier
        // value.
        if (xmls.size() == 0)
            return files;

        // Example: {a.doc, b.xml, c.txt, d.XML} becomes {b.xml, d.XML, a.doc, c.txt} and
        // m_intXmlEndIndex becomes 2.
        String [] ret = new String[files.length];
        this.m_intXmlEndIndex = xmls.size();
        for (int i=0; i<this.m_intXmlEndIndex; i++) {
            ret[i] = (String)xmls.get(i);
        }

        for (int i=0; i<others.size(); i++) {
            ret[this.m_intXmlEndIndex+i] = (String)others.get(i);
        }

        return ret;
    }

    /**
     * Adds one extra rule to the inherited check. On Mac OS 9 Netscape, when XML-parseable files
     * were found, committing is refused while the current component is still one of the leading
     * XML files and more pages follow. For example, with 2 XML files, components 0 and 1 cannot
     * commit if a next page exists.
     */
    public boolean canCommitChanges()
    {
        boolean ret = super.canCommitChanges();
        if (ret && this.m_xmlParsable && macOS9Nav()) {
            int curindex = getCurrentComponent();
            if (hasNextPage() && this.m_intXmlEndIndex >curindex) {
                ret = false;
            }
            return ret;
        }
        else
            return ret;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // A missing or empty "defaultType" argument falls back to dm_document; each component's
        // "type" argument starts from this value.
        m_defaultType = args.get("defaultType");
        if (m_defaultType == null ||
            m_defaultType.length() == 0)
        {
            m_defaultType = "dm_document";
        }

        m_appletImport = (ImportApplet)getControl("importapplet", importAppletClass == null ? (importAppletClass = loadClass("com.seldevia.web.contentxfer.control.ImportApplet")) : importAppletClass);
        m_appletLinkDetector = (LinkDetectorApplet)getControl("linkdetectorapplet", linkDetectorAppletClass == null ? (linkDetectorAppletClass = loadClass("com.seldevia.web.contentxfer.control.LinkDetectorApplet")) : linkDetectorAppletClass);
        m_progress = (ServiceProgressFeedback)getControl("serviceprogressfeedback", serviceProgressFeedbackClass == null ? (serviceProgressFeedbackClass = loadClass("com.seldevia.web.contentxfer.control.ServiceProgressFeedback")) : serviceProgressFeedbackClass);
        m_listboxFiles = (ListBox)getControl("filelist", listBoxClass == null ? (listBoxClass = loadClass("com.seldevia.web.form.control.ListBox")) : listBoxClass);
        // The file list box must be mutable because setupFileListBox rebuilds its options.
        m_listboxFiles.setMutable(true);

        Panel panelIEButtons = (Panel)getControl("IEButtons", panelClass == null ? (panelClass = loadClass("com.seldevia.web.form.control.Panel")) : panelClass);
        Panel panelNSButtons = (Panel)getControl("NSButtons", panelClass == null ? (panelClass = loadClass("com.seldevia.web.form.control.Panel")) : panelClass);

        ClientInfo clientInfo = ClientInfoService.getInfo();
        // Only one of the two button panels is shown, chosen by whether the browser is Internet
        // Explorer.
        panelIEButtons.setVisible(clientInfo.isBrowser(ClientInfo.MSIE));
        panelNSButtons.setVisible(!clientInfo.isBrowser(ClientInfo.MSIE));

        Button btnPrev = (Button)getControl("prev", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
        btnPrev.setEnabled(false);

        Button btnNext = (Button)getControl("next", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
        // With all accessibility options on, Next starts disabled; onAddToList enables it once a
        // file is added.
        btnNext.setEnabled(!AccessibilityService.isAllAccessibilitiesEnabled());

        Button btnOk = (Button)getControl("ok", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
        // OK stays disabled until onNextPage has turned the file choice into contained components.
        btnOk.setEnabled(false);
        // The "success" return value stays "false" until finished reports a completed import.
        setReturnValue("success", "false");
    }

    /**
     * Override the onOk method.
     * @param button the button that fired.
     * @param args the argument list.
     */
    public void onOk(Control button, ArgumentList args)
    {
        // Validate data.
        validate();
        boolean bIsValid = getIsValid();
        boolean bCanCommitChanges = canCommitChanges();
        if ( bIsValid && bCanCommitChanges )
        {
            // Each component is checked in order. The first component whose object name fails
            // validation stops auto-commit and becomes the current page, so nothing is uploaded.
            if ( onCommitChanges() )
            {
                // Transfer data.
                LinkedList filePathsForLinkDetection = new LinkedList();
                String strCategories = null;

                ArrayList components = getContainedComponents();
                for ( int i = 0; i < components.size(); i++ )
                {
                    ImportContent component = (ImportContent)components.get(i);
                    boolean isValid = validateObjectName(component);
                    if(!isValid)
                    {
                        cancelAutoCommit();
                        setCurrentComponent(i);
                        return;
                    }

                    String strFilePath = component.getFilePath();
                    String strCategory = component.getXmlCategory();
                    String strFormat   = component.getFormat();

                    // On Mac OS 9 Netscape, only files with the "xml" format keep their XML
                    // category; this matches the category rule in importUpload.
                    if(macOS9Nav() && !strFormat.equals("xml"))
                        strCategory = "";

                    // Only files with a category take part in link detection. Their categories are
                    // joined with commas in component order; for example, "catA" and "catB" become
                    // "catA,catB", and both file paths are listed.
                    if ( strCategory != null && strCategory.length() > 0 )
                    {
                        if ( strCategories == null )
                        {
                            strCategories = strCategory;
                        }
                        else
                        {
                            strCategories = strCategories + "," + strCategory;
                        }

                        filePathsForLinkDetection.add(strFilePath);
                    }
                }

                // When at least one file needs link detection, the upload is delayed until
                // onAfterLinkDetect supplies link instructions; otherwise the upload starts at
                // once with empty instructions.
                if ( filePathsForLinkDetection.size() > 0 )
                {
                    // Go to link detection page.
                    m_appletLinkDetector.setRootFiles(filePathsForLinkDetection);
                    m_appletLinkDetector.setCategories(strCategories);
                    m_appletLinkDetector.setOperation("3");
                    setComponentPage("linkdetect");
                }
                else
                {
                    // Go to upload page.
                    importUpload("");
                }
            }
        }
        else if ( !bIsValid || !bCanCommitChanges )
        {
            // A failed validation or commit check ends any running auto-commit.
            if ( inAutoCommit() )
            {
               stopAutoCommit();
            }
        }
    }

    /**
     * Handler for the completion of the import upload.
     * @param control     the control that issued the event
     * @param arg         the arguments passed with the event
     */
    public void onImportUploadComplete(Control control, ArgumentList arg)
    {
        // Get the content ticket and perform startService operation.
        m_strContentTicket = (String)arg.get("contentTicket");
        // The ticket saved above is what startImport sends to the service. This container is
        // handed to the progress control as its service manager before the progress page is shown.
        m_progress.setServiceMgr(this);
        setComponentPage("serviceprogress");
    }

    public void onXMLAppListUpdated(Control control, ArgumentList args)
    {
        // Forwards the event to the current ImportContent page, which owns the XML application
        // list.
        ImportContent component = (ImportContent)getContainedComponent();
        component.onXMLAppListUpdated(control, args);
    }

    public void onAfterLinkDetect(Control control, ArgumentList args)
    {
        // The link instructions from the detector applet are passed unchanged to the upload
        // applet.
        String strLinkInstructions = args.get("linkInstructions");
        importUpload(strLinkInstructions);
    }

    public void startService(IContentXferServiceListener listener)
    {
        // Each call creates a new service and registers both the caller's listener and this
        // container, so finished can record the new object ids.
        ContentTransferService service = new ContentTransferService();
        service.addContentXferServiceListener(listener);
        service.addContentXferServiceListener(this);
        startImport(service);
    }

    /**
     * Starts an import operation.
     * @param service     the service to use
     */
    protected void startImport(ContentTransferService service)
    {
        try
        {
            // Uses the content ticket saved by onImportUploadComplete. Any exception is reported
            // as a non-fatal import error and also set as the return error.
            service.importContent(m_strContentTicket, getPageContext());
        }
        catch(Exception e)
        {
            setReturnError("MSG_ERROR_IMPORT", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_IMPORT", e);
        }
    }

    /**
     * Handler for the completion of the content transfer service.
     * @param control     the control that issued the event
     * @param args        the arguments passed with the event
     */
    public void onContentTransferServiceComplete(Control control, ArgumentList args)
    {
        // Just return to the parent container.
        setComponentReturn();
    }

    /**
     * Adds a file to the list of files to upload.
     * @param control     the control that generated the event
     * @param args        the arguments passed with the event
     */
    public void onAddToList(Control control, ArgumentList args)
    {
        String strFilenameWithPath = args.get("filenameWithPath");
        if (strFilenameWithPath != null &&
            strFilenameWithPath.length() > 0)
        {
            // Duplicate paths are ignored because the set already holds them; a new path rebuilds
            // the list box and enables Next.
            if (!m_setFiles.contains(strFilenameWithPath))
            {
                m_setFiles.add(strFilenameWithPath);
                setupFileListBox();

                Button btnNext = (Button)getControl("next", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
                btnNext.setEnabled(true);
            }
        }
    }

    /**
     * Removes a file from the list of files to upload.
     * @param control     the control that generated the event
     * @param args        the arguments passed with the event
     */
    public void onRemoveFromList(Control control, ArgumentList args)
    {
        String strFilenameWithPath = args.get("filenameWithPath");
        if (strFilenameWithPath != null &&
            strFilenameWithPath.length() > 0)
        {
            if (m_setFiles.contains(strFilenameWithPath))
            {
                m_setFiles.remove(strFilenameWithPath);
                setupFileListBox();

                // Next is disabled again only when the last file has been removed.
                if (m_setFiles.size() == 0)
                {
                    Button btnNext = (Button)getControl("next", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
                    btnNext.setEnabled(false);
                }
            }
        }
    }

    /**
     * Validates the current page and moves to the next page.
     * @return    true if ok, false otherwise.
     */
    public boolean onNextPage()
    {
        boolean bRet = false;
        String strCurPage = getComponentPage();
        // The two file selection pages are handled here; any other page is a per-file component
        // page and goes to the else branch.
        if (strCurPage.equals("fileselection") ||
            strCurPage.equals("accessibleFileselection"))
        {
            // On the applet page the selected files are merged into m_setFiles. On the accessible
            // page, m_setFiles already holds the files added one at a time.
            if (strCurPage.equals("fileselection"))
            {
                String[] strFiles = getSelectedFiles();
                // An empty selection stays on the page with a non-fatal error and returns false.
                if (strFiles == null ||
                    strFiles.length == 0)
                {
                    setReturnError("MSG_NO_FILES_SELECTED", null, null);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_FILES_SELECTED", null);
                    return bRet;
                }

                if (macOS9Nav()) {
                    strFiles = putXmlFirst(strFiles);
                    this.m_setFiles_MacNav = strFiles;
                }

                m_setFiles.addAll(Arrays.asList(strFiles));
            }

            int numFiles = m_setFiles.size();
            boolean bNeedXMLCapability = false;
            String strFolderId = getObjectIds();
            // One argument list per file, each naming the target folder, the default type and the
            // file path.
            ArgumentList containedComponentsArgs[] = new ArgumentList[numFiles];

            // Without the Mac OS 9 Netscape ordering, components follow the TreeSet's sorted path
            // order.
            if (this.m_setFiles_MacNav == null) {
               Iterator iter = m_setFiles.iterator();
               for (int i = 0; i < numFiles; i++)
               {
                   ArgumentList args = new ArgumentList();
                   args.add("component", "contentxfer_importcontent");
                   args.add("objectId", strFolderId);
                   args.add("type",  m_defaultType);
                   String strPath = (String)iter.next();
                   args.add("filenameWithPath", strPath);
                   containedComponentsArgs[i] = args;

                   // XML parseability is checked only until the first parseable file is found;
                   // later files are not checked.
                   if (!bNeedXMLCapability)
                   {
                       bNeedXMLCapability = ImportContent.isXmlParseable(strPath, getDfSession());
                   }
               }
            }
            else {
               for (int i = 0; i < m_setFiles_MacNav.length; i++)
               {
                   ArgumentList args = new ArgumentList();
                   args.add("component", "contentxfer_importcontent");
                   args.add("objectId", strFolderId);
                   args.add("type",  m_defaultType);
                   String strPath = (String)m_setFiles_MacNav[i];
                   args.add("filenameWithPath", strPath);
                   containedComponentsArgs[i] = args;

                   if (!bNeedXMLCapability)
                   {
                       bNeedXMLCapability = ImportContent.isXmlParseable(strPath, getDfSession());
                   }
               }

            }


            setContainedComponentsArgs(containedComponentsArgs);
            // The wizard restarts at the first file's component.
            setCurrentComponent(0);
            // the files are chosen: OK, disabled until now, imports them
            Button btnOk = (Button)getControl("ok", buttonClass == null ? (buttonClass = loadClass("com.seldevia.web.form.control.Button")) : buttonClass);
            btnOk.setEnabled(true);

            // Any XML-parseable file sends the wizard to the full applet check page first;
            // continueAfterFullAppletCheck later moves on to containerstart.
            if (bNeedXMLCapability)
            {
                m_xmlParsable = true;
                setComponentPage("checkfullapplet");
            }
            else
            {
                // Go to first setup page.
                setComponentPage("containerstart");
            }

            bRet = true;
        }
        else
        {
            // On a component page, an invalid object name stops auto-commit and keeps the user on
            // that page.
            ImportContent component = (ImportContent)getContainedComponent();
            bRet = validateObjectName(component);
            if(!bRet)
            {
                cancelAutoCommit();
                return bRet;
            }

            String strType = "";
            // During auto-commit, the current component's type is saved before moving on.
            if (inAutoCommit())
            {
                ArgumentList arg = getContainedComponentArgs();
                strType = (String)arg.get("type");
            }

            bRet = super.onNextPage();

            // After moving forward in auto-commit, the next component receives a copy of its
            // arguments with the saved type, so every file gets the type chosen on the first page.
            if (bRet && inAutoCommit())
            {
                ArgumentList arg = new ArgumentList(getContainedComponentArgs());
                arg.replace("type", strType);
                setContainedComponentArgs(arg);
            }
        }

        return bRet;
    }

    protected String[] getSelectedFiles()
    {
        // The files come from the file selector applet control registered under
        // FILE_SELECTOR_APPLET_CONTROL.
        FileSelector selector = (FileSelector)getControl(FILE_SELECTOR_APPLET_CONTROL);
        return selector.getFiles();
    }

    /**
     * Sets the type of the object for the currently selected component into the
     * args and forces the current component to get re-retrieved.
     * @param strType     the type of the object to select
     */
    public void setObjectType(String strType)
    {
        ArgumentList arg = getContainedComponentArgs();
        arg.replace("type", strType);
        Component comp = (Component)getContainedComponents().get(getCurrentComponent());
        // Removing the current component instance lets the following getContainedComponent call
        // retrieve it again with the replaced type argument.
        remove(comp);
        getContainedComponent();
    }

    public void onControlInitialized(Form form, Control control)
    {
        String strControlName = control.getName();

        // Initialization is not passed to the inherited handler for the "formatList" and
        // "attribute_object_name" controls; all other controls get the default handling.
        if ("formatList".equals(strControlName) ||
            "attribute_object_name".equals(strControlName))
        {
        }
        else
        {
            super.onControlInitialized(form, control);
        }
    }

    /**
     * Of the service callbacks, only finished reacts; errorOccurred, percentComplete, started and
     * stepFinished do nothing.
     */
    public void errorOccurred(ContentXferServiceEvent event)
    {
    }

    public void finished(ContentXferServiceEvent event)
    {
        IDfImportOperation operation = (IDfImportOperation)event.getOperation();
        if (operation != null) {
            IDfImportNode node = null;
            String strNewId = null;
            IDfId id = null;
            try
            {
                IDfList nodes = operation.getNodes();
                // One entry per import node, in node order. A node whose new object id is null
                // leaves a null entry, so indexes stay aligned with the nodes.
                m_strNewObjectIds = new String[nodes.getCount()];
                for (int n = 0; n < nodes.getCount(); n++)
                {
                    node = (IDfImportNode)nodes.get(n);
                    id = node.getNewObjectId();

                    if (!id.isNull())
                    {
                        strNewId = id.toString();
                        m_strNewObjectIds[n] = strNewId;
                    }
                    else
                    {
                        m_strNewObjectIds[n] = null;
                    }
                }

                // The ids array is returned together with "success" set to "true". A DfException
                // while reading the nodes instead sets a non-fatal import error, and "success"
                // stays "false".
                setReturnValue("newObjectIds", m_strNewObjectIds);
                setReturnValue("success", "true");
                MessageService.addMessage(this, "MSG_IMPORT_SUCCESS");
            }
            catch(DfException e)
            {
                setReturnError("MSG_ERROR_IMPORT", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_IMPORT", e);
            }
        }
    }

    public void percentComplete(ContentXferServiceEvent event)
    {
    }

    public void started(ContentXferServiceEvent event)
    {
    }

    public void stepFinished(ContentXferServiceEvent event)
    {
    }

    /**
     * Returns a copy of the ids, so callers cannot change the stored array; the result is null
     * until finished has run.
     */
    public String [] getNewObjectIds()
    {
        String [] newObjectIds = null;

        if ( m_strNewObjectIds != null )
        {
            newObjectIds = (String [])m_strNewObjectIds.clone();
        }

        return newObjectIds;
    }

    protected void continueAfterAppletCheck()
    {
        // Both applets get the service URL and locale before any file is chosen. The accessible
        // page is used instead of the applet file selector when all accessibility options are on.
        m_appletImport.setServiceUrl( getContentReceiverUrl() );
        m_appletImport.setLocale(LocaleService.getLocale().toString());
        m_appletLinkDetector.setLocale(LocaleService.getLocale().toString());
        m_appletLinkDetector.setXmlAppServletURL(getXmlAppServletUrl());

        String strParseableFileExt = DfXMLUtils.getParseableFileExt();
        m_appletLinkDetector.setParseableFileExt(strParseableFileExt);

        if ( AccessibilityService.isAllAccessibilitiesEnabled() )
        {
            setComponentPage("accessibleFileselection");
        }
        else
        {
            setComponentPage("fileselection");
        }
    }

    protected void continueAfterFullAppletCheck()
    {
        setComponentPage("containerstart");
    }

    protected void setCurrentComponent(int iComponent)
    {
        // Moving forward copies the type chosen on the current page into the next component's
        // arguments. Moving back or staying on the same index keeps the target's own type.
        if ( iComponent > getCurrentComponent() )
        {
            ImportContent component = (ImportContent)getContainedComponent();
            String strType = "dm_document";

            // Get document type from the current page.
            strType = component.getType();

            // The type must be read from the old component before the switch, because
            // getContainedComponent returns the new one afterwards.
            super.setCurrentComponent(iComponent);

            ArgumentList args = getContainedComponentArgs();
            args.replace("type", strType);
        }
        else
        {
            super.setCurrentComponent(iComponent);
        }
    }

    /**
     * Builds parallel lists joined by "|", one entry per component in component order. The target
     * folder id is taken from the first component. For example, components for a.doc and b.xml
     * give files "a.doc|b.xml", and matching positions in the type, format, name, category and
     * property lists.
     */
    private void importUpload(String strLinkInstructions)
    {
        String strFolderId = null;
        StringBuffer bufFiles = new StringBuffer(64);
        StringBuffer bufType = new StringBuffer(64);
        StringBuffer bufFormat = new StringBuffer(64);
        StringBuffer bufName = new StringBuffer(64);
        StringBuffer bufCategory = new StringBuffer(64);
        StringBuffer bufPropertySettings = new StringBuffer(64);

        ArrayList components = getContainedComponents();
        for ( int i = 0; i < components.size(); i++ )
        {
            ImportContent component = (ImportContent)components.get(i);
            if ( strFolderId == null )
            {
                strFolderId = component.getFolderId();
                bufFiles.append(component.getFilePath());
                bufName.append(component.getObjectName());
                bufType.append(component.getType());
                bufFormat.append(component.getFormat());
                // On Mac OS 9 Netscape a non-XML format contributes an empty category, so
                // positions stay aligned, for example "|catB".
                if(macOS9Nav()) {
                    String theformat = component.getFormat();
                    if(!theformat.equals("xml"))
                         bufCategory.append("");
                     else
                         bufCategory.append(component.getXmlCategory());
                 }
                 else
                      bufCategory.append(component.getXmlCategory());

                bufPropertySettings.append(component.getPropertySettings());
            }
            else
            {
                bufFiles.append("|").append(component.getFilePath());
                bufName.append("|").append(component.getObjectName());
                bufType.append("|").append(component.getType());
                bufFormat.append("|").append(component.getFormat());
                if(macOS9Nav()) {
                    String theformat = component.getFormat();
                    if(!theformat.equals("xml"))
                         bufCategory.append("|").append("");
                     else
                         bufCategory.append("|").append(component.getXmlCategory());
                 }
                 else
                      bufCategory.append("|").append(component.getXmlCategory());

                bufPropertySettings.append("|").append(component.getPropertySettings());
            }
        }

        m_appletImport.setLinkInstructions(strLinkInstructions);
        m_appletImport.setFile(bufFiles.toString());
        m_appletImport.setType(bufType.toString());
        m_appletImport.setFormat(bufFormat.toString());
        // Double quotes in names and property settings are sent as &#x22;.
        m_appletImport.setFilename(StringUtil.replace(bufName.toString(), QUOTES, REPLACE_QUOTES_WITH));
        m_appletImport.setCategory(bufCategory.toString());
        m_appletImport.setPropertySettings(StringUtil.replace(bufPropertySettings.toString(), QUOTES, REPLACE_QUOTES_WITH));
        m_appletImport.setFolderId(strFolderId);
        setComponentPage("importupload");
    }

    /**  Validates the object name of the given component.
     */
    private boolean validateObjectName(ImportContent component)
    {
        boolean isValid = true;
        try
        {
            // The object name is wrapped as a single-value "object_name" property list and run
            // through the component's DocbaseObject validator.
            DocbaseObject docbaseObj = (DocbaseObject)component.getControl("obj", docbaseObjectClass == null ? (docbaseObjectClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseObject")) : docbaseObjectClass);
            IDfProperties props = new DfProperties();
            IDfList values = new DfList(2);            
            values.appendString(component.getObjectName());
            props.putList(OBJECT_NAME,values);
            docbaseObj.getDfValidator().validateAll(props, false);
        }
        catch (DfException e)
         {
            isValid = false;
            Object[] params = new Object[1];
            params[0] = DocbaseUtils.getValidationExceptionMsg(e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR", params, null);
         }
        
         return isValid;
    }

    private void cancelAutoCommit()
    {
       if(inAutoCommit())
       {            
            stopAutoCommit();            
       }
    }

    private void setupFileListBox()
    {
        // All options are rebuilt from m_setFiles in its sorted order, so the box always mirrors
        // the set.
        m_listboxFiles.setMutable(true);
        m_listboxFiles.clearOptions();

        Iterator iter = m_setFiles.iterator();
        while (iter.hasNext())
        {
            String strPath = (String)iter.next();
            Option option = new Option();
            option.setValue(strPath);
            // Example: a 100-character path keeps its first 3 characters, adds "...", then keeps
            // the last 58 characters, starting at index 100 + 3 + 3 - 64 = 42, so the label is 64
            // characters. The full path stays in the option value.
            if(strPath.length() > FILEPATH_MAXLENGTH)
            {
                StringBuffer path = new StringBuffer(FILEPATH_MAXLENGTH + 3);
                String strPrefixPath = strPath.substring(0, FILEPATH_PREFIX_LENGTH);
                String strSuffixPath = strPath.substring(strPath.length() + FILEPATH_PREFIX_LENGTH + 3 - FILEPATH_MAXLENGTH);
                path.append(strPrefixPath).append("...").append(strSuffixPath);
                strPath = path.toString();                
            }
            option.setLabel(strPath);
            m_listboxFiles.addOption(option);
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, an unchecked error, so callers need no
     * try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
