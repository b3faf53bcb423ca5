/*
 * Lists stored credentials, one grid row per docbase with its display name and user name, and
 * collects removals for a later commit. The remove action opens the removecredential component
 * inside a dialog container, with this component as the return listener. When that dialog returns
 * a docbase under the "deletecredential" key, onReturn queues it. Each render re-reads the
 * credential list and leaves queued docbases out of the grid, so they disappear before anything is
 * deleted. onCommitChanges then deletes each queued credential and empties the queue.
 */
package com.seldevia.webcomponent.environment.preferences.credential;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.SearchUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SaveCredential extends Component implements IReturnListener {

	/**
	 * list of docbases to delete
	 */
	private ArrayList m_arrDocbasesToDelete = new ArrayList();

	public static final String CONTROL_DATAGRID = "componentDatagrid";
	public static final String ATTR_DOCBASE = "docbase";
	public static final String ATTR_NLS_DOCBASE = "nls_docbase";
	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_COMPONENT = "component";
	public static final String COMPONENT_REMOVE = "removecredential";
	public static final String COMPONENT_CONTAINER = "dialogcontainer";
	public static final String DELETECREDENTIAL = "deletecredential";

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
	}

	public void onRender() {
		super.onRender();
		readCredentials();
	}

	public boolean canCommitChanges() {
		return true;
	}

	public void onClickRemove(Control control, ArgumentList arglist) {
		// The click's arguments are passed on unchanged except for "component", which tells the
		// dialog container to show removecredential.
		arglist.add(ATTR_COMPONENT, COMPONENT_REMOVE);
		setComponentNested(COMPONENT_CONTAINER, arglist, getContext(), this);
	}

	public void onReturn(Form form, Map map) {
		// Only a non-null value is queued; a docbase returned twice is queued twice and deleted
		// once per entry on commit.
		String docbase = (String)map.get(DELETECREDENTIAL);
		if(docbase!=null){
			m_arrDocbasesToDelete.add(docbase);	
		}
	}

	/**
	 * Deletes the credentials of the docbases marked for removal.
	 */
	public boolean onCommitChanges() {
		if (!canCommitChanges()) {
			return false;
		}
		
	    Iterator it = m_arrDocbasesToDelete.iterator();
	    CredentialService credentialservice = CredentialService.getInstance();
	    while(it.hasNext()) {
	    	credentialservice.deleteCredential((String) it.next());
	    }
	    // Replacing the queue means a later commit does not repeat these deletions.
	    m_arrDocbasesToDelete = new ArrayList();
	    return true;
    }
	
	/**
	 * read the credential from CredentialService and seed it to the data grid
	 */
    protected void readCredentials() 
    {
        ArrayList arrTable = new ArrayList(10);
        CredentialService credentialService = CredentialService.getInstance();
        for(Iterator i = credentialService.getCredentialList(); i.hasNext();)
        {
            String docbase = (String)i.next();
            String username = credentialService.getUsername(docbase);
            String nls_docbase = null;
            // Queued docbases are left out of the grid; for the others, a failed display-name
            // lookup falls back to the raw docbase name.
            if (!m_arrDocbasesToDelete.contains(docbase)) {
            	try
                {
            		nls_docbase = SearchUtil.getDisplaySourceName(docbase);
                }
                catch(DfException e)
                {
                    nls_docbase = docbase;
                }
                String row[] = {
                	docbase,
                	nls_docbase,
                    username
                };
                arrTable.add(row);
            }
            
        }

        // Provide data to Datagrid display.
        TableResultSet resultset = new TableResultSet(arrTable,
        											  new String[] {ATTR_DOCBASE, ATTR_NLS_DOCBASE, ATTR_USERNAME});
                                                      
        // The column names match the row order built above: docbase, display name, user name.
        Datagrid datagrid = (Datagrid)getControl(CONTROL_DATAGRID,
                                                 Datagrid.class);
                                                 
        datagrid.getDataProvider().setScrollableResultSet(resultset);
	}

}
