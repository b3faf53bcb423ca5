/*
 * Imports an email message after the standard import has run. postProcess builds a second import
 * package that holds the message as a server-side file, plus an item for each attachment set
 * through setAttachmentInfos. It passes the message file's URL to the message service with an
 * import config built from the destination folder, the object type, the default ACL, the archive
 * mode and the server version. The new archive object then goes through lifecycle handling.
 * Duplicate-message errors are either skipped with a user message or turned into a
 * ContentTransferException with readable text; other failures are wrapped.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfOperationInternal;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfImportPackage;
import com.seldevia.operations.contentpackage.IDfImportPackageItem;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.contentxfer.impl.ImportService;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.MessageArchiveUtil;
import com.seldevia.webcomponent.library.contenttransfer.ProcessorHelper;
import com.seldevia.webcomponent.library.contenttransfer.importcontent.ImportProcessor;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EMFImportProcessor extends ImportProcessor
{

    /**
     * Holds EMFAttachmentInfo entries given through setAttachmentInfos; while null or empty, the
     * message is imported without attachment items.
     */
    private Collection attachmentInfos;
    private static final String MESSAGE_ASPECT_NAME = "dco_message_aspect";
    private static final String MESSAGE_PAKCAGE_ITEM_PROP_NAME = "dco_message_package";
    private static final String MESSAGE_PAKCAGE_PROP_NAME = "dco_import_package";
    /**
     * Created on first use by getString and then reused; the skip-duplicate path also passes it to
     * addDetailedMessage, and that path only runs after getString has set it.
     */
    private NlsResourceClass nlsResourceClass;

    public EMFImportProcessor()
    {
        attachmentInfos = null;
    }

    public void preProcess(IDfContentPackage idcp) throws ContentTransferException{}
    /**
     * The work runs after the standard import because the destination folder can come from the new
     * object that import created for the parent item.
     */
    public void postProcess(IDfContentPackage idcp) throws ContentTransferException
    {
		importMessage(idcp);
    }

    /**
     * Builds a separate import package with the message as a server-side file (useServerFile true) plus any
     * attachments, then imports through the message service instead of the standard import.
     */
    private void importMessage(IDfContentPackage idcp) throws ContentTransferException
    {
        try
        {
            // Read from the original package before the new package is built, since the folder
            // lookup uses that package's parent item and the running operation.
            String folderPath = getDestinationFolderPath(idcp);
            IMessageService imessageservice = getMessageService();
            IDfImportPackage idfimportpackage = createImportPackage();
            // The returned item's server file gives both the URL passed to the service and the
            // attachment directory in the config.
            IDfImportPackageItem idfimportpackageitem = addMessage(idfimportpackage, true);
            // Attachment items are added to the same new package as the message item, as server
            // files.
            addAttachments(idfimportpackage, true);
            IMessageImportConfig imessageimportconfig = (IMessageImportConfig)createImportConfig(imessageservice, idfimportpackageitem, idcp, folderPath);
            // The message is found by its server-side path because addMessage was called with
            // useServerFile true.
            File file = new File(idfimportpackageitem.getFile().getServerFile().getFullPath());
            // The id of the object returned by importMessageURL is the new archive object;
            // lifecycle handling below applies the same new-object attributes the form collected.
            String archiveObjectId = imessageservice.importMessageURL(file.toURL(), imessageimportconfig).getObjectId().toString();
            ProcessorHelper.doHandleLifecycle(getContext().getDfSession(), getNewObjectAttributes(), archiveObjectId);
            if(Trace.EMFIMPORT)
                Trace.println("Created a message archive object : " + archiveObjectId);
        }
        catch (MessageArchiveException messageArchiveException)
        {
            // A duplicate message is either skipped (if configured) or reported with a readable message
            String errorText = "";
            String causeText = "";
            boolean isDuplicate = false;
            if (messageArchiveException.getMessage() != null)
                errorText = messageArchiveException.getMessage();
            if (messageArchiveException.getCause() != null)
                causeText = messageArchiveException.getCause().toString();
            // Duplicates are recognised by bracketed codes in the exception message or in its
            // cause's text; EX_MESSAGE_EXISTS is tested first and maps to
            // MSG_DUPLICATE_ARCHIVE_MSG, while EX_FOLDER_MESSAGE_EXISTS maps to MSG_DUPLICATE_MSG.
            if (errorText.indexOf("[EX_MESSAGE_EXISTS]") > 0 || causeText.indexOf("[EX_MESSAGE_EXISTS]") > 0)
            {
                errorText = getString("MSG_DUPLICATE_ARCHIVE_MSG");
                isDuplicate = true;
            }
            else
            if (errorText.indexOf("[EX_FOLDER_MESSAGE_EXISTS]") > 0 || causeText.indexOf("[EX_FOLDER_MESSAGE_EXISTS]") > 0)
            {
                errorText = getString("MSG_DUPLICATE_MSG");
                isDuplicate = true;
            }
            // "%1" in the resource text is replaced by the new object name; for a non-duplicate
            // error duplicateMessage is built but not used.
            String duplicateMessage = errorText.replace("%1", getNewObjectName());
            // When skipping duplicates is configured, a duplicate does not fail the import: it is
            // logged, the user gets a detailed message naming the object, and the method returns
            // normally.
            if(isDuplicate && MessageArchiveUtil.isSkipDuplicateMessage())
            {
                Trace.error("Cannot import duplicate message", messageArchiveException);
                MessageService.addDetailedMessage(nlsResourceClass, "MSG_IMPORT_DUPLICATE_SKIPPED", (com.seldevia.web.form.Form)null, new Object[] {
                    getNewObjectName()
                }, messageArchiveException.getMessage(), true);
            }
            else
            {
                // Without skipping, a duplicate fails with the localized text, e.g. a resource
                // text containing %1 carries the new object name.
                if(isDuplicate)
                {
                    Trace.error("Cannot import duplicate message", messageArchiveException);
                    throw new ContentTransferException(duplicateMessage);
                }
                // Other archive errors are wrapped whole, so the original exception and its
                // message are kept.
                throw new ContentTransferException(messageArchiveException);
            }
        }
        catch (DfException dfException)
        {
            Trace.fatal("An error occurred during post processing of import mail message", dfException);
            throw new ContentTransferException(dfException);
        }
        catch (MalformedURLException malformedURLException)
        {
            Trace.fatal("An error occurred during post processing of import mail message", malformedURLException);
            throw new ContentTransferException(malformedURLException);
        }
    }

    /**
     * Returns a new, empty import package from a fresh client factory, separate from the package
     * the standard import used.
     */
    private IDfImportPackage createImportPackage()
    {
        IDfClientX idfclientx = new DfClientX();
        IDfContentPackageFactory idfcontentpackagefactory = idfclientx.getContentPackageFactory();
        return idfcontentpackagefactory.newImportPackage();
    }

    /**
     * Creates the message service as a module for the current docbase, bound to the session
     * manager of the HTTP session; a creation failure is logged and rethrown unchanged.
     */
    private IMessageService getMessageService()
        throws DfException
    {
        IMessageService imessageservice = null;
        try
        {
            String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
            IDfClient idfclient = DfClient.getLocalClient();
            IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
            imessageservice = (IMessageService)idfclient.newModule(docbaseName, IMessageService.class.getName(), idfsessionmanager);
        }
        catch(DfException dfexception)
        {
            Trace.error("Error while creating the IMessageService module ", dfexception);
            throw dfexception;
        }
        return imessageservice;
    }

    /**
     * Looks up the key in the import form's NLS bundle for the current locale; the key itself is
     * the starting value of the result.
     */
    private String getString(String key)
    {
        String text = key;
        if(nlsResourceClass == null)
            nlsResourceClass = new NlsResourceBundle("com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive.EMFImportContentNlsProp");
        if(nlsResourceClass != null)
            text = nlsResourceClass.getString(key, LocaleService.getLocale());
        return text;
    }

    /**
     * Prefers the folder the standard import created for the package's parent item, using its id
     * only when that new object is a folder. Otherwise it falls back to the import service's
     * destination folder id. The id is then turned into its primary folder path. It throws
     * ContentTransferException when neither id nor path can be found.
     */
    private String getDestinationFolderPath(IDfContentPackage idfcontentpackage)
        throws ContentTransferException
    {
        IDfImportPackage idfimportpackage = (IDfImportPackage)idfcontentpackage;
        IDfImportPackageItem idfimportpackageitem = findParentItem(idfimportpackage);
        IServiceOperation iserviceoperation = getOperation();
        String folderId = null;
        // The node lookup needs both a parent item and a running operation; when either is missing
        // the code goes straight to the import service fallback.
        if(idfimportpackageitem != null && iserviceoperation != null)
            try
            {
                IDfOperationInternal idfoperationinternal = (IDfOperationInternal)iserviceoperation.getDfOperation();
                IDfImportNode idfimportnode = (IDfImportNode)idfoperationinternal.getNode(idfimportpackageitem);
                if(idfimportnode != null)
                {
                    IDfSysObject idfsysobject = idfimportnode.getNewObject();
                    if(idfsysobject != null && (idfsysobject instanceof IDfFolder))
                        folderId = idfsysobject.getObjectId().toString();
                }
            }
            catch(DfException dfexception)
            {
                throw new ContentTransferException(dfexception);
            }
        if(folderId == null)
        {
            ImportService importservice = (ImportService)getContext().getService();
            folderId = importservice.getDestinationFolderId();
        }
        if(folderId == null)
            throw new ContentTransferException("Unable to get import destination folder Id");
        // The message service config takes a folder path, so the id is resolved to its primary
        // path here.
        String folderPath = FolderUtil.getPrimaryFolderPath(folderId, true);
        if(folderPath == null)
            throw new ContentTransferException("Unable to get import destination folder path");
        if(Trace.EMFIMPORT)
            Trace.println("For emcmf file setting the destination folder path to : " + folderPath);
        return folderPath;
    }

    /**
     * Builds a new config from the service's factory and fills it from the form and the
     * environment; archive mode comes from MessageArchiveUtil and is also used to pick the aspect
     * handling below.
     */
    private IMessageImportConfig createImportConfig(IMessageService imessageservice, IDfImportPackageItem idfimportpackageitem, IDfContentPackage idfcontentpackage, String folderPath)
        throws ContentTransferException, DfException
    {
        IMessageImportConfig imessageimportconfig = imessageservice.getMessagingFactory().createMessageImportConfig();
        boolean storeAsArchive = MessageArchiveUtil.isStoreAsArchive();
        // When the docbase version does not reach 6.5, the message aspect is attached only when
        // messages are not stored as archives; from 6.5 on, materialize is set and no aspect list
        // is given.
        if(!ServerUtil.compareDocbaseVersion(6, 5))
        {
            if(Trace.EMFIMPORT)
                Trace.println("Setting pre 65 docbase properties on IMessageImportConfig");
            if(!storeAsArchive)
            {
                IDfList idflist = new DfList();
                idflist.appendString(MESSAGE_ASPECT_NAME);
                imessageimportconfig.setAspectNames(idflist);
            }
        } else
        {
            if(Trace.EMFIMPORT)
                Trace.println("Setting 65 docbase properties on IMessageImportConfig");
            imessageimportconfig.setMaterialize(true);
        }
        File file = new File(idfimportpackageitem.getFile().getServerFile().getFullPath());
        imessageimportconfig.setObjectType(getNewObjectType());
        // Attachments are expected beside the message file, e.g. a message at /tmp/upload/mail.emf
        // gives /tmp/upload as the attachment directory.
        imessageimportconfig.setAttachmentDirectory(file.getParent());
        IDfACL idfacl = getDefaultACL();
        if(idfacl != null)
        {
            String aclName = idfacl.getObjectName();
            String aclDomain = idfacl.getDomain();
            // The ACL domain is applied only together with a non-null ACL name; with no default
            // ACL, both stay unset in the config.
            if(aclName != null)
            {
                if(Trace.EMFIMPORT)
                    Trace.println("Setting ACL Name to : " + aclName);
                imessageimportconfig.setAclName(aclName);
                if(aclDomain != null)
                {
                    if(Trace.EMFIMPORT)
                        Trace.println("Setting ACL Domain Name to : " + aclDomain);
                    imessageimportconfig.setAclDomain(aclDomain);
                }
            }
        }
        if(Trace.EMFIMPORT)
        {
            Trace.println("Setting Destination folder path to : " + folderPath);
            Trace.println("Setting archive mode to : " + storeAsArchive);
        }
        imessageimportconfig.setFolderPath(folderPath);
        imessageimportconfig.setArchiveMode(storeAsArchive);
        IDfProperties idfproperties = imessageimportconfig.getProperties();
        // The new package's message item and the original content package are handed to the
        // service through the config properties under these two names.
        idfproperties.put(MESSAGE_PAKCAGE_ITEM_PROP_NAME, idfimportpackageitem);
        idfproperties.put(MESSAGE_PAKCAGE_PROP_NAME, idfcontentpackage);
        return imessageimportconfig;
    }

    /**
     * The ACL id comes from the new-object attributes under "default-acl-arg-name"; a null map or
     * a missing key returns null. Both lookup failures are logged and rethrown.
     */
    private IDfACL getDefaultACL()
        throws ContentTransferException, DfException
    {
        String aclId = null;
        IDfACL idfacl = null;
        Map map = getNewObjectAttributes();
        if(map != null && map.containsKey("default-acl-arg-name"))
            aclId = (String)map.get("default-acl-arg-name");
        if(aclId != null)
            try
            {
                idfacl = (IDfACL)getContext().getDfSession().getObject(new DfId(aclId));
            }
            catch(ContentTransferException contenttransferexception)
            {
                Trace.error("Unable to get the Session object", contenttransferexception);
                throw contenttransferexception;
            }
            catch(DfException dfexception)
            {
                Trace.error("Unable to get the ACL object for ACL Name : " + aclId, dfexception);
                throw dfexception;
            }
        return idfacl;
    }

    /**
     * Returns null when there are no attachment infos; otherwise it returns a map from each
     * attachment file name to its package item, in which a repeated file name keeps the later
     * item.
     */
    private Map addAttachments(IDfImportPackage idfimportpackage, boolean useServerFile)
        throws ContentTransferException, DfException
    {
        Map map = null;
        if(attachmentInfos != null && attachmentInfos.size() > 0)
        {
            Iterator iterator = attachmentInfos.iterator();
            map = new Hashtable();
            while(iterator.hasNext())
            {
                EMFAttachmentInfo emfattachmentinfo = (EMFAttachmentInfo)iterator.next();
                IDfImportPackageItem idfimportpackageitem = addAttachment(emfattachmentinfo, idfimportpackage, useServerFile);
                map.put(emfattachmentinfo.getFileName(), idfimportpackageitem);
            }

        }
        return map;
    }

    /**
     * Adds each attachment as a top-level item that is not a directory. Its object name, format
     * and type come from the attachment info, and any extra attributes are applied using that
     * type's definition from the session.
     */
    private IDfImportPackageItem addAttachment(EMFAttachmentInfo emfattachmentinfo, IDfImportPackage idfimportpackage, boolean useServerFile)
        throws ContentTransferException, DfException
    {
        IDfClientX idfclientx = DfcUtils.getClientX();
        IDfClientServerFile idfclientserverfile = idfclientx.getContentPackageFactory().newClientServerFile();
        IDfContentPackageFactory idfcontentpackagefactory = DfcUtils.getClientX().getContentPackageFactory();
        // useServerFile true uses the path as a server file, false as a client file.
        if(!useServerFile)
            idfclientserverfile.setClientFile(idfcontentpackagefactory.newClientFile(emfattachmentinfo.getFilePath()));
        else
            idfclientserverfile.setServerFile(idfcontentpackagefactory.newServerFile(emfattachmentinfo.getFilePath()));
        idfclientserverfile.setIsDirectory(false);
        IDfImportPackageItem idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
        idfimportpackageitem.setObjectName(emfattachmentinfo.getObjectName());
        idfimportpackageitem.setFormat(emfattachmentinfo.getFormatName());
        idfimportpackageitem.setObjectType(emfattachmentinfo.getObjectType());
        IDfType idftype = getContext().getDfSession().getType(emfattachmentinfo.getObjectType());
        Map map = emfattachmentinfo.getAttributes();
        if(map != null)
            setItemAttributes(idfimportpackageitem, idftype, map);
        return idfimportpackageitem;
    }

    /**
     * Builds the message item and returns it, or returns null when the chosen path is null or
     * empty, in which case nothing is added. The item is nested under the parent item when a
     * client parent path is set and that item is found; otherwise it is added at top level. Format
     * and type are set only when non-empty, and OLE link processing follows the form's setting.
     */
    private IDfImportPackageItem addMessage(IDfImportPackage idfimportpackage, boolean useServerFile)
        throws ContentTransferException
    {
        IDfImportPackageItem idfimportpackageitem = null;
        try
        {
            IDfClientX idfclientx = DfcUtils.getClientX();
            IDfClientServerFile idfclientserverfile = idfclientx.getContentPackageFactory().newClientServerFile();
            IDfContentPackageFactory idfcontentpackagefactory = DfcUtils.getClientX().getContentPackageFactory();
            String filePath = getClientFilePath();
            // With useServerFile true the server path is always used, even when a client path exists.
            if(!useServerFile && filePath != null && filePath.length() > 0)
                idfclientserverfile.setClientFile(idfcontentpackagefactory.newClientFile(filePath));
            else
            {
                filePath = getServerFilePath();
                idfclientserverfile.setServerFile(idfcontentpackagefactory.newServerFile(filePath));
            }
            // A null or empty path adds no item, and the null item reaches the caller.
            if(filePath != null && filePath.length() > 0)
            {
                idfclientserverfile.setIsDirectory(isDirectory());
                if(getClientParentPath() == null || getClientParentPath().length() == 0)
                    idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
                else
                {
                    IDfImportPackageItem parentItem = findParentItem(idfimportpackage);
                    if(parentItem != null)
                        idfimportpackageitem = idfimportpackage.add(parentItem, idfclientserverfile);
                    else
                        idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
                }
                idfimportpackageitem.setObjectName(getNewObjectName());
                String format = getNewObjectFormat();
                if(format != null && format.length() > 0)
                    idfimportpackageitem.setFormat(format);
                String objectType = getNewObjectType();
                if(objectType != null && objectType.length() > 0)
                    idfimportpackageitem.setObjectType(objectType);
                Map map = getNewObjectAttributes();
                if(map != null && !map.isEmpty())
                {
                    // objectType may be null or empty here when no object type was chosen.
                    IDfType idftype = getContext().getDfSession().getType(objectType);
                    setItemAttributes(idfimportpackageitem, idftype, map);
                }
                idfimportpackageitem.setProcessOLELinks(isOLEScanEnabled());
            }
        }
        catch(DfException dfexception)
        {
            throw new ContentTransferException(dfexception);
        }
        return idfimportpackageitem;
    }

    /**
     * Must be called before postProcess for attachments to be imported; the collection is stored
     * as given.
     */
    public void setAttachmentInfos(Collection collection)
    {
        attachmentInfos = collection;
    }

}
