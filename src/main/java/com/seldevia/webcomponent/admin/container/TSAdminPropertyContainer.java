/*
 * Hosts a tabbed property sheet or wizard that creates or edits one repository object through an
 * admin session. The object is kept in session state under the objectId argument, or "newobject",
 * so pages reach it through getDfTypedObject and onExit removes it. Navigation validates the
 * current page first and, for a new object, unlocks visible tabs step by step. OK stays disabled
 * until a new object's last page is visited and while the page's privilege and write-access
 * validators deny it. Commit saves the object, then either updates the federation log for a
 * globally managed user in a governing repository or relates a saved type to the current
 * application.
 */
package com.seldevia.webcomponent.admin.container;

import com.seldevia.admin.DaSession;
import com.seldevia.admin.IDaSession;
import com.seldevia.admin.object.IDfJob;
import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.admin.DfAdminUtils;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.admin.control.accessvalidator.WriteAccessValidator;
import com.seldevia.webcomponent.admin.control.privilegevalidator.PrivilegeValidator;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

import java.util.Iterator;

public class TSAdminPropertyContainer extends PropertySheetWizardContainer implements ITypedObjectContainer{
	// DFC objects
	protected IDfSession m_dfcSession;
	/**
	 * Admin session wrapping m_dfcSession; the edited object is fetched or created through it.
	 */
	protected IDaSession m_daSession;
	protected String m_objectId;
	private boolean m_infoVisible;
	protected String m_objectType;
	protected boolean m_setUpProcessed;
	/**
	 * When set through setCommitChangesProcessedFlag, onCommitChanges still runs the container
	 * commit but skips saving.
	 */
	protected boolean m_commitChangesProcessed;
	/**
	 * Last answer from a page's privilege validator, kept so a later page without that validator
	 * still blocks OK after a denial.
	 */
	protected boolean m_privilegeToSave;
	/**
	 * Last answer from a page's write-access validator, kept the same way as m_privilegeToSave.
	 */
	protected boolean m_writeAccess;
	/**
	 * Set once canCommitChanges finds no next component; after that, OK is no longer held back for
	 * a new object.
	 */
	protected boolean m_bVisitedLastComponent;

	public TSAdminPropertyContainer() {
		m_dfcSession = null;
		m_daSession = null;
		m_objectId = null;
		m_infoVisible = false;
		m_objectType = null;
		m_setUpProcessed = false;
		m_commitChangesProcessed = false;
		m_privilegeToSave = true;
		m_writeAccess = true;
		m_bVisitedLastComponent = false;
	}

	public void onInit( ArgumentList args) {
		super.onInit( args);
		if ( !m_setUpProcessed) {
			setContainedComponentArgs( args);
			m_objectType = lookupString( "objecttype");
			m_objectId = args.get( "objectId");
			// A missing or empty id returns the component with MSG_INVALID_OBJECT and stores
			// nothing in session state.
			if ( m_objectId == null || m_objectId.equals( "")) {
				setComponentReturn();
				ErrorMessageService.getService().setNonFatalError( this,
						"MSG_INVALID_OBJECT", null);
				return;
			}
			m_dfcSession = getDfSession( 1);
			// The admin session wraps the DFC session taken from getDfSession(1), and both are
			// kept for the commit.
			m_daSession = DaSession.getDaSession( m_dfcSession);
			Object dfcObject;
			try {
				if ( !m_objectId.equals( "newobject")) {
					DfId aDfId = new DfId( m_objectId);
					dfcObject = m_daSession.getObject(aDfId);
					setInfoVisible( true);
				}
				else {
					dfcObject = m_daSession.newObject(m_objectType);
					enableInitialTabs();
					setInfoVisible( true);
				}
			}
			catch ( DfException ex) {
				throw new WrapperRuntimeException( "Error in initializing object "
						+ ex.getMessage());
			}
			// Stored under the id string, so for a new object the key is "newobject";
			// getDfTypedObject, commit, cancel and onExit all read the object back by this key.
			SessionState.setAttribute( m_objectId, dfcObject);
		}
	}

	public boolean canCommitChanges() {
		boolean canOK = super.canCommitChanges();

		// For a new object, OK stays disabled until
		// the last component has been visited.
		if ( m_objectId.equals( "newobject")) {
			// Example: for a new object on tab 1 of 3, canOK becomes false; on the last tab
			// hasNextComponent is false, so the flag is set and OK stays available even after
			// going back.
			if ( !m_bVisitedLastComponent && hasNextComponent())
				canOK = false;
			else
				m_bVisitedLastComponent = true;
		}

		// Inside this block, each validator present on the page assigns its own answer to canOK,
		// so when both are present the write-access answer is the one returned.
		if ( canOK) {
			Component c = getContainedComponent();
			if ( c != null) {
				PrivilegeValidator privilegeValidator = ( PrivilegeValidator)c
						.getControl( "privilegevalidator");
				if ( privilegeValidator != null) {
					canOK = privilegeValidator.isUserAssignedPrivilege();
					m_privilegeToSave = canOK;
				}
				else if ( !m_privilegeToSave)
					canOK = m_privilegeToSave;

				WriteAccessValidator writeValidator = ( WriteAccessValidator)c
						.getControl( "writeaccessvalidator");
				if ( writeValidator != null) {
					canOK = writeValidator.isWritePermit();
					m_writeAccess = canOK;
				}
				else if ( !m_writeAccess)
					canOK = m_writeAccess;
			}
		}
		return canOK;
	}

	public boolean onCommitChanges() {
		boolean completed = super.onCommitChanges();
		// The container commit always runs first; the object is saved only when that commit
		// succeeded and the processed flag is not set.
		if ( !m_commitChangesProcessed && completed) {
			IDfPersistentObject dfcObject = null;
			try {
				Object editedObject = SessionState.getAttribute( m_objectId);
				if ( editedObject instanceof IDfPersistentObject) {
					dfcObject = (IDfPersistentObject)editedObject;
					dfcObject.save();
					// A newly created job is flushed from the session cache.
					if ( m_objectId.equals( "newobject") && editedObject instanceof IDfJob)
						m_dfcSession.flushObject( dfcObject.getObjectId());
					// Only a globally managed user in a governing repository goes on to the
					// federation log update; every other persistent object returns here after
					// saving.
					if ( !(editedObject instanceof IDfUser) || !((IDfUser) editedObject).isGloballyManaged() || !DfAdminUtils.isDocbaseGoverning(m_dfcSession))
						return completed;

					IDfQuery query = new DfQuery();
					IDfCollection col = null;
					try {
					String updateQuery = "update dm_federation_log set change_type='DefaultFolder' where change_type='default_folder'";
					query.setDQL(updateQuery);
					// The query runs as DF_EXEC_QUERY; the collection is closed in the finally
					// block even when the query fails.
					col = query.execute(m_dfcSession, IDfQuery.DF_EXEC_QUERY);
					}
					finally {
					if (col != null) {
					col.close();
					}
					}
					return completed;

				}else if (editedObject instanceof IDfTypeEx){
					IDfTypeEx typeObj = (IDfTypeEx)editedObject;
					typeObj.save();
					String appName = (String)SessionState.getAttribute("app");
					// The type belongs to the current TaskSpace application ("app" session attribute);
					// in the plain administration there is none, and the type is related to nothing.
					IDfSysObject application = appName == null ? null : ArchiveUtil.findFromApplicationName(getDfSession(), appName);
					if (application == null)
						return completed;
					// A new dm_relation links the application as parent to the saved type's
					// dm_type object as child, found by its lower-cased name. Every commit that
					// reaches this path creates another relation.
					IDfRelationType relationType = (IDfRelationType) getDfSession().getObjectByQualification("dm_relation_type where relation_name = '"+"ts_type_rel"+"'");
					IDfType parent = (IDfType) getDfSession().getObjectByQualification("dm_type where name = '"+escapeDqlLiteral(typeObj.getName().toLowerCase())+"'");
					IDfRelation rel = (IDfRelation) getDfSession().newObject("dm_relation");
					rel.setParentId(application.getObjectId());
					rel.setChildId(parent.getObjectId());
					rel.setRelationName(relationType.getRelationName());
					rel.setDescription("This is a relationship between taskspace applications and types");
					rel.save();
				}
			}
			catch ( DfException ex) {
				ErrorMessageService.getService().setNonFatalError( this,
						"MSG_COMMIT_ERROR", ex);
				// Any DfException from save, flush, query or relation steps reports
				// MSG_COMMIT_ERROR and makes the commit return false.
				completed = false;
			}
		}
		return completed;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted DQL string literal; for example,
	 * a'b becomes a''b.
	 */
	private static String escapeDqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean canCancelChanges() {
		return true;
	}
	public boolean onCancelChanges() {
		boolean completed = true;
		try {
			Object editedObject = SessionState.getAttribute( m_objectId);
			if ( editedObject instanceof IDfPersistentObject) {
				IDfPersistentObject dfcObject = (IDfPersistentObject)editedObject;
				dfcObject.revert();
			}
		}
		catch ( DfException ex) {
			ErrorMessageService.getService().setNonFatalError( this,
					"MSG_CANCEL_ERROR", ex);
			// As in the plain container, cancel reports completion even after a revert error.
			completed = true;
		}
		return completed;
	}

	public boolean canRevertChanges() {
		return true;
	}

	public boolean onRevertChanges() {
		return true;
	}

	public void onExit() {
		SessionState.removeAttribute( m_objectId);
		super.onExit();
	}

	public String getString( String key) {
		String text = null;
		Component c = getContainedComponent();
		if ( c != null) {
			if ( key != null && key.equals( "MSG_OBJECT"))
			{
				if ( ( c).stringExists( key))
				{
					text = ( c).getString( key);
				}
				else
				{
					if ( m_objectId.equals( "newobject"))
					{
						text = getNlsClass().getString( key, LocaleService.getLocale());
					}
					else
					{
						text = super.getString( key);
					}
				}
			}
			else if ( key != null && key.equals( "MSG_TITLE"))
			{
				if ( m_objectId.equals( "newobject"))
					text = super.getString( "MSG_TITLE_NEW");
				else
					text = super.getString( "MSG_TITLE_EXISTING");
			}
			else if ( key != null && key.equals( "MSG_HEADER"))
			{
				if ( m_objectId.equals( "newobject"))
					text = super.getString( "MSG_HEADER_NEW");
				else
					text = super.getString( "MSG_HEADER_EXISTING");
			}
			else
			{
				if ( ( c).stringExists( key))
				{
					text = ( c).getString( key);
				}
				else
				{
					text = super.getString( key);
				}
				// For a new object with more than one visible and enabled tab, MSG_OK and
				// MSG_OK_TIP are replaced by MSG_FINISH, so the button reads as a wizard finish.
				if ( ( key != null) && m_objectId.equals( "newobject") && ( key.equals( "MSG_OK") || key.equals( "MSG_OK_TIP")))
				{
					int ntab = getTabCount();
					if ( ntab > 1)
					{
						// The nested call uses key MSG_FINISH, which is neither MSG_OK nor
						// MSG_OK_TIP, so it stops after one level.
						text = getString( "MSG_FINISH");
					}
				}
			}
		}
		return text;
	}

	public boolean onNextComponent( Control control, ArgumentList args) {
		Component c = getContainedComponent();
		( c).validate();
		if ( ( c).getIsValid())
		{
			if ( m_objectId.equals( "newobject"))
				enableNextTab( false);
			return super.onNextComponent( control, args);
		} else
		{
			return false;
		}
	}

	public boolean onPrevComponent( Control control, ArgumentList args) {
		Component c = getContainedComponent();
		( c).validate();
		if ( ( c).getIsValid())
		{
			return super.onPrevComponent( control, args);
		}
		else
		{
			return false;
		}
	}
	public void onTabSelected( Tab tab, ArgumentList args) {
		Component c = getContainedComponent();
		( c).validate();
		if ( ( c).getIsValid())
		{
			if ( m_objectId.equals( "newobject"))
			{
				enableNextTab( true);
			}
			super.onTabSelected( tab, args);
		} else
		{
			changeTabSelection();
		}
	}

	protected void enableInitialTabs() {
		Tabbar tabs = ( Tabbar)getControl( "tabs");
		if ( tabs != null)
		{
			Tab currentTab = tabs.getSelectedTab();
			for ( Iterator it = tabs.getTabs(); it.hasNext();)
			{
				Tab a = (Tab)it.next();
				if ( a.equals( currentTab))
				{
					a = null;
					if ( it.hasNext())
					{
						a = (Tab)it.next();
						a.setEnabled( true);
					}
				} else
				{
					a.setEnabled( false);
				}
			}

		}
	}

	/**
	 * Unlike the plain container, it skips tabs that are not visible. After the selected tab it
	 * enables the next visible tab and, when selectedTab is false, the next visible tab after
	 * that. Example: tabs A (selected), B (hidden), C, D, E with selectedTab false enable C and D.
	 */
	protected void enableNextTab( boolean selectedTab) {
		Tabbar tabs = ( Tabbar)getControl( "tabs");
		if ( tabs != null)
		{
			Tab currentTab = tabs.getSelectedTab();
			for ( Iterator it = tabs.getTabs(); it.hasNext();)
			{
				Tab a = (Tab)it.next();
				if ( a.equals( currentTab))
				{
					boolean found = false;
					while ( it.hasNext() && !found)
					{
						a = (Tab)it.next();
						if ( a.isVisible())
						{
							found = true;
							a.setEnabled( true);
						}
						// The inner search resets found and leaves it true once the second tab is
						// enabled, which also ends the outer search.
						if ( !selectedTab && found)
						{
							found = false;
							while ( it.hasNext() && !found)
							{
								a = (Tab)it.next();
								if ( a.isVisible())
								{
									found = true;
									a.setEnabled( true);
								}
							}

						}
					}
				}
			}

		}
	}

	protected void changeTabSelection() {
		Tabbar tabs = ( Tabbar)getControl( "tabs");
		if ( tabs != null)
		{
			String cid = getContainedComponentId();
			setCurrentComponent( cid);
			tabs.setValue( cid);
		}
	}

	public void setInfoVisible( boolean visible) {
		m_infoVisible = visible;
	}

	public boolean isInfoVisible() {
		return m_infoVisible;
	}

	public String getObjectType() {
		return m_objectType;
	}
	public void setProcessedFlag( boolean processed) {
		m_setUpProcessed = processed;
	}

	public void setCommitChangesProcessedFlag( boolean processed) {
		m_commitChangesProcessed = processed;
	}

	public IDfTypedObject getDfTypedObject() {
		// Returns whatever is stored under the id, and null once onExit has removed it.
		return (IDfTypedObject) SessionState.getAttribute( m_objectId);
	}

	public void updateControls()
	{
		super.updateControls();
		// Buttons are relabelled after every control update, since enabling tabs changes the tab
		// count.
		updateWizardButtons();
	}

	/**
	 * Counts only tabs that are both visible and enabled, so tabs still locked by
	 * enableInitialTabs are left out; returns 0 without a tab bar.
	 */
	protected int getTabCount()
	{
		Tabbar tabs = ( Tabbar)getControl( "tabs");
		if ( tabs == null)
		{
			return 0;
		}
		int ntab = 0;
		for ( Iterator it = tabs.getTabs(); it.hasNext();)
		{
			Tab a = (Tab)it.next();
			if ( a.isVisible() && a.isEnabled())
			{
				ntab++;
			}
		}

		return ntab;
	}

	protected void updateWizardButtons()
	{
		/*
		 * For a new object with more than one enabled tab, the "Ok" button
		 * is labelled "Finish". For an existing object, the "Ok" label is
		 * kept and the wizard navigation buttons are hidden.
		 */
		if ( m_objectId.equals( "newobject"))
		{
			Button okBtn = ( Button)getControl( "ok", Button.class);
			int ntab = getTabCount();
			if ( ntab > 1)
			{
				// Example: with two visible, enabled tabs, ntab is 2 and OK shows MSG_FINISH; with
				// one, it keeps its label.
				okBtn.setLabel( getString( "MSG_FINISH"));
			}
		}
		else
		{
			Button okBtn = ( Button)getControl( "ok", Button.class);
			// For an existing object, getString passes MSG_OK through unchanged, because the
			// Finish substitution applies only to "newobject".
			okBtn.setLabel( getString( "MSG_OK"));

			// Hide and disable the "NextComponent" and "PrevComponent" buttons.
			Control control = getControl( "componentnext", Button.class);
			control.setVisible( false);
			control = getControl( "componentprev", Button.class);
			control.setVisible( false);
			control = getControl( "componentnext", Button.class);
			control.setEnabled( false);
			control = getControl( "componentprev", Button.class);
			control.setEnabled( false);
		}
	}
}
