/*
 * Runs a multi-step check-in of one or more repository objects by moving the component through
 * pages and configuring browser-side applet controls at each step. onInit resolves the applet
 * controls, continueAfterAppletCheck sets their URLs and locale, onGetCheckoutPath reorders the
 * contained Checkin components using paths read from the util applet, and onOk gathers each
 * component's settings, optionally via link detection, before checkinUpload packs them into
 * pipe-delimited strings for the check-in applet. After the upload, the stored content ticket
 * drives the server check-in in startCheckin, and finished maps old object ids to new ones as
 * return values. The content ticket, the parseable XML extension and m_utilAppletHelper are the
 * state carried between these steps; the helper answers the isXml queries only after
 * readDataFromUtilApplet has filled it.
 */
package com.seldevia.webcomponent.library.checkin;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.contentxfer.control.CheckinApplet;
import com.seldevia.web.contentxfer.control.CheckinRegistryCleanupApplet;
import com.seldevia.web.contentxfer.control.LinkDetectorApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.control.UtilApplet;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.ContentXferServiceEvent;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.contentxfer.server.RegistryInfoUtil;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.contentxfer.UploadContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/**
 * Also listens to content transfer service events, so that finished can record the new object ids
 * once the server check-in completes.
 */
public class CheckinContainer extends UploadContainer implements IContentXferServiceListener
{
    public static final String UTILAPPLET_CONTROL_NAME = "utilapplet";
	/**
	 * Return-value key under which finished publishes a Hashtable mapping each checked-in node's
	 * old object id to its new id.
	 */
	public static final String OLD_TO_NEW_OBJECTIDS_RETURN = "old2newObjectIds";
	private CheckinApplet m_appletCheckin;
	private CheckinRegistryCleanupApplet m_appletCheckinRegistryCleanup;
	private LinkDetectorApplet m_appletLinkDetector;
    private UtilApplet m_appletUtil;
    /**
     * Set in continueAfterAppletCheck; checkinUpload passes "" to the applet when this is still
     * null.
     */
    private String m_strParseableXmlFileExt;
    private ServiceProgressFeedback m_progress;
    /**
     * Ticket handed back after the upload step, consumed by startCheckin when the server check-in
     * begins.
     */
    private String m_strContentTicket;
	
    /**
     * Holds the util applet's result data; readDataFromUtilApplet must fill it before
     * isXmlVdmCheckedoutWithDesc or isXmlCheckedoutAsInlineDesc can answer from that data.
     */
    private ContentTransferContainer.UtilAppletHelper m_utilAppletHelper = new ContentTransferContainer.UtilAppletHelper(new Friend());
    
    /**
     * Controls are resolved in onInit, not here, so every field starts null.
     */
    public CheckinContainer()
    {
        m_appletCheckin = null;
        m_appletCheckinRegistryCleanup = null;
        m_appletLinkDetector = null;
        m_appletUtil = null;
        m_strParseableXmlFileExt = null;
        m_progress = null;
        m_strContentTicket = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
		// Each control is looked up by name and expected class; the Class objects are resolved
		// once and cached in the static fields at the bottom.
		m_appletCheckin = (CheckinApplet)getControl("checkinapplet", s_class$CheckinApplet == null ? (s_class$CheckinApplet = class$("com.seldevia.web.contentxfer.control.CheckinApplet")) : s_class$CheckinApplet);
		m_appletCheckinRegistryCleanup = (CheckinRegistryCleanupApplet)getControl("checkinregistrycleanupapplet", s_class$CheckinRegistryCleanupApplet == null ? (s_class$CheckinRegistryCleanupApplet = class$("com.seldevia.web.contentxfer.control.CheckinRegistryCleanupApplet")) : s_class$CheckinRegistryCleanupApplet);
		m_appletLinkDetector = (LinkDetectorApplet)getControl("linkdetectorapplet", s_class$LinkDetectorApplet == null ? (s_class$LinkDetectorApplet = class$("com.seldevia.web.contentxfer.control.LinkDetectorApplet")) : s_class$LinkDetectorApplet);
        m_progress = (ServiceProgressFeedback)getControl("serviceprogressfeedback", s_class$ServiceProgressFeedback == null ? (s_class$ServiceProgressFeedback = class$("com.seldevia.web.contentxfer.control.ServiceProgressFeedback")) : s_class$ServiceProgressFeedback);
        m_appletUtil = (UtilApplet)getControl(UTILAPPLET_CONTROL_NAME, s_class$UtilApplet == null ? (s_class$UtilApplet = class$("com.seldevia.web.contentxfer.control.UtilApplet")) : s_class$UtilApplet);
		m_appletUtil.setLocale(LocaleService.getLocale().toString());
		m_appletUtil.setObjectId(getObjectIds());
		if(getXmlIds().isEmpty())
		    m_appletUtil.setOperation(8);
		else
		    m_appletUtil.setOperation(7);
		// Starts as "false" so a caller sees failure unless finished completes and overwrites it
		// with "true".
		setReturnValue("success", "false");
    }

    public void onOk(Control button, ArgumentList args)
    {
        // Nothing happens unless form validation passes and both the current component and the
        // superclass allow committing.
        validate();
        boolean bValid = getIsValid();
        if(!bValid)
            return;
        if(!canCommitChanges())
            return;
        // Stops at the first component that needs a check-in-from-file value or a version label;
        // each component visited up to then has its from-file error display set from its own flag.
        ArrayList containedComponents = getContainedComponents();
        Iterator iterator = containedComponents.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Checkin checkinComponent = (Checkin)iterator.next();
            boolean bCheckinFromFileNeedsValue = checkinComponent.getCheckinFromFileNeedsValue();
            checkinComponent.showCheckinFromFileErrorInformation(bCheckinFromFileNeedsValue);
            if(bCheckinFromFileNeedsValue)
                return;
            if(checkinComponent.getVersionLabelNeedsValue())
                return;
        } while(true);
        // With further pages still pending and no form, only the superclass commit runs and the
        // upload is not started.
        if(hasNextPage() && getForm() == null)
        {
            super.onCommitChanges();
            return;
        }
        // For each component not marked do-not-checkin, the path is the file-browser path when
        // checking in from file (falling back to the checkout path if empty), else the checkout
        // path. Only components with a non-empty XML application id add their path for link
        // detection and their id to a comma list, e.g. "a" then "b" gives "a,b".
        int numberOfFilesToCheckin = 0;
        LinkedList filePathsForLinkDetection = new LinkedList();
        String strCategories = null;
        ArrayList components = getContainedComponents();
        for(int i = 0; i < components.size(); i++)
        {
            Checkin component = (Checkin)components.get(i);
            boolean bDoNotCheckin = component.getDoNotCheckin();
            if(!bDoNotCheckin)
            {
                numberOfFilesToCheckin++;
                String strFilePath = null;
                boolean bCheckinFromFile = component.getCheckinFromFile();
                if(bCheckinFromFile)
                {
                    strFilePath = component.getFileBrowserPath();
                    if(strFilePath == null || strFilePath.length() == 0)
                        strFilePath = component.getCheckoutPath();
                } else
                {
                    strFilePath = component.getCheckoutPath();
                }
                String strCategory = component.getXmlAppId();
                if(strCategory != null && strCategory.length() > 0)
                {
                    if(strCategories == null)
                        strCategories = strCategory;
                    else
                        strCategories = (new StringBuffer()).append(strCategories).append(",").append(strCategory).toString();
                    filePathsForLinkDetection.add(strFilePath);
                }
            }
        }

        // When every component is marked do-not-checkin, the component returns without any upload.
        if(numberOfFilesToCheckin == 0)
        {
            setComponentReturn();
            return;
        }
        // XML content goes through link detection first; its instructions come back through
        // onAfterLinkDetect, which then calls checkinUpload.
        if(filePathsForLinkDetection.size() > 0)
        {
            m_appletLinkDetector.setRootFiles(filePathsForLinkDetection);
            m_appletLinkDetector.setCategories(strCategories);
            m_appletLinkDetector.setOperation("3");
            setComponentPage("checkfullapplet");
        } else
        {
            // No XML content, so the upload starts directly with empty link instructions.
            checkinUpload("");
        }
    }
    
    public void onCheckinUploadComplete(Control control, ArgumentList arg)
    {
        // Stores the ticket and gives the progress control this container as its service manager;
        // startService acts only once the serviceprogress page is shown.
        m_strContentTicket = arg.get("contentTicket");
        m_progress.setServiceMgr(this);
        setComponentPage("serviceprogress");
    }
    
    public void onAfterLinkDetect(Control control, ArgumentList args)
    {
        String strLinkInstructions = args.get("linkInstructions");
        checkinUpload(strLinkInstructions);
    }

    /**
     * Expects the util applet result to be a Hashtable whose "checkoutFilePaths" entry is a
     * Vector; anything else throws IllegalArgumentException, so the applet must have run before
     * this is called.
     */
    private Vector getCheckoutPaths()
    {
        UtilApplet utilapplet = (UtilApplet)getControl(UTILAPPLET_CONTROL_NAME, (s_class$UtilApplet == null ? (s_class$UtilApplet = class$("com.seldevia.web.contentxfer.control.UtilApplet")) : s_class$UtilApplet));
        Object result = utilapplet.getResult();
        if(result != null && (result instanceof Hashtable))
        {
            Hashtable results = (Hashtable)result;
            result = results.get("checkoutFilePaths");
            if(result != null && (result instanceof Vector))
            {
                Vector filePaths = (Vector)result;
                return filePaths;
            }
        }
        throw new IllegalArgumentException("List of checkout paths must be present");
    }

    private void readDataFromUtilApplet()
    {
       // Must run before the isXml queries below, which read from the helper this initializes.
       UtilApplet uapplet = (UtilApplet)getControl(UTILAPPLET_CONTROL_NAME);
       m_utilAppletHelper.init(uapplet);
    }

    public void onGetCheckoutPath(Control control, ArgumentList args)
    {
        readDataFromUtilApplet();

        // Path i in the Vector must belong to contained component i, since the loop indexes both
        // by the same position.
        Vector nonOrderedCheckoutPaths = getCheckoutPaths();
        ArgumentList nonOrderedContainedArgs[] = getContainedComponentsArgs();
        ArgumentList containedArgs[] = new ArgumentList[nonOrderedContainedArgs.length];
        //order the components by packing all the vdms checked out as description and
        //all the docs with no contents at the front
        Set vdmsCheckedoutInline = new HashSet();
        Set docsWithNoFiles = new HashSet();
        Set allOthers = new HashSet();
        for(int i = nonOrderedContainedArgs.length - 1; i >= 0; i--)
        {
            ArgumentList containedComponentArgs = nonOrderedContainedArgs[i];
            String objectId = containedComponentArgs.get("objectId");
            if(isXmlCheckedoutAsInlineDesc(objectId))
                vdmsCheckedoutInline.add(containedComponentArgs);
            else
            {
                String strCheckoutPath = (String)nonOrderedCheckoutPaths.elementAt(i);
                if(strCheckoutPath == null || strCheckoutPath.length() == 0 || strCheckoutPath.equals("null"))
                {
                    docsWithNoFiles.add(containedComponentArgs);
                } else
                {
                    containedComponentArgs.add("checkoutPath", strCheckoutPath);
                    allOthers.add(containedComponentArgs);
                }
            }
        }

        LinkedList orderedArgs = new LinkedList();
        orderedArgs.addAll(vdmsCheckedoutInline);
        orderedArgs.addAll(docsWithNoFiles);
        orderedArgs.addAll(allOthers);
        orderedArgs.toArray(containedArgs);
        // The reordered arguments replace the old ones and the container restarts at the first
        // component on the containerstart page.
        setContainedComponentsArgs(containedArgs);
        setCurrentComponent(0);
        setComponentPage("containerstart");
    }
    
    /**
     * Does nothing unless the serviceprogress page is showing; registers both the caller's
     * listener and this container, so finished here receives the service's completion event.
     */
    public void startService(IContentXferServiceListener listener)
    {
        if(getComponentPage().equals("serviceprogress"))
        {
            ContentTransferService service = new ContentTransferService();
            service.addContentXferServiceListener(listener);
            service.addContentXferServiceListener(this);
            startCheckin(service);
        }
    }

    protected void startCheckin(ContentTransferService service)
    {
        try
        {
            // The server check-in consumes the upload's content ticket and returns a check-in
            // ticket, which the registry cleanup applet needs for its step.
            String strCheckinTicket = service.checkin(m_strContentTicket, getPageContext());
            m_appletCheckinRegistryCleanup.setContentTicket(strCheckinTicket);
        }
        catch(Exception e)
        {
			// On failure the page is left as it is and the error is recorded both as the return
			// error and as a non-fatal message.
			setReturnError("MSG_ERROR_UPLOADING", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
        }
    }
    
    public void onContentTransferServiceComplete(Control control, ArgumentList args)
    {
        // The first completion moves on to the cleanup page; a completion on any other page ends
        // the component.
        if(getComponentPage().equals("serviceprogress"))
            setComponentPage("checkincleanup");
        else
            setComponentReturn();
    }

    public void onControlInitialized(Form form, Control control)
    {
        String strControlName = control.getName();
        // The object name attribute control skips the superclass initialization; every other
        // control gets it.
        if(!"attribute_object_name".equals(strControlName))
            super.onControlInitialized(form, control);
    }
    
    /**
     * Checks the current component the same way onOk does and returns false to stay on the page.
     * When the component's own paging succeeds and the container has no next page, the component
     * returns only if every component is marked do-not-checkin; otherwise the container's own
     * paging decides.
     */
    public boolean onNextPage()
    {
        Checkin component = (Checkin)getContainedComponent();
        boolean bCheckinFromFileNeedsValue = component.getCheckinFromFileNeedsValue();
        component.showCheckinFromFileErrorInformation(bCheckinFromFileNeedsValue);
        if(bCheckinFromFileNeedsValue)
            return false;
        if(component.getVersionLabelNeedsValue())
            return false;
        boolean result = component.onNextPage();
        if(result)
            if(!super.hasNextPage())
            {
                boolean allTrue = true;
                ArrayList components = getContainedComponents();
                for(int i = 0; i < components.size(); i++)
                {
                    Checkin c = (Checkin)components.get(i);
                    if(!c.getDoNotCheckin())
                    {
                        allTrue = false;
                        break;
                    }
                }

                if(allTrue)
                    setComponentReturn();
            } else
            {
                result = super.onNextPage();
            }
        return result;
    }
    
    public boolean canCommitChanges()
    {
        Checkin component = (Checkin)getContainedComponent();
        // Both the current component and the superclass must allow the commit; the superclass is
        // asked only if the component agrees.
        boolean result = component.canCommitChanges();
        if(result)
            return super.canCommitChanges();
        else
            return result;
    }
    
    public boolean hasNextPage()
    {
        Checkin component = (Checkin)getContainedComponent();
        // The current component's internal pages take precedence over the container's next
        // component.
        boolean result = component.hasNextPage();
        if(result)
            return true;
        else
            return super.hasNextPage();
    }  
    
    public boolean isXmlVdmCheckedoutWithDesc(String id)
    {
        return m_utilAppletHelper.isXmlVdmCheckedoutWithDesc(id);
    }
    
    public boolean isXmlCheckedoutAsInlineDesc(String id)
    {
        return m_utilAppletHelper.isXmlCheckedoutAsInlineDesc(id);
    }

    /**
     * Service errors are not handled here; startCheckin records errors raised when the check-in is
     * started.
     */
    public void errorOccurred(ContentXferServiceEvent event)
    {
       
    }
	
	/**
	  Maps the old object ids of the checked-in nodes to their new ids and
	  returns this as a hashtable return value. The new ids are also
	  updated on the contained components and returned as a String array.
	*/
    public void finished(ContentXferServiceEvent event)
    {
        // When the event carries no operation, no ids or success flag are set, but onCommitChanges
        // still runs.
        IDfCheckinOperation operation = (IDfCheckinOperation)event.getOperation();
        if(operation != null)
        {
			IDfCheckinNode node = null;
			String strNewId = null;
			IDfId id = null;
            Hashtable hashIds = new Hashtable();
            try
            {
                IDfList nodes = operation.getNodes();
                ArrayList components = getContainedComponents();
				String[] newObjectIdsReturnValue = new String[components.size()];
                Hashtable hashIdsOldToNew = new Hashtable();
                //uniquify the result for WDK attributes
                for(int n = 0; n < nodes.getCount(); n++)
                {
					node = (IDfCheckinNode)nodes.get(n);
					id = node.getNewObjectId();
                    // Nodes with a null new id are skipped. Every other node goes into the
                    // old-to-new map, but hashIds lets each new id update at most one component:
                    // the first whose object id equals the node's old id. Components that no node
                    // matches keep a null slot in the String array.
                    if(!id.isNull())
                    {
						strNewId = id.toString();
						hashIdsOldToNew.put(node.getObjectId().toString(), strNewId);
                        if(!hashIds.containsKey(strNewId))
                        {
                            hashIds.put(strNewId, strNewId);
                            String strOldId = node.getObjectId().toString();
                            for(int i = 0; i < components.size(); i++)
							{
                                Checkin component = (Checkin)components.get(i);
								String strObjectId = component.getObjectId();
                                if(strObjectId.equals(strOldId))
                                {
                                    component.setObjectId(strNewId);
									newObjectIdsReturnValue[i] = strNewId;
                                    break;
                                }
                            }
                        }
                    }
                }

                setReturnValue(OLD_TO_NEW_OBJECTIDS_RETURN, hashIdsOldToNew);
                setReturnValue("newObjectIds", newObjectIdsReturnValue);
                setReturnValue("success", "true");//Success.
                MessageService.addMessage(this, "MSG_CHECKIN_SUCCESS");
            }
            catch(DfException e)
            {
                // A failure here leaves "success" at "false" from onInit and still falls through
                // to onCommitChanges.
                setReturnError("MSG_ERROR_UPLOADING", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
            }
        }
        // Commits on success and on failure alike, ending the check-in flow.
        onCommitChanges();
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
     * Pushes the receiver and sender URLs, locale and XML servlet URL into the applets, and reads
     * the parseable extension once for later use in checkinUpload, then shows the checkout path
     * page.
     */
    protected void continueAfterAppletCheck()
    {
        m_appletCheckin.setServiceUrl(getContentReceiverUrl());
		m_appletCheckin.setLocale(LocaleService.getLocale().toString());
        m_appletCheckinRegistryCleanup.setServiceUrl(getContentSenderUrl());
		m_appletCheckinRegistryCleanup.setLocale(LocaleService.getLocale().toString());
		m_appletLinkDetector.setLocale(LocaleService.getLocale().toString());
		m_appletLinkDetector.setXmlAppServletURL(getXmlAppServletUrl());
		m_strParseableXmlFileExt = DfXMLUtils.getParseableFileExt();
		m_appletLinkDetector.setParseableFileExt(m_strParseableXmlFileExt);
		setComponentPage("checkoutpath");
    }
    
    protected void continueAfterFullAppletCheck()
    {
		// Shows the link detection page after the applet check started from onOk.
		setComponentPage("linkdetect");
    }

	/**
	 * Adds the descendants of one virtual document node to the pipe-separated child id list only
	 * when strCheckinDescendent is "true". It uses the editor tree node when that node's object
	 * matches strVdmObjectId, otherwise the document's root node loaded from VdmStore. If a
	 * DfException is thrown, the list passed in is returned unchanged and the error is recorded.
	 */
	private String getVdmDescendentIds(String strVdmObjectId, String strCheckinDescendent, String strNodeId, String strChildIds)
    {
	    String strRetChildIds = strChildIds;
		try
		{
			if(strCheckinDescendent.equals("true"))
			{
    			StringBuffer bufChildIds = new StringBuffer(strChildIds);
                IDfVirtualDocumentNode virtualDocNode = getVdmEditorNode(strNodeId);
				String strVdmEditorNodeId = getVdmEditorNodeId(strVdmObjectId, virtualDocNode);
                if(strVdmEditorNodeId.length() == 0)
				{    //Node not matched in the editor tree: fall back to the document's root node.
					VdmStore vdmStore = VdmStore.getInstance();
                    IDfVirtualDocument dfVirtualDoc = vdmStore.get(getDfSession(), strVdmObjectId, true);
					virtualDocNode = dfVirtualDoc.getRootNode();
				}
				addChildrenIdHelper(virtualDocNode, bufChildIds);
				strRetChildIds = bufChildIds.toString();
			}
        }
        catch(DfException e)
        {
			setReturnError("MSG_ERROR_UPLOADING", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
        }
        return strRetChildIds;
    }

	/**
	 * Walks the subtree depth-first, each node before its children, appending each child's object
	 * id with a "|" separator. An id whose text already occurs in the buffer is not appended
	 * again, e.g. "" then A then B gives "A|B", and a repeated A leaves it unchanged.
	 */
	private void addChildrenIdHelper(IDfVirtualDocumentNode virtualDocNode, StringBuffer bufChildIds) throws DfException
	{
		if(virtualDocNode != null)
        {
			int iChildCount = virtualDocNode.getChildCount();
            for(int i = 0; i < iChildCount; i++)
            {
				IDfVirtualDocumentNode childNode = virtualDocNode.getChild(i);
                IDfSysObject iSysObject = VdmUtil.getSysObjectForNode(getDfSession(), childNode);
                String strId = iSysObject.getObjectId().getId();
                String strChildIds = bufChildIds.toString();
                if(strChildIds.indexOf(strId) < 0)
                {
					if(bufChildIds.length() > 0)
						bufChildIds.append("|").append(strId);
                    else
						bufChildIds.append(strId);
				}
                addChildrenIdHelper(childNode, bufChildIds);
            }
        }
	}
    
    /**
     * Builds parallel pipe-delimited strings with one field per component not marked
     * do-not-checkin, in container order, so position k in every string describes the same
     * component. For example, ids X and Y with labels L1 and L2 give "X|Y" and "L1|L2". Child ids
     * are the exception: one accumulated list shared by all components.
     */
    private void checkinUpload(String strLinkInstructions)
    {
        try
		{
            String strObjectIds = null;
            String strVersion = null;
            String strFormat = null;
            String strLabel = null;
            String strDescription = null;
			String strMakeCurrent = null;
			String strKeepLocalFile = null;
			String strRetainLock = null;
			String strCheckinDescendents = null;
			String strChildIds = "";
            String strNodeIds = null;
            String strObjectId = null;
            String strCheckinDescendent = null;
            String strComponentNodeId = null;
			String strPropertySettings = null;
            ArrayList components = getContainedComponents();
			for(int i = 0; i < components.size(); i++)
            {
				Checkin component = (Checkin)components.get(i);
				boolean bDoNotCheckin = component.getDoNotCheckin();
				if(!bDoNotCheckin)
				{
					// The first included component starts each string; later ones append "|" plus
					// their value, and StringBuffer writes a null value as the text "null", which
					// keeps the positions aligned.
					if(strObjectIds == null)
					{
						strObjectId = component.getObjectId();
						strObjectIds = strObjectId;
						strVersion = component.getSameMinorMajorVersion();
						strFormat = component.getFormat();
						strLabel = component.getLabel();
						strDescription = component.getDescription();
						strMakeCurrent = Boolean.valueOf(component.getMakeCurrent()).toString();
						strKeepLocalFile = Boolean.valueOf(component.getKeepLocalFile()).toString();
						strRetainLock = Boolean.valueOf(component.getRetainLock()).toString();
						strCheckinDescendents = Boolean.valueOf(component.getCheckinDescendants()).toString();
						strComponentNodeId = component.getNodeId();
						//Not for virtual XML documents:
						if(!component.getIsVirtualXmlDoc())
						{
							// The running child id list is passed in and returned extended, so
							// descendants of all components end up in one string.
							strChildIds = getVdmDescendentIds(strObjectIds, strCheckinDescendents, strComponentNodeId, strChildIds);
						}
						strPropertySettings = component.getPropertySettings();
					} else
					{
						strObjectId = component.getObjectId();
						strObjectIds = (new StringBuffer()).append(strObjectIds).append("|").append(strObjectId).toString();
						strVersion = (new StringBuffer()).append(strVersion).append("|").append(component.getSameMinorMajorVersion()).toString();
						strFormat = (new StringBuffer()).append(strFormat).append("|").append(component.getFormat()).toString();
						strLabel = (new StringBuffer()).append(strLabel).append("|").append(component.getLabel()).toString();
						strDescription = (new StringBuffer()).append(strDescription).append("|").append(component.getDescription()).toString();
						strMakeCurrent = (new StringBuffer()).append(strMakeCurrent).append("|").append(Boolean.valueOf(component.getMakeCurrent()).toString()).toString();
						strKeepLocalFile = (new StringBuffer()).append(strKeepLocalFile).append("|").append(Boolean.valueOf(component.getKeepLocalFile()).toString()).toString();
						strRetainLock = (new StringBuffer()).append(strRetainLock).append("|").append(Boolean.valueOf(component.getRetainLock()).toString()).toString();
						strCheckinDescendent = Boolean.valueOf(component.getCheckinDescendants()).toString();
						strCheckinDescendents = (new StringBuffer()).append(strCheckinDescendents).append("|").append(strCheckinDescendent).toString();
						strComponentNodeId = component.getNodeId();
						//Not for virtual XML documents:
						if(!component.getIsVirtualXmlDoc())
						{
							strChildIds = getVdmDescendentIds(strObjectId, strCheckinDescendent, strComponentNodeId, strChildIds);
						}
						strPropertySettings = (new StringBuffer()).append(strPropertySettings).append("|").append(component.getPropertySettings()).toString();
					}
					
					// For a check-in from file, registry info is encoded from the repository
					// object and the local path (browser path, else checkout path) and given to
					// the applet under that object id.
					boolean bCheckinFromFile = component.getCheckinFromFile();
					if(bCheckinFromFile)
					{
						IDfSession session = getDfSession();
						IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(strObjectId));
						String localPath = component.getFileBrowserPath();
						if(localPath == null || localPath.length() == 0)
							localPath = component.getCheckoutPath();
						String encodedRegistryInfo = RegistryInfoUtil.encode(session, sysObject, localPath);
						m_appletCheckin.addCheckInFromFileInfo(strObjectId, encodedRegistryInfo);
					}
					
					// The node id is "" when the component's node does not resolve to this object
					// in the editor tree, so the slot stays in place: "" then "n2" gives "|n2".
					String strNodeId = null;
                    IDfVirtualDocumentNode virtualDocNode = getVdmEditorNode(strComponentNodeId);
					strNodeId = getVdmEditorNodeId(strObjectId, virtualDocNode);
					if(strNodeIds == null)
						strNodeIds = strNodeId;
					else
						strNodeIds = (new StringBuffer()).append(strNodeIds).append("|").append(strNodeId).toString();
				}
            }
			
			// A null extension becomes "" before it reaches the applet.
			String strXmlExtensions = m_strParseableXmlFileExt;
            if(strXmlExtensions == null)
                strXmlExtensions = "";
            
            // Every field is set on the check-in applet before the page switches to checkinupload.
            m_appletCheckin.setLinkInstructions(strLinkInstructions);
            m_appletCheckin.setObjectId(strObjectIds);
			m_appletCheckin.setNodeId(strNodeIds);
            m_appletCheckin.setVersion(strVersion);
            m_appletCheckin.setFormat(strFormat);
            m_appletCheckin.setLabel(strLabel);
            m_appletCheckin.setDescription(strDescription);
			m_appletCheckin.setMakeCurrent(strMakeCurrent);
			m_appletCheckin.setKeepLocalFile(strKeepLocalFile);
			m_appletCheckin.setRetainLock(strRetainLock);
            m_appletCheckin.setDescendants(strCheckinDescendents);
			m_appletCheckin.setChildIds(strChildIds);
            m_appletCheckin.setXmlExtensions(strXmlExtensions);
			m_appletCheckin.setPropertySettings(strPropertySettings);

			setComponentPage("checkinupload");
        } catch(DfException e)
        {
            // A DfException from the session lookup or the registry encoding leaves the page
            // unchanged and records the error.
            System.out.print(e);
			e.printStackTrace();
			setReturnError("MSG_ERROR_UPLOADING", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
        }
    }

    /**
     * Resolves a node id against the virtual document editor tree kept in session state under
     * "__VDMView_tree". It returns null for a null or empty id, or when a DfException is recorded.
     */
    private IDfVirtualDocumentNode getVdmEditorNode(String strNodeId)
    {
        IDfVirtualDocumentNode virtualDocNode = null;
        try
		{
			if(strNodeId != null && strNodeId.length() > 0)
            {
				IDfVirtualDocument dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");
				virtualDocNode = dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(strNodeId));
			}
        }
        catch(DfException e)
        {
            setReturnError("MSG_ERROR_UPLOADING", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
        }
		return virtualDocNode;
	}
	
	/**
	 * Returns the node's id only when the node's repository object id equals strObjectId; returns
	 * "" for a null node, a mismatch or a recorded DfException.
	 */
	private String getVdmEditorNodeId(String strObjectId, IDfVirtualDocumentNode virtualDocNode)
    {
		String strNodeId = "";
        String strObjectIdFromVdmTree = null;
        try
		{
			if(virtualDocNode != null)
			{
				IDfSysObject iSysObject = VdmUtil.getSysObjectForNode(getDfSession(), virtualDocNode);
                strObjectIdFromVdmTree = iSysObject.getObjectId().getId();
                if(strObjectId.equals(strObjectIdFromVdmTree))
                {
					 strNodeId = virtualDocNode.getId().toString();
				}
            }
        }
        catch(DfException e)
        {
                setReturnError("MSG_ERROR_UPLOADING", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPLOADING", e);
        }
		return strNodeId;
	}

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so a
     * missing control class fails as a linkage error.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    
    /**
     * Filled on first use by the control lookups in onInit and getCheckoutPaths and reused
     * afterwards.
     */
    static Class s_class$CheckinApplet;
    static Class s_class$CheckinRegistryCleanupApplet;
    static Class s_class$LinkDetectorApplet;
    static Class s_class$ServiceProgressFeedback;
    static Class s_class$UtilApplet;


   /**
    * Its private constructor means only code inside CheckinContainer can create instances, as the
    * helper field's initializer does.
    */
   public class Friend
    {

        private Friend()
        {
        }
    }

    
}
