package com.seldevia.webcomponent.library.contenttransfer.cancelcheckout;

import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IContentTransport;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.http.HttpContentTransport;
import com.seldevia.web.contentxfer.impl.CancelCheckoutService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.ExceptionUtils;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancel checkout container.
 *
 * @see CancelCheckout
 */
public class CancelCheckoutContainer extends ContentTransferServiceContainer {
	public CancelCheckoutContainer() {
	}

	/** return value key for the object ids cancel-checked-out by the last cancel checkout operation */
	public static final String NEW_OBJECT_IDS = "newObjectIds";

	public void onInit(ArgumentList arguments) {
		super.onInit(arguments);
		// Contained components must exist before tryCommitChanges asks them whether they can
		// commit.
		initContainedComponents();

		// try to commit changes as soon as possible
		tryCommitChanges();
	}

	/**
	 * Overridden to validate results and invoke service when done.
	 */
	public void onOk(Control source, ArgumentList arguments) {
		validate();
		// Short-circuits so onCommitChanges runs only when validation passes and the component can
		// commit.
		if (getIsValid() && canCommitChanges() && onCommitChanges()) {
			try {
				invokeService();
			} catch (ContentTransferException e) {
				throw new WrapperRuntimeException(e);
			}
		}
	}

	/**
	 * Additional stuff on Job success: set cancel checked out ids, and add a "success" message.
	 */
	protected void handleOnReturnFromProgressSuccess(Form progressForm, Map args, JobAdapter finishedJob) {
		Map idsMap = null;
		try {
			if (finishedJob.getService() instanceof CancelCheckoutService) {
				idsMap = ((CancelCheckoutService)finishedJob.getService()).getObjectIds();
				if (idsMap != null) {
					// The map is published only when the service produced one; callers read it via
					// retrieveReturnObjectIds.
					setReturnValue(NEW_OBJECT_IDS, idsMap);
				}
			}

			addFinalSuccessMessage();

			super.handleOnReturnFromProgressSuccess(progressForm, args, finishedJob);
		} catch (ContentTransferException rainCall) {
			throw new WrapperRuntimeException(rainCall);
		}
	}

	/**
	 * Adds specialized error handling (for example, sets only non-fatal errors for remote object/reference
	 * problems).
	 */
	protected void handleOnReturnFromProgressFailure(Form progressForm, Map args, JobAdapter finishedJob) {
		// Set first so every failure path, including the non-fatal ones below, reports failure to
		// the caller.
		setReturnValue("success", Boolean.FALSE.toString());

		// Any matching remote-object error replaces the generic failure handling; if several
		// match, the last one's message is the one set last.
		boolean callSuper = true;
		if (finishedJob.getThrowable() instanceof ContentTransferException) {
			ContentTransferException ctex = (ContentTransferException) finishedJob.getThrowable();
			if (ExceptionUtils.anyCauseMessageContains(ctex, "[DM_API_E_ACCESS]")) {
				callSuper = false;
				ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED_REMOTE_OBJECT_NOT_ACCESSIBLE", ctex);
			}
			if (ExceptionUtils.anyCauseMessageContains(ctex, "[DM_FOREIGN_E_REFERENCE_NONE]")) {
				callSuper = false;
				ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED_REMOTE_OBJECT_CANNOT_CANCEL_CHECKOUT", ctex);
			}
			if (ExceptionUtils.anyCauseMessageContains(ctex, "[DM_FOREIGN_E_COULD_NOT_CONNECT]")) {
				callSuper = false;
				ErrorMessageService.getService().setNonFatalError(this, "MSG_REMOTE_DOCBASE_COULD_NOT_CONNECT", ctex);
			}
		}
		if (callSuper) {
			super.handleOnReturnFromProgressFailure(progressForm, args, finishedJob);
		} else {
			// Returns from the component directly since the superclass failure handling is
			// skipped.
			setComponentReturn();
		}
	}

	/**
	 * Adds the final success message.
	 */
	protected void addFinalSuccessMessage() {
		MessageService.addMessage(this, "MSG_OPERATION_SUCCESSFUL");
	}	

	/**
	 * Overridden to set the mode of an HTTP transport.
	 */
	protected IContentTransport createTransport() {
		IContentTransport superTransport = super.createTransport();
		if (superTransport instanceof HttpContentTransport) {
			((HttpContentTransport) superTransport).setMode(4);
		}
		return superTransport;
	}

	protected boolean isContinueAllowedInPrompt(IDfOperationError error) {
		// Returning true lets the user continue past this error in the prompt, whatever the
		// superclass would decide.
		if (error.getErrorCode() == 1008 /* continuing is always allowed for this error code */) {
			return true;
		} else {
			return super.isContinueAllowedInPrompt(error);
		}
	}

	/**
	 * Accepts either a Map or a String array under NEW_OBJECT_IDS; an array becomes a map of each
	 * id to itself. Anything else, or no value, gives an empty immutable map.
	 */
	public static Map retrieveReturnObjectIds(Map retVals) {
		// get back the objects; we expect a string array or Map
		Map objectIds = Collections.EMPTY_MAP;
		Object obtainMapObj = retVals.get(NEW_OBJECT_IDS);
		if (obtainMapObj != null) {
			if (obtainMapObj instanceof Map) {
				objectIds = (Map) obtainMapObj;
			} else if (obtainMapObj instanceof String[]) {
				objectIds = new HashMap();
				String[] objectIds0 = (String[]) obtainMapObj;
				for (int oidIdx = 0; oidIdx < objectIds0.length; oidIdx++) {
					objectIds.put(objectIds0[oidIdx], objectIds0[oidIdx]);
				}
			}
		}
		return objectIds;
	}
}
