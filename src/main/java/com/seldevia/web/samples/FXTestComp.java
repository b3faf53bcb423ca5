/*
 * Sets up a test component from its parameters. onInit binds the component's session to nine
 * numbered query grids. It optionally creates a test cabinet named after the HTTP session id,
 * points two object controls at a given id, and gives two lock icons a current and another lock
 * owner. Each parameter is optional, and only its own step runs when it is present.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseLockIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

public class FXTestComp extends Component
{

	private static final String QUERYGRID = "databoundQuery";
	private static final int MAX_QUERYGRIDS = 9;
	private String m_sessId = null;
	
	public String[] getParameterNames() {
		return new String[] {"testInstructs", "objectId", "currentUser", "otherUser" };
	}

	public void onInit(ArgumentList args ) {

		super.onInit(args);
		IDfSession session = super.getDfSession();

		Datagrid[] queryDatagrid = new Datagrid[MAX_QUERYGRIDS];
		if (session != null) {
			// bind the session to each of the query grids
			for (int i=0;i<MAX_QUERYGRIDS;i++) {
				queryDatagrid[i] = (Datagrid) getControl( QUERYGRID + (i+1), Datagrid.class);
				queryDatagrid[i].getDataProvider().setDfSession(session);
			}
		}

		String testInstructs = args.get("testInstructs");
		if ( testInstructs != null ) {
			Hidden serverEvent = (Hidden)getControl("serverEvent", Hidden.class);
			// The HTTP session id is stored before createTestObject runs because it forms part of
			// the cabinet name, for example "wdkTestCab.ABC123".
			m_sessId = serverEvent.getForm().getPageContext().getSession().getId();
			
			createTestObject(session, testInstructs);
		}
		String objectId = args.get("objectId");
		if ( objectId != null ) {
			( (DocbaseObject)this.getControl("test1", DocbaseObject.class) ).setObjectId(objectId);
			( (DocbaseObject)this.getControl("test2", DocbaseObject.class) ).setObjectId(objectId);
		}
		String currentUser = args.get("currentUser");
		String otherUser = args.get("otherUser");
		// Both owners are needed; with only one given, neither icon is set.
		if ( currentUser != null && otherUser != null ) {
			( (DocbaseLockIcon)this.getControl("test4", DocbaseLockIcon.class) ).setLockowner(currentUser);
			( (DocbaseLockIcon)this.getControl("test5", DocbaseLockIcon.class) ).setLockowner(otherUser);
		}
	}

	private void createTestObject(IDfSession session, String type) {
		if ( type.equals("cabinet") ) {
			TestUtils.newCabinet(session, "wdkTestCab." + m_sessId);
		} else if ( !type.equals("folder") && !type.equals("document") && !type.equals("types") ) {
			System.out.println("Invalid parameter passed to FXTestComp: " + type);
		}
	}

}
