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

/**
 * Post-processes a normal import by handing the imported message file to the message service,
 * which creates the archive object in the destination folder.
 */
public class EMFImportProcessor extends ImportProcessor
{

    /**
     * Stays null until setAttachmentInfos is called; null or empty means no attachment items are
     * added.
     */
    private Collection attachmentInfos;
    private static final String MESSAGE_ASPECT_NAME = "dco_message_aspect";
    private static final String MESSAGE_PAKCAGE_ITEM_PROP_NAME = "dco_message_package";
    private static final String MESSAGE_PAKCAGE_PROP_NAME = "dco_import_package";
    private NlsResourceClass nlsResourceClass;

    public EMFImportProcessor()
    {
        attachmentInfos = null;
    }

    public void preProcess(IDfContentPackage idcp) throws ContentTransferException{}
    public void postProcess(IDfContentPackage idcp) throws ContentTransferException
    {
		importMessage(idcp);
    }

    /**
     * Builds a separate import package with the message as a server-side file (flag true) plus any
     * attachments, then imports through the message service instead of the standard import.
     */
    private void importMessage(IDfContentPackage idcp) throws ContentTransferException
    {
        try
        {
            String s = getDestinationFolderPath(idcp);
            IMessageService imessageservice = getMessageService();
            IDfImportPackage idfimportpackage = createImportPackage();
            IDfImportPackageItem idfimportpackageitem = addMessage(idfimportpackage, true);
            addAttachments(idfimportpackage, true);
            IMessageImportConfig imessageimportconfig = (IMessageImportConfig)createImportConfig(imessageservice, idfimportpackageitem, idcp, s);
            File file = new File(idfimportpackageitem.getFile().getServerFile().getFullPath());
            // The message file is passed to the service as a file URL; a bad path surfaces as
            // MalformedURLException below.
            String s1 = ((Object) (imessageservice.importMessageURL(file.toURL(), imessageimportconfig).getObjectId())).toString();
            // Lifecycle handling runs on the new archive object's id, not on the object made by
            // the standard import.
            ProcessorHelper.doHandleLifecycle(getContext().getDfSession(), getNewObjectAttributes(), s1);
            if(Trace.EMFIMPORT)
                Trace.println("Created a message archive object : " + s1);
        }
        catch (MessageArchiveException messageArchiveException)
        {
            // A duplicate message is either skipped (if configured) or reported with a readable message
            String s3 = "";
            String s4 = "";
            boolean flag = false;
            if (messageArchiveException.getMessage() != null)
                s3 = messageArchiveException.getMessage();
            if (messageArchiveException.getCause() != null)
                s4 = messageArchiveException.getCause().toString();
            // indexOf is compared with "> 0", so a marker at position 0 of the text is not
            // matched.
            if (s3.indexOf("[EX_MESSAGE_EXISTS]") > 0 || s4.indexOf("[EX_MESSAGE_EXISTS]") > 0)
            {
                s3 = getString("MSG_DUPLICATE_ARCHIVE_MSG");
                flag = true;
            }
            else
            if (s3.indexOf("[EX_FOLDER_MESSAGE_EXISTS]") > 0 || s4.indexOf("[EX_FOLDER_MESSAGE_EXISTS]") > 0)
            {
                s3 = getString("MSG_DUPLICATE_MSG");
                flag = true;
            }
            // "%1" in the resource text is replaced by the new object name; for a non-duplicate
            // error s2 is built but not used.
            String s2 = s3.replace("%1", getNewObjectName());
            // A duplicate is skipped only when the skip-duplicate setting is on; it then becomes a
            // detailed message and the import reports no failure.
            if(flag && MessageArchiveUtil.isSkipDuplicateMessage())
            {
                Trace.error("Cannot import duplicate message", messageArchiveException);
                // nlsResourceClass is set here only if getString already ran, which happens on the
                // duplicate paths above.
                MessageService.addDetailedMessage(nlsResourceClass, "MSG_IMPORT_DUPLICATE_SKIPPED", (com.seldevia.web.form.Form)null, ((Object []) (new Object[] {
                    getNewObjectName()
                })), messageArchiveException.getMessage(), true);
            }
            else
            {
                if(flag)
                {
                    Trace.error("Cannot import duplicate message", messageArchiveException);
                    throw new ContentTransferException(s2);
                }
                // Non-duplicate archive errors keep the original exception as the cause.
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

    private IDfImportPackage createImportPackage()
    {
        IDfClientX idfclientx = new DfClientX();
        IDfContentPackageFactory idfcontentpackagefactory = idfclientx.getContentPackageFactory();
        return idfcontentpackagefactory.newImportPackage();
    }

    private IMessageService getMessageService()
        throws DfException
    {
        IMessageService imessageservice = null;
        try
        {
            String s = SessionManagerHttpBinding.getCurrentDocbase();
            IDfClient idfclient = DfClient.getLocalClient();
            IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
            // The message service is a module bound to the current docbase and the HTTP session's
            // session manager.
            imessageservice = (IMessageService)idfclient.newModule(s, ((Class) (IMessageService.class)).getName(), idfsessionmanager);
        }
        catch(DfException dfexception)
        {
            Trace.error("Error while creating the IMessageService module ", dfexception);
            throw dfexception;
        }
        return imessageservice;
    }

    private String getString(String s)
    {
        String s1 = s;
        // The bundle is created lazily on first use and reused afterwards.
        if(nlsResourceClass == null)
            nlsResourceClass = new NlsResourceBundle("com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive.EMFImportContentNlsProp");
        if(nlsResourceClass != null)
            s1 = nlsResourceClass.getString(s, LocaleService.getLocale());
        return s1;
    }

    /**
     * Prefers the folder created by this operation for the parent item; otherwise uses the import
     * service's destination folder id.
     */
    private String getDestinationFolderPath(IDfContentPackage idfcontentpackage)
        throws ContentTransferException
    {
        IDfImportPackage idfimportpackage = (IDfImportPackage)idfcontentpackage;
        IDfImportPackageItem idfimportpackageitem = findParentItem(idfimportpackage);
        IServiceOperation iserviceoperation = getOperation();
        String s = null;
        if(idfimportpackageitem != null && iserviceoperation != null)
            try
            {
                IDfOperationInternal idfoperationinternal = (IDfOperationInternal)iserviceoperation.getDfOperation();
                IDfImportNode idfimportnode = (IDfImportNode)idfoperationinternal.getNode(idfimportpackageitem);
                if(idfimportnode != null)
                {
                    IDfSysObject idfsysobject = idfimportnode.getNewObject();
                    // Only a folder node counts; any other new object falls back to the service
                    // destination.
                    if(idfsysobject != null && (idfsysobject instanceof IDfFolder))
                        s = ((Object) (idfsysobject.getObjectId())).toString();
                }
            }
            catch(DfException dfexception)
            {
                throw new ContentTransferException(dfexception);
            }
        if(s == null)
        {
            ImportService importservice = (ImportService)(ImportService)getContext().getService();
            s = importservice.getDestinationFolderId();
        }
        if(s == null)
            throw new ContentTransferException("Unable to get import destination folder Id");
        // The folder id is turned into its primary path because the message config takes a path.
        String s1 = FolderUtil.getPrimaryFolderPath(s, true);
        if(s1 == null)
            throw new ContentTransferException("Unable to get import destination folder path");
        if(Trace.EMFIMPORT)
            Trace.println("For emcmf file setting the destination folder path to : " + s1);
        return s1;
    }

    private IMessageImportConfig createImportConfig(IMessageService imessageservice, IDfImportPackageItem idfimportpackageitem, IDfContentPackage idfcontentpackage, String s)
        throws ContentTransferException, DfException
    {
        IMessageImportConfig imessageimportconfig = imessageservice.getMessagingFactory().createMessageImportConfig();
        boolean flag = MessageArchiveUtil.isStoreAsArchive();
        // Docbases older than 6.5 get the message aspect only when not storing as archive; 6.5 and
        // later get materialize instead.
        if(!ServerUtil.compareDocbaseVersion(6, 5))
        {
            if(Trace.EMFIMPORT)
                Trace.println("Setting pre 65 docbase properties on IMessageImportConfig");
            if(!flag)
            {
                IDfList idflist = new DfList();
                idflist.appendString("dco_message_aspect");
                imessageimportconfig.setAspectNames(idflist);
            }
        } else
        {
            if(Trace.EMFIMPORT)
                Trace.println("Setting 65 docbase properties on IMessageImportConfig");
            imessageimportconfig.setMaterialize(true);
        }
        // Attachments are looked for in the directory holding the server copy of the message file.
        File file = new File(idfimportpackageitem.getFile().getServerFile().getFullPath());
        imessageimportconfig.setObjectType(getNewObjectType());
        imessageimportconfig.setAttachmentDirectory(file.getParent());
        IDfACL idfacl = getDefaultACL();
        if(idfacl != null)
        {
            String s1 = idfacl.getObjectName();
            String s2 = idfacl.getDomain();
            // The ACL domain is set only together with a name; without a name neither is set.
            if(s1 != null)
            {
                if(Trace.EMFIMPORT)
                    Trace.println("Setting ACL Name to : " + s1);
                imessageimportconfig.setAclName(s1);
                if(s2 != null)
                {
                    if(Trace.EMFIMPORT)
                        Trace.println("Setting ACL Domain Name to : " + s2);
                    imessageimportconfig.setAclDomain(s2);
                }
            }
        }
        if(Trace.EMFIMPORT)
        {
            Trace.println("Setting Destination folder path to : " + s);
            Trace.println("Setting archive mode to : " + flag);
        }
        imessageimportconfig.setFolderPath(s);
        imessageimportconfig.setArchiveMode(flag);
        // The message and content packages are passed in the config properties under the
        // dco_message_package and dco_import_package keys.
        IDfProperties idfproperties = imessageimportconfig.getProperties();
        idfproperties.put("dco_message_package", idfimportpackageitem);
        idfproperties.put("dco_import_package", idfcontentpackage);
        return imessageimportconfig;
    }

    /**
     * The default ACL id comes from the new object attributes under "default-acl-arg-name";
     * without it null is returned and no ACL is set.
     */
    private IDfACL getDefaultACL()
        throws ContentTransferException, DfException
    {
        String s = null;
        IDfACL idfacl = null;
        Map map = getNewObjectAttributes();
        if(map != null && map.containsKey("default-acl-arg-name"))
            s = (String)(String)map.get("default-acl-arg-name");
        if(s != null)
            try
            {
                // The string is taken as an object id, not an ACL name.
                idfacl = (IDfACL)(IDfACL)getContext().getDfSession().getObject(new DfId(s));
            }
            catch(ContentTransferException contenttransferexception)
            {
                Trace.error("Unable to get the Session object", contenttransferexception);
                throw contenttransferexception;
            }
            catch(DfException dfexception)
            {
                Trace.error("Unable to get the ACL object for ACL Name : " + s, dfexception);
                throw dfexception;
            }
        return idfacl;
    }

    /**
     * Returns attachment items keyed by file name; a repeated file name keeps only the last item.
     * Null when there are no attachments.
     */
    private Map addAttachments(IDfImportPackage idfimportpackage, boolean flag)
        throws ContentTransferException, DfException
    {
        Map map = null;
        if(attachmentInfos != null && attachmentInfos.size() > 0)
        {
            Iterator iterator = attachmentInfos.iterator();
            map = new Hashtable();
            while(iterator.hasNext())
            {
                EMFAttachmentInfo emfattachmentinfo = (EMFAttachmentInfo)(EMFAttachmentInfo)iterator.next();
                IDfImportPackageItem idfimportpackageitem = addAttachment(emfattachmentinfo, idfimportpackage, flag);
                map.put(emfattachmentinfo.getFileName(), idfimportpackageitem);
            }

        }
        return map;
    }

    private IDfImportPackageItem addAttachment(EMFAttachmentInfo emfattachmentinfo, IDfImportPackage idfimportpackage, boolean flag)
        throws ContentTransferException, DfException
    {
        IDfClientX idfclientx = DfcUtils.getClientX();
        IDfClientServerFile idfclientserverfile = idfclientx.getContentPackageFactory().newClientServerFile();
        IDfContentPackageFactory idfcontentpackagefactory = DfcUtils.getClientX().getContentPackageFactory();
        // flag true uses the path as a server file, false as a client file.
        if(!flag)
            idfclientserverfile.setClientFile(idfcontentpackagefactory.newClientFile(emfattachmentinfo.getFilePath()));
        else
            idfclientserverfile.setServerFile(idfcontentpackagefactory.newServerFile(emfattachmentinfo.getFilePath()));
        idfclientserverfile.setIsDirectory(false);
        IDfImportPackageItem idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
        idfimportpackageitem.setObjectName(emfattachmentinfo.getObjectName());
        idfimportpackageitem.setFormat(emfattachmentinfo.getFormatName());
        idfimportpackageitem.setObjectType(emfattachmentinfo.getObjectType());
        // The type is looked up so attributes can be set according to the attachment's object
        // type.
        IDfType idftype = getContext().getDfSession().getType(emfattachmentinfo.getObjectType());
        Map map = emfattachmentinfo.getAttributes();
        if(map != null)
            setItemAttributes(idfimportpackageitem, idftype, map);
        return idfimportpackageitem;
    }

    private IDfImportPackageItem addMessage(IDfImportPackage idfimportpackage, boolean flag)
        throws ContentTransferException
    {
        IDfImportPackageItem idfimportpackageitem = null;
        try
        {
            IDfClientX idfclientx = DfcUtils.getClientX();
            IDfClientServerFile idfclientserverfile = idfclientx.getContentPackageFactory().newClientServerFile();
            IDfContentPackageFactory idfcontentpackagefactory = DfcUtils.getClientX().getContentPackageFactory();
            String s = getClientFilePath();
            // With flag true the server path is always used, even when a client path exists.
            if(!flag && s != null && s.length() > 0)
                idfclientserverfile.setClientFile(idfcontentpackagefactory.newClientFile(s));
            else
            {
                s = getServerFilePath();
                idfclientserverfile.setServerFile(idfcontentpackagefactory.newServerFile(s));
            }
            // An empty or null path adds no item and returns null, which importMessage would
            // dereference.
            if(s != null && s.length() > 0)
            {
                idfclientserverfile.setIsDirectory(isDirectory());
                // Without a client parent path, or when no parent item is found, the item goes in
                // at the package root.
                if(getClientParentPath() == null || getClientParentPath().length() == 0)
                    idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
                else
                {
                    IDfImportPackageItem idfimportpackageitem1 = findParentItem(idfimportpackage);
                    if(idfimportpackageitem1 != null)
                        idfimportpackageitem = idfimportpackage.add(idfimportpackageitem1, idfclientserverfile);
                    else
                        idfimportpackageitem = idfimportpackage.add(idfclientserverfile);
                }
                idfimportpackageitem.setObjectName(getNewObjectName());
                String s1 = getNewObjectFormat();
                if(s1 != null && s1.length() > 0)
                    idfimportpackageitem.setFormat(s1);
                String s2 = getNewObjectType();
                if(s2 != null && s2.length() > 0)
                    idfimportpackageitem.setObjectType(s2);
                Map map = getNewObjectAttributes();
                if(map != null && !map.isEmpty())
                {
                    // s2 may be null or empty here when no object type was chosen.
                    IDfType idftype = getContext().getDfSession().getType(s2);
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

    public void setAttachmentInfos(Collection collection)
    {
        attachmentInfos = collection;
    }

}
