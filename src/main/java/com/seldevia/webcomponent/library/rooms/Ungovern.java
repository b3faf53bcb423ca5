/*
 * Removes governance from each selected repository object that is still governed. onInit stores
 * the objectId argument values. onCommitChanges then loads each object, asks its governing room to
 * ungovern it and saves it.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class Ungovern extends Component {
	private String[] m_objectIds;
	private String											m_strObjectNameLocal	= null;

	/**
	 * Set the object ids from the argument list
	 *
	 * @param arglist
	 */
	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		m_objectIds = arglist.getValues("objectId");
	}

	public boolean onCommitChanges() {
		boolean bSuccess = false;
		if (getIsValid()) {
			try {
				// Objects are handled in argument order, and a DfException ends the loop, so
				// objects after the failing one are not processed.
				for (int i = 0; i < m_objectIds.length; i++) {
					IDfId objectId = new DfId(m_objectIds[i]);
					IDfSysObject webObj = ((IDfSysObject) getDfSession().getObject(objectId));
					// Kept in a field so the catch block can name the object that was being
					// handled when the failure occurred.
					m_strObjectNameLocal = webObj.getObjectName();

          if (Governance.isGoverned(webObj))
          {
	           webObj.fetch(null);
	          IDfId folderId = Governance.getRoomId(webObj);

	          IRoom room = (IRoom) getDfSession().getObject(folderId);
	          room.ungovern(webObj, true);
	          webObj.save();

						// Set once any object has been ungoverned and not cleared afterwards, so
						// the method returns true if at least one governed object was processed.
						bSuccess = true;
					}

				}
			} catch (DfException e) {
				setReturnError("MSG_GOVERNING_FOLDER_ERROR", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_GOVERNING_FOLDER_ERROR",
						new String[] { m_strObjectNameLocal }, e);
			}
		}

		return bSuccess;
	}
}
