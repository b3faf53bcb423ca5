package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.records.rm.FormalRecordBean;
import com.seldevia.records.rm.IFormalRecordService;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewContainer;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeclareFormalRecordContainer extends NewContainer
												implements IReturnListener
{
	public final static String FORMAL_RECORD_TEMP_FOLDER = "/System/Applications/RmConfig/RM RecordTemp";

	private static String		m_strNewComponentName = "declareformalrecord";
	private ArgumentList		m_args = null;
	private Map					m_selectedDocs = null;
	private boolean				m_isContinue = true;
	private IDfList 			m_sysObjectIds = new DfList();


	public DeclareFormalRecordContainer( )
	{
	}


	public void onInit( ArgumentList args )
	{
		m_args = args;
		// This must run before checkForConditions, which walks m_sysObjectIds. When any object
		// fails the check, super.onInit is skipped and only the error prompt is shown.
		decodeArguments( m_args );		// sets m_sysObjectIds

		if ( checkForConditions() )		// parms check
		{
			super.onInit( args );

			final Label l = (Label)getControl( "docbasePath", Label.class );
			l.setLabel("");
		}
	}

 
	private boolean checkForConditions()
	{
		boolean ok = true;

		try
		{
			// For each object to convert to a record, check 
			// the object returned from dfc for lock and version
			// and report ALL objects meeting conditions
			//
			IDfSession session = getDfSession();

			StringBuffer lockedNames = new StringBuffer();
			StringBuffer notCurrentNames = new StringBuffer();
			StringBuffer snapshotNames = new StringBuffer();
			StringBuffer msg = new StringBuffer();

			for ( int i = 0; i < m_sysObjectIds.getCount(); i++ )
			{
				final IDfId  idObj = m_sysObjectIds.getId( i );
				final IDfSysObject dcObj = (IDfSysObject)ObjectCacheUtil.getObject(session, idObj.getId());
				// Objects the cache returns as null are skipped without a report. The snapshot
				// test applies to every object. The lock test runs only for current versions, so a
				// non-current object is reported as not current and never as locked.
				if ( dcObj != null ) 
				{
					// check snapshot version
					//
					if( !dcObj.getAssembledFromId().isNull() ) 
					{
						// Names are joined as "a, b" with no leading separator.
						if ( snapshotNames.length() > 0 )
							snapshotNames.append(", ");

						snapshotNames.append( dcObj.getObjectName() );
					}					

					// check current version
					//
					if( DocbaseUtil.isCurrentVersion( idObj, session ))
					{					
						// check locked version
						//
						String lockedby = dcObj.getLockOwner();
						if( lockedby != null && lockedby.length() > 0 )
						{
							// object is locked
							if ( lockedNames.length() > 0 )
								lockedNames.append(", ");

							lockedNames.append( dcObj.getObjectName() );
						}					
					}
					else
					{
						// object is not current version
						if ( notCurrentNames.length() > 0 )
							notCurrentNames.append(", ");

						notCurrentNames.append( dcObj.getObjectName() );
					}
				}
			}
		
			if ( lockedNames.length() > 0 ||
					snapshotNames.length() > 0 ||
					notCurrentNames.length() > 0 )
			{
				// Compose error message
				//
				msg.append(getString("MSG_ERROR_MSG")).append("\n\n");

				// Sections always appear in the same order: snapshot, not current, locked. Each
				// ends with a newline.
				if ( snapshotNames.length() > 0 )
				{
					final String names = snapshotNames.toString();
					msg.append(getString( "MSG_SNAPSHOT", new String[] {names + "\n"}));
				}
				if ( notCurrentNames.length() > 0 )
				{
					final String names = notCurrentNames.toString();
					msg.append(getString( "MSG_NOT_CURRENT", new String[] {names + "\n"}));
				}
				if ( lockedNames.length() > 0 )
				{
					final String names = lockedNames.toString();
					msg.append(getString( "MSG_LOCKED", new String[] {names + "\n"}));
				}


				// Show combined messages in alert
				//
				ok = false;
				displayPrompt( msg.toString() );
			}

			return ok;
		}
		catch (DfException dfEx)
		{
			// The DfException becomes an unchecked exception, so it leaves onInit unhandled.
			throw new WrapperRuntimeException( getString("MSG_ERROR_DECLARING_RECORD"), dfEx );
		}
	}

	private void displayPrompt( String msg )
	{
		final ArgumentList arglist_ = new ArgumentList();
		arglist_.add("title", getString("MSG_ERROR"));
		arglist_.add("icon", "stop"); //$NON-NLS-1$
		arglist_.add("message", msg );
		arglist_.add("button", new String[] { "ok" });
	    
		setComponentNested("prompt", arglist_, getContext(), this);
	}

	public void onReturn(Form form, Map rtnValues)
	{
		// The prompt offers only an "ok" button. Returning from it ends this component and clears
		// m_isContinue.
		if (rtnValues.get("button").equals( "ok" ))
		{
			m_isContinue = false;
			setComponentReturn();
		}
	}

	public int getNumberOfDocumentsSelected() 
	{
		return m_sysObjectIds.getCount();
	}

	public boolean onCommitChanges( ) 
	{
		boolean retval = super.onCommitChanges();
		if ( retval )
		{
			// Records are created only after the base commit succeeds.
			retval = createObject();
		}
		return retval;
	}


	public boolean onCancelChanges( ) 
	{
		m_isContinue = false;
		return super.onCancelChanges();
	}


	
	public boolean isCompositeRecord()
	{
		// Every delegating getter assumes the first contained component is a DeclareFormalRecord;
		// any other type raises ClassCastException.
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.isCompositeRecord();
	}
	
	public String getRecordType()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.getRecordType();
	}

	public IDfId getFormTemplateId()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.getFormTemplateId();
	}


	public boolean shouldAutomaticallySubscribe()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.shouldAutomaticallySubscribe();
	}

	public boolean isContinue()
	{
		return m_isContinue;
	}

	public String getFilePlanPath()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.getFilePlanPath();
	}

	public boolean isAllChildrenToBeUnlinkedFromCurrentFolders()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.isAllChildrenToBeUnlinkedFromCurrentFolders();
	}

	public IDfId getFilePlanPathId()
	{
		final DeclareFormalRecord comp = 
				(DeclareFormalRecord)(getContainedComponents().get(0));
		return comp.getFilePlanPathId();
	}


	public Map getSelectedDocs()
	{
		return m_selectedDocs;
	}

	/******************
	 * Protected methods. 
	 ******************/

	@Override
	protected boolean createObject() 
	{
		// The map is a TreeMap, so records are created in ascending id order and a repeated id in
		// the selection yields one record. The first failed creation stops the loop and returns
		// false. The arguments are still rewritten afterwards, so records already made are passed
		// on.
		boolean retval = true;
		IDfId idNewRecord;
		
		// Compose list of all of the initially selected objects: put /*old id*/, /*new id*/ into a Map
		//
		m_selectedDocs = getSelectedInitialDocs();
		
		if( !isCompositeRecord() )
		{			
			// Call RM Service to create a formal record for each selected object
			//
			for( Iterator it = m_selectedDocs.keySet().iterator(); it.hasNext(); )
			{
				String id = (String) it.next();
				idNewRecord = createNewRecord( new DfId(id) );
				if( idNewRecord != null )
				{
					m_selectedDocs.put( id, idNewRecord.getId() );
				}
				else
				{	
					retval = false;
					break;
				}
			}		
		}
		else
		{
			// Otherwise it will be one record
			//
			idNewRecord = createNewCompositeRecord( m_selectedDocs );
			
			// add a new formal record id to the list of initially selected docs
			String key = (String)((TreeMap)m_selectedDocs).firstKey();
			// The single composite record is stored under the smallest selected id, so only that
			// entry's argument survives updateArguments. The cast depends on
			// getSelectedInitialDocs building a TreeMap.
			if( idNewRecord != null )
			{
				m_selectedDocs.put( key, idNewRecord.getId() );
			}
			else
			{
				retval = false;
			}
			
		}
		
		// replace the object ids in the arglist with the new record ids
		updateComponentParams();

		return retval;
	}

	/**
	 * Creates a Map of SysObject id - newRecordId mappings, with every new record id
	 * initially set to the null id.
	 *
	 * @return A Map of SysObject id - newRecordId mappings
	 */
	private Map getSelectedInitialDocs()
	{
		final Map imap = new TreeMap();
		try
		{
			for ( int i = 0;  i < m_sysObjectIds.getCount(); i++ )
			{
				// Map format /*sysobject id*/ - /*new record Id*/  e.g. "0900002f80001430" - "0c00002f80003280"
				imap.put( ((IDfId)m_sysObjectIds.get(i)).getId() , "0000000000000000" );
			}
		}
		catch (DfException dfEx)
		{
			setReturnError("MSG_ERROR_DECLARING_RECORD", null, dfEx);
			WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_DECLARING_RECORD", dfEx);
		}

		// After a DfException the map holds only the ids read before the failure.
		return imap;
	}

	/**
	 * Creates a new composite formal record.
	 *
	 * @return Id of the new formal record object
	 */
	private IDfId createNewCompositeRecord( Map selectedDocs )
	{
		IDfId idFormalRecord = null;
		try
		{
//			Construct a new formal record bean
			final FormalRecordBean formalRecordBean = new FormalRecordBean();
			// The composite record is named from a resource string, not from any selected object.
			formalRecordBean.setName( getString("MSG_DEFAULT_COMPOSITE_RECORD_NAME") );
			formalRecordBean.setFormTemplateId( getFormTemplateId() );
			formalRecordBean.setFilePlanPath( getFilePlanPath() );
		
//			Pass the bean on to the service
			final IFormalRecordService formalRecordService = (IFormalRecordService) DfClient
																					.getLocalClient()
																					.newModule( getDfSession().getDocbaseName(),
																								IFormalRecordService.class.getName(),
																								getDfSession().getSessionManager());

			idFormalRecord = formalRecordService.createFormalRecordShell( formalRecordBean );
		}
		catch (DfException dfEx)
		{
			setReturnError("MSG_ERROR_DECLARING_RECORD", null, dfEx);
			WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_DECLARING_RECORD", dfEx);
		}
		
		return idFormalRecord;
	}

	/**
	 * Creates a new formal record named after the given object.
	 *
	 * @return Id of the new formal record object, or null on error
	 */
	private IDfId createNewRecord( IDfId idObject )
	{
		IDfId idFormalRecord = null;
		try
		{
			// The record takes the source object's name. A DfException leaves the result null,
			// which makes createObject stop.
			final String name = ((IDfSysObject)getDfSession().getObject(idObject)).getObjectName();
			
//			Construct a new formal record bean
			final FormalRecordBean formalRecordBean = new FormalRecordBean();
			formalRecordBean.setName( name );
			formalRecordBean.setFormTemplateId( getFormTemplateId() );
			formalRecordBean.setFilePlanPath( getFilePlanPath() );

//			Pass the bean on to the service
			final IFormalRecordService formalRecordService = (IFormalRecordService) DfClient
																					.getLocalClient()
																					.newModule( getDfSession().getDocbaseName(),
																								IFormalRecordService.class.getName(),
																								getDfSession().getSessionManager());

			idFormalRecord = formalRecordService.createFormalRecordShell( formalRecordBean );
			// Subscribing needs the new record's id, so it can only follow shell creation.
			handleSubscription( idFormalRecord.toString() );

		}
		catch (DfException dfEx)
		{
			setReturnError("MSG_ERROR_DECLARING_RECORD", null, dfEx);
			WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_DECLARING_RECORD", dfEx);
		}
		
		return idFormalRecord;
	}
	

	/**
	 * Subscribes to the new record if automatic subscription was chosen.
	 */
	private void handleSubscription( String idFormalRecord )
	{
        if (shouldAutomaticallySubscribe())
        {
            ISubscriptions subscriptionService = new SubscriptionsHttpBinding().getSubscriptionsService();
            String docbase = SessionManagerHttpBinding.getCurrentDocbase();

            // A missing or uninstalled subscription service is only a non-fatal error. The record
            // stays created and its id is still returned.
            if ((subscriptionService == null) ||
               (subscriptionService.isInstalled(docbase) == false))
            {
				setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null, null);
				WebComponentErrorService.getService().setNonFatalError( this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
            }
            else
            {
                subscriptionService.subscribe(docbase, idFormalRecord);
            }
        }
	}

	/**
	 * Updates the component's ArgumentList with the new record ids.
	 */
	private void updateComponentParams( )
	{
		updateArguments(m_args);
	}

	@Override
	protected String getNewComponentName() 
	{
        return m_strNewComponentName;
	}
	

	/******************
	 * Private method. 
	 ******************/

	/**
	 * Decodes encoded argument list and sets m_sysObjectIds
	 * @param args  Encoded argument list. 
	 */
	private void decodeArguments(ArgumentList args)
	{
		final String componentArgs[] = args.getValues("componentArgs");
		final ArgumentList list[] = new ArgumentList[componentArgs.length];

		try
		{
			for (int i = 0; i < componentArgs.length; i++)
			{
				// Each componentArgs value is an encoded ArgumentList carrying an "objectId". Ids
				// are appended in argument order, and after a DfException the ids decoded so far
				// are kept.
				list[i] = ArgumentList.decode(componentArgs[i]);
				m_sysObjectIds.append( new DfId(list[i].get("objectId")) );
			}
		}
		catch (DfException dfEx)
		{
			setReturnError("MSG_ERROR_DECLARING_RECORD", null, dfEx);
			WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_DECLARING_RECORD", dfEx);
		}
	}


	/**
	 * Replaces the "objectId" in each component argument with the id of the newly created
	 * formal record, and drops the arguments for which no record was created.
	 * @param args  Encoded argument list. 
	 */
	private void updateArguments( ArgumentList args )
	{	
		final List list = new ArrayList();
		final String componentArgs[] = args.getValues("componentArgs");
		int len = 0;
		if ( componentArgs != null )
			len = componentArgs.length;

		final ArgumentList[] alist = new ArgumentList[ len ];

		for (int i = 0; i < componentArgs.length; i++)
		{
			alist[i] = ArgumentList.decode(componentArgs[i]);
			
			final String id = (String)alist[i].get( "objectId" );
			// Entries still holding the initial value set by getSelectedInitialDocs had no record
			// created, so their arguments are dropped and componentArgs can come back shorter. For
			// example, with selected ids A < B < C and B failing, only A's argument remains, now
			// pointing at A's record.
			final String formalRecord = (String)m_selectedDocs.get( id );
			
			// a new record is created
			if( !formalRecord.equals( "0000000000000000" ))
			{
				alist[i].replace( "objectId", formalRecord );
				list.add( ArgumentList.encode( alist[i] ));
			}
		}

		// Replace the componentArgs in argument list
		args.remove("componentArgs");
		final String arr[] = new String[ list.size() ];
		for ( int i = 0; i < list.size(); i++ )
		{
			arr[i] = (String)list.get( i );
		}
		args.add("componentArgs", arr );
	}

}
