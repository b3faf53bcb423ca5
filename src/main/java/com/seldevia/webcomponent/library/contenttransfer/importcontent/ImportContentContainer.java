package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.impl.ImportService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.MessageArchiveUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Import container. The first page ("fileselection") gathers the files to import; then one
 * contained import component is shown per file ("containerstart"), and OK imports them all into
 * the destination folder. Subclasses tell how the files are received from the request.
 */
public class ImportContentContainer extends ContentTransferServiceContainer
{
    /** page where the files to import are chosen */
    protected static final String PAGE_FILE_SELECTION = "fileselection";
    /** page showing the contained import components */
    protected static final String PAGE_CONTAINER_START = "containerstart";

    /** the files to import, in the order chosen */
    private Set m_filesToImport = null;
    /** id of the destination folder */
    private String m_folderId = null;
    /** whether the chosen files are scanned for OLE links */
    private boolean m_oleScanEnable = false;

    /**
     * One file (or folder) to import, with what is known of it before its import page is shown.
     */
    public static class ImportFile implements Serializable
    {
        private final String m_filePath;
        private final String m_objectName;
        private final String m_localFilePath;
        private final String m_parentPath;
        private final boolean m_directory;
        private final ArgumentList m_defaultAttributes;
        private final String m_format;

        /**
         * A file chosen on the client whose content is already on the server.
         *
         * @param filePath path of the file on the client
         * @param localFilePath path of the uploaded copy on the server
         */
        public ImportFile(String filePath, String localFilePath)
        {
            // Name, parent path, format and default attributes stay unknown; the entry is a file,
            // not a folder.
            this(filePath, null, localFilePath, null, false, null, null);
        }

        /**
         * @param filePath path of the file on the client (null when it has none)
         * @param objectName name of the new object (null: from the file name)
         * @param localFilePath path of the content on the server (null: transferred from the client)
         * @param parentPath client path of the folder being imported that holds it, or null
         * @param directory whether it is a folder
         * @param defaultAttributes attribute values to prefill, or null
         * @param format repository format of the content, or null
         */
        public ImportFile(String filePath, String objectName, String localFilePath, String parentPath,
            boolean directory, ArgumentList defaultAttributes, String format)
        {
            m_filePath = filePath;
            m_objectName = objectName;
            m_localFilePath = localFilePath;
            m_parentPath = parentPath;
            m_directory = directory;
            m_defaultAttributes = defaultAttributes;
            m_format = format;
        }








        /**
         * Arguments of the import component for this file.
         */
        protected ArgumentList toComponentArgs(String componentId, String folderId, boolean oleScanEnable)
        {
            // "objectId" carries the destination folder, not the file; a null value is left out so
            // the component sees it as absent, while isDirectory and oleScanEnable are always sent
            // as "true" or "false".
            ArgumentList args = new ArgumentList();
            args.add("component", componentId);
            args.add("objectId", folderId);
            addIfSet(args, "filenameWithPath", m_filePath);
            addIfSet(args, "objectName", m_objectName);
            addIfSet(args, "localFilePath", m_localFilePath);
            addIfSet(args, "parentPath", m_parentPath);
            addIfSet(args, "format", m_format);
            args.add("isDirectory", String.valueOf(m_directory));
            args.add("oleScanEnable", String.valueOf(oleScanEnable));
            if (m_defaultAttributes != null)
            {
                // All default attributes travel encoded in one argument.
                args.add("defaultAttributesValues", ArgumentList.encode(m_defaultAttributes));
            }
            return args;
        }

        private static void addIfSet(ArgumentList args, String name, String value)
        {
            if (value != null)
            {
                args.add(name, value);
            }
        }

        /**
         * Two entries are equal when client path and server path match, whatever their name,
         * parent or format; the file set therefore keeps the first of such duplicates.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof ImportFile))
                return false;
            ImportFile other = (ImportFile)o;
            return same(m_filePath, other.m_filePath) && same(m_localFilePath, other.m_localFilePath);
        }

        public int hashCode()
        {
            // Consistent with equals: null parts count as 0, so an entry with both paths null
            // hashes to 0 * 31 + 0 = 0.
            return (m_filePath == null ? 0 : m_filePath.hashCode()) * 31
                + (m_localFilePath == null ? 0 : m_localFilePath.hashCode());
        }

        private static boolean same(String s1, String s2)
        {
            // Two nulls are equal.
            return (s1 == null) ? s2 == null : s1.equals(s2);
        }
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_folderId = args.get("objectId");
        // Without an objectId argument, the destination is the objectId of the first contained
        // component; it stays null or empty when neither is set.
        if (m_folderId == null || m_folderId.length() == 0)
        {
            ArgumentList[] containedArgs = getContainedComponentsArgs();
            if (containedArgs != null && containedArgs.length > 0)
            {
                m_folderId = containedArgs[0].get("objectId");
            }
        }
    }

    /**
     * On the file selection page, takes the chosen files; on the other pages, moves to the next
     * file.
     */
    public boolean onNextPage()
    {
        // Only the file selection page is handled here; every other page keeps the base behaviour.
        if (PAGE_FILE_SELECTION.equals(getComponentPage()))
        {
            return processOnNextPageFromFileSelection();
        }
        return super.onNextPage();
    }

    /**
     * Takes the files received with the file selection page and shows their import pages.
     */
    protected boolean processOnNextPageFromFileSelection()
    {
        Collection files = getUploadedFilesFromRequest();
        // Null and empty both count as no files: the error is set as return error and shown as
        // non-fatal, and false keeps the file selection page.
        if (files == null || files.isEmpty())
        {
            setReturnError("MSG_NO_FILES_SELECTED", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_FILES_SELECTED", null);
            return false;
        }
        // The LinkedHashSet keeps the chosen order and drops entries equal by client and server
        // path.
        setFilesToImport(new LinkedHashSet(files));
        // Read before the components are built, because each component's arguments carry the flag.
        m_oleScanEnable = getOLEScanEnableFromRequest();
        initContainedComponents();
        // The page changes only after the contained components exist.
        setComponentPage(PAGE_CONTAINER_START);
        return true;
    }

    /**
     * The files sent with the file selection page; none here, subclasses read them from their
     * controls.
     */
    protected Collection getUploadedFilesFromRequest()
    {
        // With this default every file selection ends with the no-files error.
        return java.util.Collections.EMPTY_LIST;
    }

    /**
     * Whether OLE link scanning was asked for on the file selection page.
     */
    protected boolean getOLEScanEnableFromRequest()
    {
        return false;
    }

    /**
     * Replaces the contained component arguments by one import component per file to import,
     * then initializes them.
     */
    protected void initContainedComponents()
    {
        // Without files to import, the existing contained arguments are initialized as they are.
        if (m_filesToImport != null && !m_filesToImport.isEmpty())
        {
            String componentId = "import";
            ArgumentList[] currentArgs = getContainedComponentsArgs();
            // The component id of the first contained component applies to every file; "import"
            // when none is set.
            if (currentArgs != null && currentArgs.length > 0 && currentArgs[0].get("component") != null)
            {
                componentId = currentArgs[0].get("component");
            }
            ArgumentList[] fileArgs = new ArgumentList[m_filesToImport.size()];
            int i = 0;
            for (Iterator it = m_filesToImport.iterator(); it.hasNext(); i++)
            {
                ImportFile file = (ImportFile)it.next();
                // a mail message file of the default import becomes a message archive
                boolean message = "import".equals(componentId) && MessageArchiveUtil.isSupportedMessageFile(file.m_filePath);
                // i moves with the iterator, so the arguments follow the order of the file set.
                fileArgs[i] = file.toComponentArgs(message ? "emfimportcontent" : componentId, getFolderId(), m_oleScanEnable);
                // Only message archives get the base type argument.
                if (message)
                    fileArgs[i].add("baseDocbaseType", MessageArchiveUtil.getBaseObjectType());
            }
            // Replaces all previous contained arguments, one entry per file.
            setContainedComponentsArgs(fileArgs);
        }
        super.initContainedComponents();
    }

    public void onOk(Control control, ArgumentList args)
    {
        validate();
        if (getIsValid() && canCommitChanges() && onCommitChanges())
        {
            try
            {
                invokeService();
            }
            catch (ContentTransferException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * Gives the import service its destination folder.
     */
    protected void invokeService(ContentTransferService service) throws ContentTransferException
    {
        // The destination folder is set before the base invocation runs the service; other
        // services are passed on unchanged.
        if (service instanceof ImportService)
        {
            ((ImportService)service).setDestinationFolderId(getFolderId());
        }
        super.invokeService(service);
    }

    /**
     * Returns the ids of the imported objects (a list) and whether the user continues editing the first.
     */
    protected void handleOnReturnFromProgressSuccess(Form progressForm, Map args, JobAdapter finishedJob)
    {
        try
        {
            if (finishedJob.getService() instanceof ImportService)
            {
                // A list copy of the new ids, unlike the array returned by checkout.
                setReturnValue(NEW_OBJECT_IDS, new ArrayList(((ImportService)finishedJob.getService()).getNewObjectIds()));
                // Only the first contained component's choice counts; without components, or when
                // it is not an ImportContent, IsContinueEdit is false.
                Object first = getContainedComponents().isEmpty() ? null : getContainedComponents().get(0);
                setReturnValue("IsContinueEdit", Boolean.valueOf(first instanceof ImportContent && ((ImportContent)first).isContinueEdit()));
            }
        }
        catch (ContentTransferException e)
        {
            throw new WrapperRuntimeException(e);
        }
        MessageService.addMessage(this, "MSG_OPERATION_SUCCESSFUL");
        super.handleOnReturnFromProgressSuccess(progressForm, args, finishedJob);
    }

    /**
     * The set itself, not a copy; null until files were chosen.
     */
    protected Collection getFilesToImport()
    {
        return m_filesToImport;
    }

    protected void setFilesToImport(Set files)
    {
        m_filesToImport = files;
    }

    protected String getFolderId()
    {
        return m_folderId;
    }
}
