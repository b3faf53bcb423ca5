/*
 * Edits the attributes of one data table row. onInit points the "docbaseObj" control at the row id
 * from "objectId", and onCommitChanges saves that control when the form is valid. Any exception
 * during the save becomes a non-fatal "MSG_SAVE_ERROR", and the method returns false. getString
 * supplies the row's object name for the "MSG_OBJECT" key, so the title shows the entry being
 * edited.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DataTableRowAttributeList;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * Edit data table entry
 *
 */
public class EditDataTableEntry extends Component {

	private String m_strDataTableRowId = null;
	private static final String DOCBASE_OBJECT = "docbaseObj";

	/**
	 * Creates a new instance
	 */
	public EditDataTableEntry() 
	{
	}

	public void onInit(ArgumentList args) 
	{
		super.onInit(args);
		getControl("attrlist", DataTableRowAttributeList.class);
		m_strDataTableRowId = args.get("objectId");

		DocbaseObject docbaseObj = (DocbaseObject) getControl(DOCBASE_OBJECT, DocbaseObject.class);
		docbaseObj.setObjectId(m_strDataTableRowId);
	}

	public boolean onCommitChanges() {
		boolean bSuccess = false;
		// An invalid form returns false without attempting a save.
		if (this.getIsValid()) {
			DocbaseObject docbaseObj = (DocbaseObject) getControl(DOCBASE_OBJECT);
			try {
				docbaseObj.save();
				bSuccess = true;
			} catch (Exception e) {
				this.setReturnError("MSG_SAVE_ERROR", (String[]) null, e);
				WebComponentErrorService.getService().setNonFatalError(this,
						"MSG_SAVE_ERROR", e);
			}
		}
		return bSuccess;
	}
	
	/**
	 * return datatable object name as title
	 */
	public String getString(String key)
	{
		String strResult = null;

		if (key.equals("MSG_OBJECT"))
		{
			IDfSysObject dfObject = null;
			String strObjId = null;
			Form pForm = getTopForm();
			if (pForm instanceof Container)
			{
				// The id comes from the top container's contained-component arguments, not from
				// m_strDataTableRowId. It is read only when the top form is a Container.
				strObjId = ((Container)pForm).getContainedComponentArgs().get("objectId");
		
				try
				{
					dfObject = (IDfSysObject)getDfSession().getObject( new DfId(strObjId) );
					strResult = dfObject.getObjectName();
				}
				catch (DfException e)
				{
					throw new WrapperRuntimeException(e);
				}
			}
		}
		
		// Other keys, a non-container top form, or a null or empty name fall back to the normal
		// resource lookup.
		if (strResult == null || strResult.length() == 0)
		{
			strResult = super.getString(key);
		}
		
		return strResult;
	}
}
