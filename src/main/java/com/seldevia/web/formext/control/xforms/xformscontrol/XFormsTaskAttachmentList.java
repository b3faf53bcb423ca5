package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.xforms.workflow.TaskManagerFormComponent;
import com.seldevia.xforms.engine.chiba.TaskAttachmentList;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Task attachment list UI.
 */
public class XFormsTaskAttachmentList extends XFormsControl {

	/**
	 * Selection change event.
	 */
	public static final String EVENT_SELECT_TASK_ATTACHMENT = "onSelectTaskAttachment";

	/**
	 * Request parameter key for package name
	 */
	public static final String PARAM_PACKAGE_NAME = "__PARAM_PACKAGE_NAME";

	/**
	 * Request parameter key for package Id
	 */
	public static final String PARAM_PACKAGE_ID = "__PARAM_PACKAGE_ID";

	/**
	 * Request parameter key for document name
	 */
	public static final String PARAM_DOCUMENT_NAME = "__PARAM_DOCUMENT_NAME";

	/**
	 * Request parameter key for document Id
	 */
	public static final String PARAM_DOCUMENT_ID = "__PARAM_DOCUMENT_ID";

	/**
	 * Request parameter key for 'is optional'
	 */
	public static final String PARAM_IS_OPTIONAL = "__PARAM_IS_OPTIONAL";

	/**
	 * Request parameter key for 'is attachment'
	 */
	public static final String PARAM_IS_ATTACHMENT = "__PARAM_IS_ATTACHMENT";

	/**
	 * Selected objectId. The value is read from the hidden field named
	 * getNonRenderElementName() + "_hidden", or initially from the folder
	 * view control.
	 */
	private String m_selectedObjectId = null;

	@Override
    public void updateXFormsElement() {
		// The tag writes this hidden field from getElementName() plus "_hidden". The names must
		// agree for the selection to carry from one request to the next.
		m_selectedObjectId = getRequestParameter(getNonRenderElementName()
				+ "_hidden");

		// Save selected objectId in the folder view.
		Form form = getForm();
		Document document = null;
		// If the XML container can't be read, a null document is still passed on with the selected
		// id.
		try {
			document = m_chibaBean.getXMLContainer();
		} catch (XFormsException e) {
			// Ignore
		}
		if (form instanceof TaskManagerFormComponent)
			((TaskManagerFormComponent) form).updateSelectedIdInFolderView(
					m_selectedObjectId, document);
	}

	/**
	 * Method getSelectedObjectId.
	 * 
	 * @return String
	 */
	public String getSelectedObjectId() {
		return m_selectedObjectId;
	}

	/**
	 * Returns whether the selected object is a folder.
	 */
	protected boolean isFolderSelected() {
		try {
			// Null or empty ids count as not a folder without querying the session.
			if (m_selectedObjectId == null || m_selectedObjectId.length() == 0) {
				return false;
			}
			// Any DfException while loading or checking the type yields false. The form is cast to
			// Component, so it must be one.
			return ((IDfSysObject) (((Component) getForm()).getDfSession()
					.getObject(new DfId(m_selectedObjectId)))).getType()
					.isTypeOf("dm_folder");
		} catch (DfException ex) {
			return false;
		}
	}

	@Override
    public void onInit(ArgumentList argumentList) {
		super.onInit(argumentList);

		// Get task attachment list element
		TaskAttachmentList taskAttachmentList = (TaskAttachmentList) m_chibaBean
				.lookup(getXFormsElementId());
		// Without a task attachment list element the selected id stays unset.
		if (taskAttachmentList == null)
			return;

		// The initial objectId is the value of the first folder view control
		NodeList list = null;
		try {
			list = m_chibaBean.getXMLContainer().getElementsByTagNameNS(
					"http://www.seldevia.com/schemas/xforms", "folderview");
		} catch (XFormsException e) {
			// Ignore
		}

		// Only the first folderview element in the Documentum XForms namespace seeds the
		// selection, and only when its id resolves to a form control.
		if (list != null && list.getLength() > 0) {
			Element elm = (Element) list.item(0);
			String xformsElementId = elm.getAttribute("id");
			if (xformsElementId != null) {
				XFormsElement folderModel = m_chibaBean
						.lookup(xformsElementId);
				if (folderModel != null
						&& (folderModel instanceof AbstractFormControl)) {
					m_selectedObjectId = ((AbstractFormControl) folderModel)
							.getValue();
				}
			}
		}
	}
}
