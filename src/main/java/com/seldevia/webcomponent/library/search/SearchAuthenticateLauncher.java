package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* This class implements AbstractAuthenticateLauncher for the search component.
*/
class SearchAuthenticateLauncher extends AbstractAuthenticateLauncher
{
	/**
	 * This is the search whose selected sources are checked and, if authentication is cancelled,
	 * pruned.
	 */
	private SearchInfo m_searchInfo = null;

	/**
	 -----------------------------------------------------------------
	 Constructor	
	 @param searchInfo
	  The SearchInfo object which aggregates a search query definition, smartlist definition.
	 @param searchComponent
	  The component in which the authentication is initiated.
	 @param authenticationListener
	  The listener notified when the authentication is completed.
	 -----------------------------------------------------------------
	 */
	SearchAuthenticateLauncher(SearchInfo searchInfo, Component searchComponent, IAuthenticationListener authenticationListener)
	{
		super(searchComponent, authenticationListener);

		m_searchInfo = searchInfo;
		
		// The lists of sources to authenticate are collected once, at construction. Later changes
		// to the selection are not picked up.
		this.initSourcesToAuthenticate();	
	}

	
	private void initSourcesToAuthenticate()
	{
		List<String> list_probl_docbases = new ArrayList<String>(10);
	    List<String> list_probl_external = new ArrayList<String>(10);
	    
	    IDfEnumeration selSourcesEnum = m_searchInfo.getSmartListDefinition().getQueryDefinition().getSelectedSources();
	    while (selSourcesEnum.hasMoreElements())
	    {
	        IDfSearchSource iDfSearchSource = (IDfSearchSource)selSourcesEnum.nextElement();
	        String name = iDfSearchSource.getName();
	        // Type 1 is checked against the docbase connection state. Type 100 is checked only
	        // when it has the login_support capability, which the code treats as an external
	        // source needing a login.
	        int nType = iDfSearchSource.getType();
	        
	        // Problem with Docbase?
	        if ((nType == 1) &&
	            (!SessionManagerHttpBinding.isConnectedToDocbase(name)))
	        {
	            list_probl_docbases.add(name);
	            // A source is recorded in at most one list.
	            continue;
	        }
	        // Problem with External Source?
	        if ((nType == 100) &&
	            (iDfSearchSource.hasCapability("login_support")) &&
	            (!SessionManagerHttpBinding.getSessionManager().hasIdentity(name)))
	        {
	            list_probl_external.add(name);
	        }
	    }
	    setListAuthenticateDocbases(list_probl_docbases);
	    setListAuthenticateExternal(list_probl_external);
	}

	/**
	 -----------------------------------------------------------------
	 Removes the docbase or external source from the selected search sources
	 if its authentication was cancelled.

	 @param ht
	  The return values of the authentication.
	 @return
	  Always true.
	 -----------------------------------------------------------------
	 */
	public boolean handleAuthenticationCancelling(Map ht)
	{
		String dbName = getStrDocbase();
		String externalSourceName = getStrExternalSource();
		
		// A docbase name takes precedence. The external source is handled only when no docbase
		// name is set.
		if(dbName != null)
		{ 
			// Handle docbase authentication cancelling
			
		    if( !SessionManagerHttpBinding.isConnectedToDocbase(dbName) )
		    {
				IDfQueryDefinition qDef = m_searchInfo.getSmartListDefinition().getQueryDefinition();
		        try
		        {
			        qDef.removeSelectedSource(dbName);
		        }
		        catch (DfException dfe)
		        {
		        	throw new WrapperRuntimeException(dfe);
		        }
		    }
		}
		else if (externalSourceName != null)
		{ 
			// Handle external source authentication cancelling
				
			// If external source hasn't been authenticated
			// Remove it from search sources
			String sSucc =  (String)ht.get("success");
			// A missing success value parses as false. The source is then removed unless an
			// identity already exists for it.
			boolean success = Boolean.parseBoolean(sSucc);
			if (!success && 
				!SessionManagerHttpBinding.getSessionManager()
									.hasIdentity(externalSourceName)	
			)
			{
				IDfQueryDefinition qDef = m_searchInfo.getSmartListDefinition().getQueryDefinition();
		        try
		        {
		        	qDef.removeSelectedSource(externalSourceName);
		        }
		        catch (DfException dfe)
		        {
		        	throw new WrapperRuntimeException(dfe);
		        }
			}		
		}
		
		// The result is true on every path; errors surface as WrapperRuntimeException instead.
		return true;
	}
}
