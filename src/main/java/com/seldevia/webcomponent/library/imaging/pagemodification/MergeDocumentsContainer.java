/*
 * Drives a dialog that lists the documents chosen for a merge and previews the first one in an
 * image viewer, then either hands the list to a wizard or merges directly. onInit reads the object
 * ids and optional arguments, and initControls rebuilds the rows, the hidden comma-separated id
 * field, the print and OK buttons and the viewer from m_objectList. The add event (through
 * onComplete) and the remove event rewrite m_objectList and call initControls again. The hidden
 * field named by the list view's data field is the shared store: getDocuments reads it for
 * merging, removing and cancelling. Cancelling and removing also cancel the checkout of the
 * documents involved.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.control.ListView;
import com.seldevia.imaging.processmanager.control.ListViewCell;
import com.seldevia.imaging.processmanager.control.ListViewRow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.imaging.ImageViewerControl;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This container controls the merge documents dialog. It displays the list of documents to be merged at the top of the page and the ImageViewer at the bottom of the page.
 * <P>
 * The MergeDocumentsContainer manages the following sub-components:
 * <li> Merge document component
 * <li> List of documents to be merged
 * <li> Viewer Control
 */

public class MergeDocumentsContainer extends DialogContainer implements IActionCompleteListener 
{
    /**
     * Name of the document list control.
     */
	public static final String LISTVIEW_CONTROL_NAME = "listview";

    /**
     * Name of the image viewer control.
     */
	public static final String IMAGEVIEW_CONTROL_NAME = "viewercontrol";

    /**
     * Name of the merge button.
     */
	public static final String BUTTON_MERGE = "merge";

    /**
     * Name of the print button.
     */
   public static final String CONTROL_PRINT = "btnPrint";

	/**
	 * Ids of the documents currently listed, in display order; index 0 is the row that is selected
	 * and previewed. The add and remove events replace this array.
	 */
	private String[]	 m_objectList = null;
	/**
	 * Stays null unless a non-empty targetFolder argument was given; a non-empty value switches
	 * onMerge from launching the wizard to merging directly.
	 */
	private ArgumentList m_optionalArgs = null;
	/**
	 * Attribute names of the columns configured as visible, loaded in onInit only while still
	 * null.
	 */
	protected List<String> 		  m_visibleColumns = null;
	/**
	 * Content type of the last document read by getListContent; onComplete rejects an added
	 * document whose content type differs from it.
	 */
	private String		m_strContentType = null;
	
	/**
	 * Action id run by onLaunchAddDocumentDialog; onComplete reacts only to completions of this
	 * action.
	 */
	private static final String FILE_SELECTOR_ACTION = "addwfattachment";

	/**
	 * Initialize container.
	 * 
	 * Reads the object ids and the optional merge arguments, then initializes the controls.
	 * 
	 * @param arguments to onInit method
	 */
	@Override
	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);
		// The null check keeps a list that is already assigned from being reloaded from
		// configuration.
		if (m_visibleColumns == null)
		    m_visibleColumns = getVisibleColumns();
		
		// All values of the repeated objectIds argument, in order; their order becomes the row
		// order.
		m_objectList = arguments.getValues("objectIds");

		// Computed only here, so adding or removing documents later never changes whether the
		// merge is direct or prompted.
		m_optionalArgs = getOptionalArguments(arguments);
		initControls();
	}

	/**
	 * The dialog's update sets OK from the contained component; a merge still needs at least two
	 * documents.
	 */
	public void updateControls()
	{
		super.updateControls();
		Button okButton = (Button) getControl("ok", Button.class);
		// The base update may enable OK; ANDing it with a count above one means a single document,
		// e.g. one id, always leaves OK disabled.
		okButton.setEnabled(okButton.isEnabled() && m_objectList != null && m_objectList.length > 1);
	}

	/**
	 * Get optional arguments and provide to component that will not prompt the user for behavior.
	 * The arguments are only collected when a target folder is given.
	 * 
	 * @param arguments to onInit method
	 */
	private ArgumentList getOptionalArguments(ArgumentList arguments) 
	{    
		ArgumentList optionalArgs = null;
		// Only a non-empty targetFolder collects the other keys; each is stored as get returns it,
		// and onMerge treats a null value as absent and defaults it to true.
		String strTargetFolder  =  arguments.get("targetFolder");

		if (null != strTargetFolder && 0 < strTargetFolder.length()) 
		{ 
			optionalArgs = new ArgumentList();
			optionalArgs.add("targetFolder",      strTargetFolder);
			optionalArgs.add("objectName",        arguments.get("objectName"));
			optionalArgs.add("objectType",        arguments.get("objectType"));
            optionalArgs.add("description",       arguments.get("description"));
            
            optionalArgs.add("copyMetadata",      arguments.get("copyMetadata"));
			optionalArgs.add("keepOriginalFiles", arguments.get("keepOriginalFiles"));	
			optionalArgs.add("launchOpenItem",    arguments.get("launchOpenItem"));			
		}
		return optionalArgs;
	}

	/**
	 * Initialize the document list and viewer controls.
	 *
	 */
	private void initControls()
	{
		// Print stays disabled for an empty list; otherwise its state follows the viewer check for
		// the first document only.
		boolean	bEnableImageAutomation = false;

		if((m_objectList != null && m_objectList.length > 0))
		{
			bEnableImageAutomation = doesViewerSupportAutomation(m_objectList[0]);		
		}

		Button printButton = (Button) getControl(CONTROL_PRINT, Button.class);
		printButton.setEnabled(bEnableImageAutomation);
		
		Button okButton = (Button) getControl("ok", Button.class);
        // Same rule as updateControls, re-applied on every rebuild, so removing documents down to
        // one disables OK.
        okButton.setEnabled(m_objectList != null && m_objectList.length > 1);

	    ListView listView = (ListView) getControl(LISTVIEW_CONTROL_NAME, ListView.class);
        if(listView != null)
        {
            // Labels come from configuration for the visible attribute names, while each row
            // always carries exactly two cells, name then type.
            listView.setColumns(getColumnLabels(m_visibleColumns));
            List rowList = getListContent();
            listView.setRows(rowList);

            // Writes the row ids into the hidden data field; getDocuments reads this value later,
            // which keeps the rows and the field in step.
            setDocuments(rowList);
        }
		
		ImageViewerControl viewerControl = (ImageViewerControl) getControl(IMAGEVIEW_CONTROL_NAME, ImageViewerControl.class);
        // The viewer always shows the first id, so after an add or a remove it follows the new
        // first document.
        if(viewerControl != null && m_objectList != null && m_objectList.length > 0)
        {
            String objectId = m_objectList[0];
            viewerControl.setObjectId(objectId);

            try
            {
                // Lookup failures are rethrown unchecked with a localized message, which aborts
                // the rest of the rebuild.
                String viewerProvider = TaskSpaceUtil.getViewerProvider(getDfSession(), getContext(), objectId);
                viewerControl.setProviderName(viewerProvider);
            }
            catch(DfException dfe)
            {
            	String errStr = getString("ERR_CONTENT_TYPE");            	
                throw new WrapperRuntimeException(errStr, dfe);
            }
            catch(ConfigServiceException pmse)
            {
            	String errStr = getString("ERR_VIEWER_MAPPING");
                throw new WrapperRuntimeException(errStr, pmse);
            }
        }
	}
	
	/**
	 * Construct and returns default content of ListView control
	 */
    private List getListContent()
    {
        List rowList = new ArrayList();
        IDfSession session = getDfSession();
    
	    try 
	    {
	        // The null check in the loop condition yields an empty row list when no ids were
	        // passed.
	        for(int i=0; m_objectList != null && i < m_objectList.length; i++)
	        {
	            String objectId = m_objectList[i];	          
	            IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(session, objectId);
	            // Overwritten on each pass, so after the loop it holds the content type of the
	            // last listed document.
	            m_strContentType = object.getContentType();
	            String objectName = object.getObjectName();
	            String objectType = object.getTypeName();

	            ListViewRow row = new ListViewRow();
	            row.setId(objectId);
	            // Only the first row is selected, matching the object shown in the viewer.
	            row.setSelected(i == 0);
	          
	            ListViewCell cell = new ListViewCell();
	            cell.setValue(objectName);
	            row.addCell(cell);
	          
	            cell = new ListViewCell();
	            cell.setValue(objectType);
	            row.addCell(cell);
	          
	            rowList.add(row);
	        }
	    } 
	    catch(DfException dfe)
		{
			String errStr = getString("ERR_LISTVIEW_DATA");
		    // Logged only when imaging tracing is on, but always rethrown.
		    if(Trace.IMAGINGSERVICE)
		    	Trace.error(errStr, dfe);
		    throw new WrapperRuntimeException(errStr, dfe);
		}
	    
	    return rowList;
    }
    
    /**
     * Load visible columns
     */
    private List<String> getVisibleColumns()
    {
        List visibleColumns = null;
        
        // Returns null when configuration has no columns element; otherwise the attributes of
        // visible columns in configuration order.
        IConfigElement columns = lookupElement("columns");
        if(columns != null)
        {
            visibleColumns = new ArrayList<String>();
            
            Iterator iter = columns.getChildElements("column");
            while(iter.hasNext())
            {
                IConfigElement column = (IConfigElement)iter.next();
                Boolean visible = column.getChildElement("visible").getValueAsBoolean();
                // A null value counts as not visible.
                if(visible != null && visible.booleanValue())
                {
                    IConfigElement attribute = column.getChildElement("attribute");
                    if(attribute != null)
                    {
                        String attrName = attribute.getValue();
                        visibleColumns.add(attrName);
                    }
                }
            }
        }

        return visibleColumns;
    }
    


    /**
     * Fill column labels in LOV
     * @param columns List of visible columns (attribute names)
     * @return List of visible columns (labels)
     */
    private List getColumnLabels(List columns)
    {
        // For each given attribute, scans the configured columns for the first one with that
        // attribute, so labels keep the order of the input; e.g. [a, b] yields [label of a, label
        // of b].
        List columnLabels = null;
        
        // Returns null when there is no columns element; a null input list yields an empty label
        // list.
        IConfigElement columnElements = lookupElement("columns");
        if(columnElements != null)
        {
            columnLabels = new ArrayList();
            for(int idx=0; columns != null && idx < columns.size(); idx++)
            {
                String attr = (String)columns.get(idx);
                
                Iterator iter = columnElements.getChildElements("column");
                while(iter.hasNext())
                {
                    IConfigElement columnElem = (IConfigElement)iter.next();
                    IConfigElement attrElem = columnElem.getChildElement("attribute");
                    if(attrElem != null && attr.equals(attrElem.getValue()))
                    {
                        String labelNLSId = columnElem.getChildElement("label").getChildElement("nlsid").getValue();
                        String label = getString(labelNLSId);
                        // Falls back to the attribute name when no localized string is found for
                        // the label's nls id.
                        if (label == null)
                            label = attr;
                        columnLabels.add(label);
                        break;
                    }
                }
            }
        }
        
        return columnLabels;
    }
    
    /**
     * Joins row ids with commas, e.g. rows with ids x, y and z give "x,y,z". Nothing is written
     * for an empty row list.
     */
    private void setDocuments(List rowList)
    {
        StringBuffer docList = new StringBuffer();
        
        for(int i=0; i < rowList.size(); i++)
        {
            ListViewRow row = (ListViewRow)rowList.get(i);
            // A comma goes before every id except the first.
            if(docList.toString() != null && docList.toString().length() > 0)
                docList.append(",");
            
            docList.append(row.getId());
        }
        
        if(docList.toString() != null && docList.toString().length() > 0)
            setDocuments(docList.toString());
    }
    


    /**
     * Sets the document id's indicate which documents to merge 
     * @param objList Document id's seperated by comma
     */
    private void setDocuments(String objList)
    {
        // The hidden control is found by the list view's data field name, so this setter and
        // getDocuments resolve the same control.
        ListView listView = (ListView)getControl(LISTVIEW_CONTROL_NAME, ListView.class);
        if(listView != null)
        {
            String dataField = listView.getDataFieldName();           
            Hidden field = (Hidden)getControl(dataField, Hidden.class);
            field.setValue(objList);
        }
    }
    

    /**
     * Get the document id's
     * @return Document id's seperated by comma 
     */
    private String getDocuments()
    {
        // Returns null when there is no list view; otherwise the comma-separated ids last stored
        // in the hidden field.
        String objList = null;
        ListView listView = (ListView)getControl(LISTVIEW_CONTROL_NAME, ListView.class);
        if(listView != null)
        {
            String dataField = listView.getDataFieldName();
            Hidden field = (Hidden)getControl(dataField, Hidden.class);
            objList = field.getValue();
        }
        return objList;
    }
    


    /**
     * Add the object id to the given object list
     * @param objectList List of object id
     * @param objectId Object to be added
     * @return true if the object was added, false if it was already in the list
     */
    private boolean addDocument(ArrayList<String> objectList, String objectId)
    {
    	// Linear scan using equals; e.g. for [a, b], adding b returns false and leaves the list
    	// unchanged, while adding c appends it and returns true.
    	boolean objectExist = false;
        
    	for(int idx=0; idx < objectList.size(); idx++)
    	{
        	String listedId = (String)objectList.get(idx);
            if(listedId.equals(objectId))
            {
            	objectExist = true;
            	break;
            }
    	}
        
    	if(!objectExist)
    		objectList.add(objectId);

    	return !objectExist;
    }

    /**
	 * NLSification Hack: Get nls string.
	 * Returns the "MSG_MERGE" string in place of "MSG_OK".
	 * @param key key to the string
	 */
    @Override
	public String getString(String key) 
 	{
		// Swapping the key relabels the dialog's OK button with the merge text; every other key is
		// passed through unchanged.
		String strOutput = "";
	
      	if ("MSG_OK".equals(key))
      	{ 
      		strOutput = super.getString("MSG_MERGE");
      	}
      	else
      	{
      		strOutput = super.getString(key);
      	}

		return strOutput;
	}

    /**
     * Event listener to merge selected documents
     */
    public void onMerge(Control control, ArgumentList arguments)
    {
    	// Without a caller form the merge event does nothing.
    	if (getTopForm().getCallerForm() == null)
    		return;

    	MergeDocumentsComponent docsComp = (MergeDocumentsComponent)getContainedComponent();
    	ArgumentList optionalArgs = m_optionalArgs;

    	// With no optional arguments the user is prompted: a client event carries the
    	// comma-separated id list to the wizard launch.
    	if ( null == optionalArgs ||  optionalArgs.isEmpty()) 
    	{  
    		//Prompt User
    		ArgumentList commandArgs = new ArgumentList();
    		commandArgs.add("objectList", getDocuments());
    		setClientEvent("launchMergeDocumentWizard", commandArgs);
    	}
    	else
    	{
    		// No template name is passed on the direct path.
    		String templateName = null;
    		String objectType = optionalArgs.get("objectType");
    		String objectName = optionalArgs.get("objectName");
    		String renditionTargetFolder = optionalArgs.get("targetFolder");
    		String description = optionalArgs.get("description");

			//Default to copy Metadata to true if not present in optionalArgs
    		boolean bCopyMetadata = true; //true is the default
			if (null != optionalArgs.get("copyMetadata")) 
			{		
				// parseBoolean returns true only for "true", ignoring case, so any other non-null
				// value, such as "yes", turns the option off.
				bCopyMetadata = Boolean.parseBoolean(optionalArgs.get("copyMetadata"));
			}

			//Default to keep original files to true if not present in optionalArgs
			boolean bKeepOriginalFile = true; //true is the default
			if (null != optionalArgs.get("keepOriginalFiles")) 
			{		
				bKeepOriginalFile = Boolean.parseBoolean(optionalArgs.get("keepOriginalFiles"));
			}

			//Default to launch open item to true if not present in optionalArgs
			boolean bLaunchOpenItem = true; //true is the default
			if (null != optionalArgs.get("launchOpenItem")) 
			{		
				bLaunchOpenItem = Boolean.parseBoolean(optionalArgs.get("launchOpenItem"));
			}

			// The hidden field is split back into ids, so the merge order is the list order.
			docsComp.mergeDocumentsAndReturn(getDocuments().split(","),objectName,objectType,templateName,renditionTargetFolder,bCopyMetadata,bKeepOriginalFile,description,bLaunchOpenItem);
		}
    }
    

    /**
     * Event listener to launch the "merge documents" wizard
     */
    public void onLaunchMergeDocumentWizard(Control control, ArgumentList arguments)
    {
        MergeDocumentsComponent mergeDocumentsComp = (MergeDocumentsComponent)getContainedComponent();
        // Forwards the event unchanged to the contained merge component.
        mergeDocumentsComp.onLaunchMergeDocumentWizard(control, arguments);
    }
    


    /**
     * Event listener to launch "Add Document" dialog
     */
    public void onLaunchAddDocumentDialog(Control control, ArgumentList arguments)
    {   
        // Passes this container, which implements the completion listener, so the selection result
        // is handled in onComplete.
        ActionService.execute(FILE_SELECTOR_ACTION, arguments, getContext(), this, this);
    }
    
    

    /**
     * Event listener to remove a document from the list
     */
    public void onRemoveDocument(Control control, ArgumentList arguments)
    {
        // A missing objectId makes the event do nothing.
        String objectId = arguments.get("objectId");
        if(objectId != null)
        {
            try
            {
                IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
                // The removed document's checkout is cancelled before it leaves the list.
                if(object.isCheckedOut())
                    object.cancelCheckout();
                
                String docList = getDocuments();
                String[] docs = null;
                if(docList != null && docList.length() > 0)
                    docs = docList.split(",");
                
                ArrayList<String> objectList = new ArrayList();
                // Drops every entry equal to the id; e.g. "a,b,c" with b removed becomes [a, c].
                for(int i=0; docs != null && i < docs.length; i++)
                {
                    if(!docs[i].equals(objectId))
                        objectList.add(docs[i]);
                }
                
                String[] listOfObjects = new String[objectList.size()];
                objectList.toArray(listOfObjects);
                m_objectList = listOfObjects;
                
                // The rebuild rewrites the hidden field, the rows, the buttons and the previewed
                // document.
                initControls();
            }
            catch(DfException dfe)
            {
            	String errStr = getString("ERR_REMOVE_DOCUMENT");
                throw new WrapperRuntimeException(errStr, dfe);
            }
        }
    }
    

    /**
     * Event listener to cancel merge operation
     */
    @Override
    public boolean onCancelChanges()
    {
        // Cancels the checkout of every listed document, then always returns true; an empty list
        // skips all of it.
        String docList = getDocuments();
        if(docList != null && docList.length() > 0)
        {
            try
            {
                String[] docs = docList.split(",");
                for(int i=0; i < docs.length; i++)
                {
                    String objectId = docs[i];
                    IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
                    if(object.isCheckedOut())
                        object.cancelCheckout();
                }
                
                // Runs only after every checkout was released; a failure skips it and rethrows
                // with a localized message.
                getInitArgs().remove("objectIds");
            }
            catch(DfException dfe)
            {
            	String errStr = getString("ERR_UNLOCK_DOCUMENTS");
                throw new WrapperRuntimeException(errStr, dfe);
            }
        }
        return true;
    }


    /**
	 * Checks whether viewer provider supports automation
	 */
	private boolean doesViewerSupportAutomation(final String strObjectId) 
	{ 
	   boolean bResult = false;
	   int nPageCount  = 0;

	   final IDfSession dfSession = getDfSession();

       try
       {
            // The provider decides: two providers depend on the client browser check, a third
            // always supports automation, and any other does not.
            String provider = TaskSpaceUtil.getViewerProvider(dfSession, getContext(), strObjectId);

            if ("Brava".equalsIgnoreCase(provider))
            {
                bResult=ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE);
            }
            else if ("AcrobatReader".equalsIgnoreCase(provider))
            {
                bResult=ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE);
            }
            else if ("Daeja".equalsIgnoreCase(provider))
                bResult=true;
            else
            	bResult=false;
        }
		catch(DfException dfe)
		{
		   // These messages are fixed English text, unlike the localized messages used elsewhere
		   // in this class.
		   throw new WrapperRuntimeException("Failed to get content type", dfe);
		}
		catch(ConfigServiceException pmse)
		{
		   throw new WrapperRuntimeException("Failed to get content type to viewer provider mapping", pmse);
		}

	   return bResult;
   }

    /* (non-Javadoc)
     * @see com.seldevia.web.formext.action.IActionCompleteListener#onComplete(java.lang.String, boolean, java.util.Map)
     */
    public void onComplete(String action, boolean success, Map results)
    {
        // Other actions and failed runs are ignored; only the first selected locator item is used.
        if(FILE_SELECTOR_ACTION.equals(action) && success)
        {
            if(results == null)
                return;

	    	LocatorItemResultSet rs = (LocatorItemResultSet)results.get("_locator_sel");
		    if(rs != null && rs.first())
		    {
		    	String objectId = rs.getObject("r_object_id").toString();
		    	try
		    	{
		    		IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), objectId);
		    		String strContentType = object.getContentType();
	            
		    		// The content type is compared with that of the last listed document; a
		    		// mismatch is thrown as a DfException, so the catch below wraps it under the
		    		// add-document message.
		    		if(!m_strContentType.equals(strContentType))
		    			throw new DfException(getString("ERR_INCOMPATIBLE_TYPE"));

		    		String docList = getDocuments();
		    		String[] docs = null;
		    		if(docList != null && docList.length() > 0)
		    			docs = docList.split(",");

		    		ArrayList<String> objectList = new ArrayList();
		    		for(int i=0; docs != null && i < docs.length; i++)
		    			objectList.add(docs[i]);

		    		// Appends the new id at the end; an id already listed is skipped, and the
		    		// rebuild still runs.
		    		addDocument(objectList, objectId);

		    		String[] listOfObjects = new String[objectList.size()];
		    		objectList.toArray(listOfObjects);
		    		m_objectList = listOfObjects;

		    		// Rebuilding moves the hidden field, rows and buttons to the new list; the
		    		// preview stays on the first document.
		    		initControls();
		    	}
		    	catch(DfException dfe)
		    	{
		    		String errStr = getString("ERR_ADD_DOCUMENT");
		    		throw new WrapperRuntimeException(errStr, dfe);
		    	}
		    }
        }
    }
}
