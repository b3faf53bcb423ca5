package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.MultiDocbasePrincipalSupport;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Manages docbase sessions for the current user. A docbase counts as a J2EE connection when it has
 * a "<docbase>.user" entry in TrustedAuthenticatorCredentials and the session manager reports a
 * principal name.
 */
public class SessionZoo extends Form
{
	// J2EE docbases
	private Vector m_j2eeConnections;
	// Contents of TrustedAuthenticatorCredentials
	private Properties m_docbaseProps;
	
	/**
	 * Form member initialization
	 *
	 */ 
	public SessionZoo()
	{
		// Created here rather than in onInit, so m_docbaseProps is never null. If the load fails
		// it stays empty, and then no docbase counts as J2EE.
		m_docbaseProps = new Properties();		
	}

	/**
	 * Form initialization when launched
	 *
	 */ 
	public void onInit( ArgumentList argList )
	{	
		try
		{
			// Note: how a properties resource file can be retrieved and open
			// in a j2ee portable fashion
			m_docbaseProps.load(ResourceFileUtil.getPropertiesAsStream("com.seldevia.web.formext.session.TrustedAuthenticatorCredentials"));
		}
		catch (IOException ex)
		{
            setErrorMsg(ex);		 
		}

		// This must exist before the first onRender, because updateDocbaseList calls contains on
		// it.
		m_j2eeConnections = new Vector();
		
		createDocbaseDropDownList();
		
        clearErrorMsg();	
	}
	
	/**
	 * Form rendering
	 *
	 */ 
	public void onRender()
	{
		super.onRender();
		
		// The principal is installed only when the container reports an authenticated user.
		if(((HttpServletRequest)getPageContext().getRequest()).getUserPrincipal() != null)
			MultiDocbasePrincipalSupport.install(((HttpServletRequest)getPageContext().getRequest()).getUserPrincipal());
		
		updateJ2EEPrincipalLabel();
        updateCreateDocbaseDialog();
		updateCurrentDocbaseLabel();
        updateDocbaseList();
	}

	/**
	 * Connects to the docbase selected in the drop down list
	 *
	 */ 
	public void onConnect(Button sender, ArgumentList args)
	{
		clearErrorMsg();

		String username = ((StringInputControl)getControl("Username")).getValue();
		String password = ((StringInputControl)getControl("Password")).getValue();
		String docbase = ((StringInputControl)getControl("docbaseDDList")).getValue();
		String domain = ((StringInputControl)getControl("Domain")).getValue();
						
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		//clear any previous identity, just in case
		sessionManager.clearIdentity(docbase);
			
		try
		{				
			//if this is not a Docbase that was auto-connected via a trusted authentication mechanism
			//we treat it as a traditional login scheme (username, password, domain)
			if(!isJ2EEPrincipalDocbase(docbase))
			{
				// Only non-J2EE docbases get an identity built from the form fields. For J2EE
				// docbases the typed username, password and domain are not used.
				DfLoginInfo identity = new DfLoginInfo();

				identity.setUser(username);
				identity.setPassword(password);
				identity.setDomain(domain);
				
				sessionManager.setIdentity(docbase, identity);
			}

			//test authentication
			sessionManager.authenticate(docbase);
								
			//if this is a J2EE Connection record it so we can display it properly in the list
			if(isJ2EEPrincipalDocbase(docbase))
				m_j2eeConnections.add(docbase);
			
			// Reached only when authenticate did not throw.
			setStatus( "Successfully connected to docbase " + docbase);												
		}
		catch (DfException ex)
		{		
			// A failed login does not leave the identity that was just set in place.
			sessionManager.clearIdentity(docbase);					
			setErrorMsg( ex );			
		}		
	}

	/**
	 * Disconnects from the specified connection
	 */ 
	public void onDisconnect(Button sender, ArgumentList args)
	{
		clearErrorMsg();
		
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

		// get the list item we are disconnecting from
		Label docbaseLabel = (Label)getControl("docbase", sender.getIndex());
		String docbase = docbaseLabel.getLabel();
		// List labels are either "docbase" or "[J2EE] docbase". For example, "[J2EE] repo1"
		// becomes "repo1". With no space, indexOf returns -1 and substring(0) keeps the whole
		// label. A name that itself contains a space would be cut at that space.
		int firstSpaceIndex = docbase.indexOf(' ');
		// if we had a J2EE connection, strip off the identifying label
		docbase = docbase.substring(firstSpaceIndex + 1);
		
		// If the disconnected docbase is the current one, reset the current docbase
		String cur = SessionManagerHttpBinding.getCurrentDocbase();
		if(cur.equals(docbase))
			SessionManagerHttpBinding.setCurrentDocbase("");

		// zap all sessions for this docbase
		sessionManager.clearIdentity(docbase);
		
		setStatus( "Successfully disconnected from docbase " + docbase);

		// if this connection was through Trusted J2EE login, remove it from
		// our vector of J2EE active Docbases
		if(isJ2EEPrincipalDocbase(docbase))
			m_j2eeConnections.remove(docbase);
	}

	/**
	 * Disconnects all sessions and set the current docbase to None
	 *
	 */ 
	public void onDisconnectAll(Button sender, ArgumentList args)
	{
		clearErrorMsg();
		
		IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();

		// Clear all identities, if any
		sm.clearIdentities();
		// An empty string means no current docbase. updateCurrentDocbaseLabel shows it as
		// "[None]".
		SessionManagerHttpBinding.setCurrentDocbase("");
		
		// clear the list of activated J2EE connections
		m_j2eeConnections.clear();
		
		setStatus( "Successfully disconnected from all Docbases");
	}

	/**
	 * Tests a session to the selected docbase by querying its docbase config
	 *
	 */ 
	public void onTestSession(Button sender, ArgumentList args)
	{
		clearErrorMsg();
		
		try
		{
			Label docbaseLabel = (Label)getControl("docbase", sender.getIndex());
			String docbaseSelection = docbaseLabel.getLabel();
			int firstSpaceIndex = docbaseSelection.indexOf(' ');
			// The same label-stripping rule as onDisconnect applies: the part after the first
			// space is taken.
			String docbase = docbaseSelection.substring(firstSpaceIndex + 1);

			IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
			IDfSession session = null;
			
			session = sessionManager.getSession(docbase);
			
			// Single quotes are doubled so the name stays one literal in the qualification. For
			// example, O'Neil becomes 'O''Neil'.
			IDfId id = session.getIdByQualification("dm_docbase_config where object_name = '" + docbase.replace("'", "''") + "'");
			// When no config object matches, the status is left unchanged.
			if(!id.isNull())
				setStatus( "Successfully accessed docbase " + docbase + " : Session Id = " + session.getDMCLSessionId());

			// make sure session is returned back to the pool after we are done
			sessionManager.release(session);						
		}
		catch (DfException ex)
		{		
			setErrorMsg( ex );
		}					
	}

	/**
	 * Sets the selected docbase as the current docbase.
	 *
	 */ 
	public void onSetCurrent(Button sender, ArgumentList args)
	{		
		clearErrorMsg();		
		
		Label docbaseLabel = (Label)getControl("docbase", sender.getIndex());
		String docbase = docbaseLabel.getLabel();
		int firstSpaceIndex = docbase.indexOf(' ');
		// The same label-stripping rule as onDisconnect applies.
		docbase = docbase.substring(firstSpaceIndex + 1);
		
		// Make the selected docbase the current docbase for this user
		SessionManagerHttpBinding.setCurrentDocbase(docbase);		
		setStatus("Successfully set current docbase to " + docbase);
	}

	/**
	 * Callback when the user selects a new docbase from the drop down list
	 *
	 */ 
	public void onChangeDocbase(DataDropDownList sender, ArgumentList args)
	{
		// Clears any earlier success message once the selection changes.
		setStatus("");
	}
	
	/**
	 * Answers the question - is this a Docbase authenticated through principal trusted
	 * authentication mechanism
	 *
	 */ 
	private boolean isJ2EEPrincipalDocbase(String docbase)
	{
		if (docbase != null)
        {
			IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
			
            // Both conditions must hold. For example, the key "repo1.user" must be present and a
            // principal name must be set.
            if ((m_docbaseProps.getProperty(docbase + ".user") != null) && (sessionManager.getPrincipalName() != null))
				return true;
        }
        
        return false;
	}
    
    /**
     * Updates the J2EEPrincipal label
     *
	 */ 
    private void updateJ2EEPrincipalLabel() 
    {
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		
		String principalName = sessionManager.getPrincipalName();
		String docbase = ((StringInputControl)getControl("docbaseDDList")).getValue();
		
		//Get the label object
		Label lblControl = (Label)getControl("J2EEPrincipal", Label.class);
		
		// The principal name is shown only while the selected docbase is J2EE.
		if(isJ2EEPrincipalDocbase(docbase))
			lblControl.setLabel(principalName);
		else
			lblControl.setLabel("[Not J2EE Authenticated]");	            
    }	

    /**
     * Updates the name of the current docbase. If it hasn't been set
     * then it is set to "[None]".
     *
	 */ 
	private void updateCurrentDocbaseLabel()
	{	
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;
		String docbase = SessionManagerHttpBinding.getCurrentDocbase();
		// always returns one Label
		Label docbaseLabel = (Label)getControl("CurrentDocbase", Label.class);
		
		// A null or empty current docbase is treated as "[None]".
		if(docbase == null || docbase.length() == 0)
		{
			docbaseLabel.setLabel("[None]");
		}
		else
		{
			try
			{
				// the name of a Docbase in a docbroker may differ from the
				// docbase name reported by the session
				session = sessionManager.getSession(docbase);
				// When the session reports a different docbase name than the one stored, the
				// session's name is shown.
				if(docbase.equals(session.getDocbaseName()))
					docbaseLabel.setLabel(docbase);
				else
					docbaseLabel.setLabel(session.getDocbaseName());

				sessionManager.release(session);
			}
			catch (DfException ex)
			{		
				setErrorMsg( ex );
			}					
		}
	}	

	/**
	 * Updates the connect dialog controls for the selected docbase
	 *
	 */ 
	private void updateCreateDocbaseDialog()
	{
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		
		String principalName = sessionManager.getPrincipalName();
		String docbase = ((StringInputControl)getControl("docbaseDDList")).getValue();
		
		// For J2EE docbases the login fields are disabled and blanked, so onConnect reads empty
		// values from them.
		if(isJ2EEPrincipalDocbase(docbase))
		{
			String username = principalName;
			//Get the label object
			Label lblUsername = (Label)getControl("UsernameLabel", Label.class);
			lblUsername.setVisible(true);
			lblUsername.setLabel(username);
			((Label)getControl("PasswordLabel", Label.class)).setVisible(true);

			((Text)getControl("Username", Text.class)).setEnabled(false);
			((Text)getControl("Domain", Text.class)).setEnabled(false);
			((Password)getControl("Password", Password.class)).setEnabled(false);

			// synchronize getValue()
			((StringInputControl)getControl("Username")).setValue("");
			((StringInputControl)getControl("Domain")).setValue("");
			((StringInputControl)getControl("Password")).setValue("");
		}
		else
		{
			// always have an instance present on Create form
			((Label)getControl("UsernameLabel", Label.class)).setVisible(false);
			((Label)getControl("PasswordLabel", Label.class)).setVisible(false);
			((Text)getControl("Username", Text.class)).setEnabled(true);
			((Text)getControl("Domain", Text.class)).setEnabled(true);
			((Password)getControl("Password", Password.class)).setEnabled(true);
		}
	}

	/**
	 * Updates user list of connected docbases
	 */ 
	private void updateDocbaseList()
	{
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfLoginInfo identity;
		
		// The column order here must match the params arrays added below.
		TableResultSet rs = new TableResultSet(new String[]{"docbase", "username", "domain"});

		try
		{
			// interrogate nodes on the docbase list
			IDfDocbaseMap docbaseMap = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();
			// Docbases with an identity are listed plainly. J2EE docbases are listed only while
			// they remain in m_j2eeConnections. Docbases with neither are omitted.
			for(int i = 0; i < docbaseMap.getDocbaseCount(); i++)
			{
				String docbase = docbaseMap.getDocbaseName(i);

				identity = sessionManager.getIdentity(docbase);
				if(identity != null)
				{
					String[] params = new String[3];
					params[0] = docbase; 
					params[1] = identity.getUser();
					params[2] = identity.getDomain();
					
					rs.add(params);
				}
				else
				{
					// detect any J2EE connections
					if(isJ2EEPrincipalDocbase(docbase))
					{
						// only list J2EE connections that have not been disconnected
						if(m_j2eeConnections.contains(docbase))
						{
							String[] params = new String[3];
							// The prefix ends in one space, which the row click handlers split on
							// to recover the docbase name.
							params[0] = "[J2EE] " + docbase; 
							params[1] = sessionManager.getPrincipalName();
							params[2] = getJ2EEDomain(docbase);
							
							rs.add(params);
						}
					}
				}
			}
			// sort the result set by docbase name
			rs.sort("docbase", 0, 1);
			// grab docbaseList Data Grid
			Datagrid docbaseList = (Datagrid)getControl("docbaseList", Datagrid.class);
			// transfer data to grid
			docbaseList.getDataProvider().setResultSet(rs, null);
		}
		catch (DfException ex)
		{
			setErrorMsg(ex);
		}			
	}

	/**
	 * Returns the configured domain of a J2EE docbase
	 *
	 */ 
	private String getJ2EEDomain(String docbase)
	{
		// Returns null when no "<docbase>.domain" entry is configured.
		return m_docbaseProps.getProperty(docbase + ".domain");
	}	
	
	/**
	 * Sets the status message
	 *
	 */ 
	private void setStatus(String msg)
	{
		//Get the Status label object
		Label lblStatus = (Label)getControl("StatusMsg", Label.class);
		
		lblStatus.setLabel(msg);
	}	
	
	/**
	 * Clears the status and shows the exception message as error
	 *
	 */ 
	private void setErrorMsg( Exception ex )
	{
		// Clears the status first, so an earlier success message is not shown beside the error.
		setStatus("");
		Label lblStatus = (Label)getControl("ErrorMsg", Label.class);
		lblStatus.setLabel(ex.getMessage());
	}	
	
	/**
	 * Called to set error message to "None"
	 *
	 */ 
	private void clearErrorMsg()
	{	
		//Get the Status label object
		Label lblStatus = (Label)getControl("ErrorMsg", Label.class);
		
		// The literal "None" is the no-error state, not an empty label.
		lblStatus.setLabel("None");
	}	

	/**
	 * Fills the docbase drop down list with the sorted docbase names
	 *
	 */ 
	private void createDocbaseDropDownList() 
	{		
		int i = 0;
		
		try
		{		
			DataDropDownList ddlb = (DataDropDownList)getControl("docbaseDDList", DataDropDownList.class);
			IDfDocbaseMap docbaseMap = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();					
			// The array is sized from the docbase count. The loop below re-reads that count on
			// every pass.
			String[] docbaseNameArray = new String[docbaseMap.getDocbaseCount()];
		    
			for(i = 0; i < docbaseMap.getDocbaseCount(); i++)
				docbaseNameArray[i] = docbaseMap.getDocbaseName(i);
		    
			// Sorts the array and prepares it for the data control. Note: new Collator needed since the sort needs to be
			// case in-sensitive
			Collator cs = Collator.getInstance(LocaleService.getLocale());
			// this insures strength is good to be case insensitive
			cs.setStrength(Collator.SECONDARY);
			// With SECONDARY strength, case differences are ignored but accent differences still
			// order, so "Repo" and "repo" compare equal.
			Arrays.sort(docbaseNameArray, cs);
					
			ArrayResultSet rs = new ArrayResultSet(docbaseNameArray, "docbase");			
			ddlb.getDataProvider().setScrollableResultSet(rs);	    
		}
		catch (DfException ex)
		{		
			setErrorMsg(ex);
		}					
	}	
}
