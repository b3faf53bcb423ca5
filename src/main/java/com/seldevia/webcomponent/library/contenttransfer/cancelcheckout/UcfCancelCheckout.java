/*
 * Specializes cancel checkout for UCF by asking the client-side registry, through a UCF server
 * session, how an XML document was checked out. If an XML virtual document was checked out with
 * inline descendants, initControls forces the with-descendants choice and locks both radios. If an
 * XML document is registered as an inline descendant with no working file path, canCommitChanges
 * and onCommitChanges both fail with an error that names the object. Each registry lookup takes a
 * session from the shared session manager and releases it in a finally block, even when the lookup
 * throws.
 */
package com.seldevia.webcomponent.library.contenttransfer.cancelcheckout;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.common.contentregistry.impl.IRegistryContentItem;
import com.seldevia.ucf.common.contentregistry.impl.RegistryConstants;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.control.Radio;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * UCF CancelCheckout component, cancels checkout of a sysobject when invoked via container. 
 */
public class UcfCancelCheckout extends CancelCheckout {
	public UcfCancelCheckout() {
	}

    /**
     * Cache for isXmlDocCheckedoutAsInlineDesc; null means the registry has not been asked yet, so
     * it is asked at most once per instance.
     */
    private Boolean m_xmlCheckedoutAsInlineDesc;

	protected void initControls() {
		// call super, do normal init's
		super.initControls();

		// UCF-SPECIFIC:
		// special case: an xml vdm checked out with inline descendents is always cancelled with its descendents
		if (isObjectXmlDoc() && isObjectVirtualDoc() && isXmlVdmCheckedoutWithInlineDescendents()) {
			// Both radios are set and disabled so the user cannot pick cancelling the root alone.
			Radio vdmWithDescRadioControl = getVdmWithDescRadioControl(true);
			vdmWithDescRadioControl.setValue(true);
			vdmWithDescRadioControl.setEnabled(false);
			Radio vdmWithoutDescRadioControl = getVdmWithoutDescRadioControl(true);
			vdmWithoutDescRadioControl.setValue(false);
			vdmWithoutDescRadioControl.setEnabled(false);
		}
	}

	public boolean onCommitChanges() {
		// Checked before super, so neither the commit nor the change-loss preference update
		// happens in the wrong context.
		if (hasErrXmlDocCheckedoutAsInlineDesc())
			return false;

		return super.onCommitChanges();
	}

	/**
	 * Overridden to validate for xml that's checked out as inline descendants.
	 */
	public boolean canCommitChanges() {
		if (hasErrXmlDocCheckedoutAsInlineDesc())
			return false;

		return super.canCommitChanges();
	}

	private boolean hasErrXmlDocCheckedoutAsInlineDesc() {
		try {
			// Non-XML objects return before any registry lookup or object fetch.
			if (!isObjectXmlDoc() || !isXmlDocCheckedoutAsInlineDesc())
				return false;

			// The object is loaded only to supply its name as the message argument.
			IDfSysObject dfSysObject = (IDfSysObject) getDfSession().getObject(new DfId(getObjectId()));
			Object[] toValidateObjectName = new Object[] {dfSysObject.getObjectName()};
			setReturnError("MSG_ERR_WRONG_CANCEL_CHECKOUT_CONTEXT", toValidateObjectName, null);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_WRONG_CANCEL_CHECKOUT_CONTEXT", toValidateObjectName, null);
			return true;
		} catch (DfException dfex) {
			// Wrapping lets the checked DfException leave the boolean methods, which declare none.
			throw new WrapperRuntimeException(dfex);
		}
	}

	private boolean isXmlVdmCheckedoutWithInlineDescendents() {
		boolean isCheckedoutWithInlineDescendants = false;
		UcfSessionManager sessionMgr = UcfTransportManager.getManager().getSessionManager();
		IServerSession session = sessionMgr.getSession();
		try {
			// Not cached, unlike the inline-descendant check; initControls is its only caller.
			IRegistryService registryService = session.getClientProxyFactory().getRegistryService();
			isCheckedoutWithInlineDescendants = registryService.isCheckedOutWithInlineDescendants(getObjectId());
		} catch (UCFException ex) {
			throw new WrapperRuntimeException(ex);
		} finally {
			if (session != null)
				sessionMgr.release(session);
		}
		return isCheckedoutWithInlineDescendants;
	}

	private boolean isXmlDocCheckedoutAsInlineDesc() {
		if (m_xmlCheckedoutAsInlineDesc == null) {
			boolean hasInlineDescendant = false;

			UcfSessionManager sessionMgr = UcfTransportManager.getManager().getSessionManager();
			IServerSession session = sessionMgr.getSession();
			try {
				IRegistryService registryService = session.getClientProxyFactory().getRegistryService();
				// If it has an inlinedesc object set
				if (registryService.getRegistryItem(RegistryConstants.CATEGORY_INLINE_DESCENDANTS, getObjectId()) != null) {
					// it only counts as checked out as inline descendant if no working copy path
					// has been registered for it
					IRegistryContentItem xmlDocRegistryItem = (IRegistryContentItem) registryService.getRegistryItem(RegistryConstants.CATEGORY_WORKING_FILES, getObjectId());
					String workingCopyPath;
					// The path is assigned inside the condition so getFilePath is called once;
					// e.g. no working-file entry or a path of "" gives true, a non-empty path
					// gives false.
					if (xmlDocRegistryItem == null || (workingCopyPath = xmlDocRegistryItem.getFilePath()) == null || workingCopyPath.length() == 0)
						hasInlineDescendant = true;
				}
			} catch (UCFException ex) {
				throw new WrapperRuntimeException(ex);
			} finally {
				if (session != null)
					sessionMgr.release(session);
			}

			// Autoboxed into the cache, so later calls skip the session and the registry.
			m_xmlCheckedoutAsInlineDesc = hasInlineDescendant;
		}
		return m_xmlCheckedoutAsInlineDesc;
	}
}
