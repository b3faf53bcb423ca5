/*
 * Shows the items still pending on one library request in a datagrid. onInit takes the request id
 * from the "objectId" argument and passes it to initControls, which loads the object; only when it
 * is an ILibraryRequest does it store the pending target ids and put the request name into the
 * header text control. onRender then binds the grid's data provider to the session and sets a
 * query that selects those ids from dm_sysobject. getTargetIds hands out the same list that the
 * query was built from.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.prm.ILibraryRequest;
import com.seldevia.records.util.StringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

import java.util.ArrayList;
import java.util.List;

public class PendingTargets extends Component {
	  

  public static final String CONTROL_GRID = "manifestControlGrid";

  public static final String CHECKBOX_NAME = "CHECKBOX_NAME";
  
  /**
   * Starts as an empty list and stays empty when the loaded object is not an ILibraryRequest, so
   * onRender then builds its in-list from no ids.
   */
  List<IDfId> m_pendingTargetIds = new ArrayList<IDfId>();
  

  protected static final String BASE_QUERY = "select r_object_id, object_name, r_object_type, r_version_label, a_content_type from dm_sysobject";
  protected static final String WHERE_CLAUSE = " where r_object_id in ";

  
  public void onInit(ArgumentList arguments) {
    super.onInit(arguments);
    String requestId = arguments.get("objectId");
    initControls(requestId);    
  }

  /**
   * Initialize the display
   */
  public void initControls(String requestId) {

    // Populate the header table
    Text requestName = (Text) getControl("library_request_name", Text.class);
    try {
      IDfSysObject object = (IDfSysObject) getDfSession().getObject(new DfId(requestId));
      if (object instanceof ILibraryRequest) {

      ILibraryRequest request = (ILibraryRequest) object;
      m_pendingTargetIds = request.getPendingTargetIds();
	    requestName.setValue(request.getObjectName());

    }
    }
    catch (DfException e) {
      // DfException is checked, so it is wrapped in the unchecked WrapperRuntimeException to let
      // it leave onInit, which does not declare it.
      throw new WrapperRuntimeException(e);
    }

  }
  /**
   * 1. Display the list of all previously requested items in the library request
   */
  public void onRender() {
    super.onRender();

    Datagrid manifestGrid = (Datagrid) getControl(CONTROL_GRID , Datagrid.class);
    // The session is set on every render, before the query, so the grid runs against the current
    // session.
    manifestGrid.getDataProvider().setDfSession(getDfSession());
    
    // StringUtil turns the id list into one string; it is wrapped in parentheses below, giving
    // BASE_QUERY + " where r_object_id in (" + targets + ")".
    String targets = StringUtil.convertIdListToQuotedList(m_pendingTargetIds);
    manifestGrid.getDataProvider().setQuery(BASE_QUERY + WHERE_CLAUSE + "(" + targets + ")");
    
  }
  

  
  public List<IDfId> getTargetIds() {
	  return m_pendingTargetIds;
  }


}
