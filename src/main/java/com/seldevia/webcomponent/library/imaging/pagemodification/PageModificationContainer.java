/*
 * Hosts the imaging page-modification dialog for one document and sends its delete, extract,
 * reorder and insert requests to the contained PageModificationComponent. onInit loads the
 * object's name, type, primary folder, permit and page count once, and uses them to enable the
 * insert, delete and reorder buttons. Those cached fields then feed every later operation. For
 * delete, extract and reorder, a preference decides between running the operation at once, with
 * versioning and comments read from preferences, and raising a client event that opens a wizard.
 * Extraction through the wizard comes back through onReturn, which needs the page list stored by
 * onLaunchExtractPageWizard.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.imaging.SBOWrapper;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Map;

/**
 * Container component for imaging page modification operations
 * 
 */
public class PageModificationContainer extends DialogContainer implements
		IReturnListener {
	
	/*---------------------------------------------------------
	 *	Constants
	 *---------------------------------------------------------*/	
    public static final String CONTROL_DELETE                    =   "ctrl_delete";   
    /**
     * CONTROL_EXTRACT is not touched by initControls, which sets enablement only for the insert,
     * delete and reorder buttons.
     */
    public static final String CONTROL_EXTRACT                   =   "ctrl_extract";
    public static final String CONTROL_INSERT                    =   "ctrl_insert";
    public static final String CONTROL_REORDER                   =   "ctrl_reorder";  
    
    /*---------------------------------------------------------
	 *	Member Variables
	 *---------------------------------------------------------*/	
    private String m_strObjectId 			= null;     
    /**
     * Name, type and primary folder path are filled by initControls and reused to name and file
     * extracted pages.
     */
    private String m_strObjectName			= null;
    private String m_strObjectType 			= null; 
    private String m_strTargetFolder		= null;       
    /**
     * Comma-separated page numbers from the last extract request; onReturn parses this field after
     * the confirmation wizard closes, so it must be set before that wizard is launched.
     */
    private String m_strPageList			= null;      
    
	/*---------------------------------------------------------
	 *	Overridden Methods
	 *---------------------------------------------------------*/	
	public void onInit(ArgumentList arguments) {
        super.onInit(arguments);
        
        initControls(arguments);        
    }
	
    private void initControls(ArgumentList args)
    {
    	m_strObjectId = args.get( "objectId" );  
    	int pageCount = 0;
        boolean enableModify = false;
        	
        try {
        	String strObjectId = args.get( "objectId" );            
            // Any exception from the lookup, the folder path, the permit or the page count is
            // rethrown unchecked, so the button states below are only set after all of them
            // succeed.
            IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject( getDfSession(), strObjectId );
            m_strObjectName = sysObject.getObjectName();
            m_strObjectType = sysObject.getTypeName();
            m_strTargetFolder = FolderUtil.getPrimaryFolderPath( strObjectId );
            
            int permit = sysObject.getPermit();
            // 6 = write permit
        	if( permit >= 6 )
        	{
        		enableModify = true;
        	}            
            
            pageCount = SBOWrapper.getInstance().getPageCount(strObjectId);            
        } catch (Exception e) {
            throw new WrapperRuntimeException(e);
        } 
        
        Button insertButton = (Button)getControl(CONTROL_INSERT, Button.class);
        insertButton.setEnabled(enableModify);

        Button deleteButton = (Button)getControl(CONTROL_DELETE, Button.class);
        // Delete is enabled only with write permit and more than one page: pageCount 1 leaves it
        // disabled even with a permit of 6 or higher, while pageCount 3 enables it.
        deleteButton.setEnabled(enableModify && (pageCount > 1));

        Button reorderButton = (Button)getControl(CONTROL_REORDER, Button.class);
        reorderButton.setEnabled(enableModify);    	
    }
    
	/* (non-Javadoc)
	 * @see com.seldevia.web.form.Container#getString(java.lang.String)
	 */
	public String getString(String key) {
        String buttonLabel = "";
        
        // A lookup of MSG_CANCEL returns the MSG_CLOSE text instead; every other key resolves
        // through the normal lookup.
        if (("MSG_CANCEL").equals(key))
        {
            buttonLabel = super.getString("MSG_CLOSE");
        }
        else
        {
            buttonLabel = super.getString(key);
        }        
        return buttonLabel;
    }
	
	/*---------------------------------------------------------
	 *	Event Handlers
	 *---------------------------------------------------------*/
	/**
	 * Delete pages event handler
	 * @param ctl
	 * @param arguments
	 */
	public void onDeletePages(Control ctl, ArgumentList arguments)
	{
		// Only the exact string "true" runs the delete at once; a missing preference or any other
		// value, including "TRUE", raises the client event that opens the deletion wizard.
		String strAskConfirmation = TaskSpaceUtil.readPreference( "page_delete_confirmation" );
		if( "true".equals( strAskConfirmation ) )
		{
			PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
			
			String strPageList = arguments.get( "pages" );
			// The pages argument is a comma-separated list, so "2,4,7" becomes {2,4,7}; an entry
			// with spaces or a non-number makes Integer.parseInt throw NumberFormatException.
			String pages[] = strPageList.split(",");		
			int[] pageNumbers = new int[pages.length];
			for (int i=0; i < pages.length; i++)
			{
			  pageNumbers[i] = Integer.parseInt(pages[i]);
			}       
			
			// 0 = no version, 1 = content version, 2 = major version
			int versionType     = 0;
			boolean newVersion = true;
			// Two preferences each default to true when absent: new-version false gives 0;
			// otherwise content_version true gives 1 and false gives 2. Boolean.parseBoolean
			// treats any value except a case-insensitive "true" as false, so a content_version of
			// "yes" yields 2.
			if( TaskSpaceUtil.readPreference( "page_delete_data_new_version" ) != null )
			{
				newVersion = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_delete_data_new_version" ) );
			}
			if( newVersion )
			{
				//Check autoversion option
				boolean autoverMode = true;
				if( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) != null )
				{
					autoverMode = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) );
				}
				
				if( autoverMode )
				{
					versionType = 1;
				}
				else
				{
					versionType = 2;
				}  
			}

			// Null when the preference is unset; it is passed through unchanged as the check-in
			// comment.
			String strCheckinMessage = TaskSpaceUtil.readPreference( "page_delete_data_commentts" );

			pageModificationComponent.deletePages(m_strObjectId, pageNumbers, versionType, strCheckinMessage);			
		}
		else
		{
			// The original arguments, including the page list, are forwarded to the client-side
			// handler.
			setClientEvent( "launchPageDeletionWizard", arguments );				
		}
	}
	
	/**
	 * Delegates the wizard launch to the contained component with the same control and arguments.
	 */
	public void onLaunchDeletePageWizard( Control ctl, ArgumentList args )
	{
		PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();		
		pageModificationComponent.launchDeletePageWizard( ctl, args );		
	}
	
	/**
	 * Extract page event handler
	 * @param ctl
	 * @param arguments
	 */
    public void onExtractPages(Control ctl, ArgumentList arguments)
    {
    	m_strPageList = arguments.get( "pages" );    	
    	// As with delete, only the exact value "true" extracts immediately; anything else asks the
    	// client to open the extraction wizard.
    	String strAskConfirmation = TaskSpaceUtil.readPreference( "page_extrat_confirmation" );
    	
		if( "true".equals( strAskConfirmation ) )
		{
			boolean openExtracted = true;
			if( TaskSpaceUtil.readPreference( "page_extract_data_launch_openitem" ) != null )
			{
				openExtracted = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_extract_data_launch_openitem" ) );
			}
			
			// Unlike the other flags here, removing the extracted pages defaults to false when its
			// preference is absent.
			boolean removePage  = false;
			if( TaskSpaceUtil.readPreference( "page_extract_data_delete_pages" ) != null )
			{
				removePage = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_extract_data_delete_pages" ) );
			}
			
			// 0 = no version, 1 = content version, 2 = major version
			int versionType     = 0;
			// Same version-type derivation as in onDeletePages, driven by the extract new-version
			// preference.
			boolean newVersion = true;
			if( TaskSpaceUtil.readPreference( "page_extract_data_new_version" ) != null )
			{
				newVersion = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_extract_data_new_version" ) );
			}
			if( newVersion )
			{
				//Check autoversion option
				boolean autoverMode = true;
				if( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) != null )
				{
					autoverMode = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) );
				}
				
				if( autoverMode )
				{
					versionType = 1;
				}
				else
				{
					versionType = 2;
				}  
			}
			
			boolean copyMetaData = true;
			if( TaskSpaceUtil.readPreference( "page_extract_data_copy_metadata" ) != null )
			{
				copyMetaData = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_extract_data_copy_metadata" ) );
			}

			String strCheckinMessage = TaskSpaceUtil.readPreference( "page_extract_data_comments" );

			PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
			
			String pages[] = m_strPageList.split(",");		
			int[] pageNumbers = new int[pages.length];
			for (int i=0; i < pages.length; i++)
			{
			  pageNumbers[i] = Integer.parseInt(pages[i]);
			}       			
			
			// The localized format is applied with the object name as its only argument; a format
			// "%s - extract" with name "Invoice" would give "Invoice - extract".
			String strFileName = String.format(this.getString("MSG_EXTRACT_FILENAME_FORMAT"), m_strObjectName);

	        // The new object takes the source's type and primary folder; the returned id is the
	        // only link to it.
	        String newObjectId = pageModificationComponent.extractPages( m_strObjectId, pageNumbers, removePage, versionType, copyMetaData, strCheckinMessage, strFileName, m_strObjectType, m_strTargetFolder );
	        
	        // Only when the open preference is true are the return values set and
	        // setComponentReturn called; otherwise the new id is not handed back.
	        if( openExtracted == true )
	        {
	            setReturnValue("objectId", newObjectId);
	            setReturnValue("objectType", m_strObjectType);
	            setReturnValue("success", "true");
				
	            setComponentReturn();	        	
	        }
		}
		else
		{		
			setClientEvent( "launchPageExtractionWizard", arguments );		
		}
		
    }    
        
	/**
	 * Event handler for extract pages dialog
	 * @param ctl
	 * @param args
	 */
	public void onLaunchExtractPageWizard( Control ctl, ArgumentList args )
	{
    	// Saved for onReturn, which this container receives as the return listener of the nested
    	// confirmation container and which parses this list.
    	m_strPageList = args.get( "pages" );
    	
    	ArgumentList arg = new ArgumentList();
    	arg.add( "component", "extractpageconfirmation" );
    	// onReturn reads this mode back through getOperationMode and extracts only for
    	// ExtractMode.
    	arg.add( "mode", "ExtractMode" );
    	arg.add( "pages", m_strPageList );
    	arg.add( "objectId", m_strObjectId );
    	
    	setComponentNested( "pagemodificationconfirmationcontainer", arg, getContext(), this );        			
	}
    
	/**
	 * Reorder pages event handler
	 * @param ctl
	 * @param arguments
	 */
	public void onReorderPages(Control ctl, ArgumentList arguments)
	{
		// Same confirmation rule as delete; the reorder preferences supply the version type and
		// the comment.
		String strAskConfirmation = TaskSpaceUtil.readPreference( "page_reorder_confirmation" );
		if( "true".equals( strAskConfirmation ) )
		{
			// 0 = no version, 1 = content version, 2 = major version
			int versionType = 0;
			boolean newVersion = true;
			if( TaskSpaceUtil.readPreference( "page_reorder_data_new_version" ) != null )
			{
				newVersion = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "page_reorder_data_new_version" ) );
			}
			if( newVersion )
			{
				//Check autoversion option
				boolean autoverMode = true;
				if( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) != null )
				{
					autoverMode = Boolean.parseBoolean( TaskSpaceUtil.readPreference( "com.seldevia.taskspace.content_version" ) );
				}
				
				if( autoverMode )
				{
					versionType = 1;
				}
				else
				{
					versionType = 2;
				}  
			}
			
			String strCheckinMessage = TaskSpaceUtil.readPreference( "page_reorder_data_commentts" );

			
			// Unlike delete and extract, the page list reaches the component as the raw string
			// without being parsed into numbers.
			String strPageList = arguments.get( "pages" );
			PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
			pageModificationComponent.reorderPages( m_strObjectId, strPageList, versionType, strCheckinMessage );
		}
		else
		{
			setClientEvent( "launchPageReorderWizard", arguments );			
		}
	}
	
	public void onLaunchReorderPageDialog( Control ctl, ArgumentList args )
	{
		PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
		pageModificationComponent.launchReorderPageDialog( ctl, args );		
	}

    /**
	 * Insert new page event handler
	 * @param ctl
	 * @param args
	 */       	
	public void onLaunchInsertPageDialog( Control ctl, ArgumentList args )
	{
		PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
		pageModificationComponent.launchInsertPageDialog( ctl, args );		
	}
	
	public void onLaunchInsertPageConfirmation( Control ctl, ArgumentList args )
	{
		PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
		pageModificationComponent.launchInsertPageConfirmation( ctl, args );		
	}
	
	/*---------------------------------------------------------
	 *	Component event handlers
	 *---------------------------------------------------------*/	
	public void onReturn(Form form, Map resultArgs) 
	{
		// Only results from the confirmation container are handled; any other returning form is
		// ignored, as is any result whose success value is not "true" (case-insensitive).
		if( form instanceof PageModificationConfirmationContainer ) 
		{
            Map map = resultArgs;
            String strSuccess = (String) map.get("success");
            
            if( "true".equalsIgnoreCase(strSuccess) ) 
            {
            	try {
            		
                    // Relies on m_strPageList from onLaunchExtractPageWizard; a parse failure here
                    // is caught below and reported as ERR_EXTRACT_PAGES.
                    String pages[] = m_strPageList.split(",");		
                    int[] pageNumbers = new int[pages.length];
                    for (int i=0; i < pages.length; i++)
                    {
                      pageNumbers[i] = Integer.parseInt(pages[i]);
                    } 	            		
            		
            		if( "ExtractMode".equals( ((PageModificationConfirmationContainer)form).getOperationMode() ) )
            		{
                        boolean removePages = ((PageModificationConfirmationContainer)form).getDeletePages();
                        
                        // Versioning applies only when pages are removed from the source:
                        // direction "major" gives 2 and "minor" gives 1, while any other
                        // direction, or keeping the pages, gives 0.
                        int versionType = 0;
                        if( removePages )
                        {
                        	String strCheckinDirection = ((PageModificationConfirmationContainer)form).getCheckinDirection();
                        	if( "major".equals( strCheckinDirection ) )
                        	{
                            	versionType = 2;
                        	}
                        	else
                        	if( "minor".equals( strCheckinDirection ) )
                        	{
                        		versionType = 1;
                        	}
                        }  

                        boolean metaDataKept = ((PageModificationConfirmationContainer)form).getCopyMetadata();
                        String strCheckinMessage = ((PageModificationConfirmationContainer)form).getActionComments();
                        
                        PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
            	        String strFileName = String.format(this.getString("MSG_EXTRACT_FILENAME_FORMAT"), m_strObjectName);
            	        String newObjectId = pageModificationComponent.extractPages(m_strObjectId, pageNumbers, removePages, versionType, metaDataKept, strCheckinMessage, strFileName, m_strObjectType, m_strTargetFolder );
                        
                        setReturnValue("objectId", newObjectId);
                        setReturnValue("objectType", m_strObjectType);
                        setReturnValue("success", "true");
						
                        setComponentReturn();            			
            		}
            	} catch (Exception e) {
            		// Any exception from parsing, the form getters or the extraction is rethrown
            		// with the localized extract error text.
            		throw new WrapperRuntimeException(getString("ERR_EXTRACT_PAGES"), e);
            	}
            }
        }
	}	
	
	/**
	 * Unlocking is attempted only when an object id was received; a DfException from unlock is
	 * swallowed, and cancelling returns true either way.
	 */
	public boolean onCancelChanges()
	{
		if( null != m_strObjectId )
		{
			try {
				PageModificationComponent pageModificationComponent = (PageModificationComponent)getContainedComponent();
				pageModificationComponent.unlockDocument( m_strObjectId );
			} catch (DfException e) {
			}
		}
		
		return true;
	}
}
