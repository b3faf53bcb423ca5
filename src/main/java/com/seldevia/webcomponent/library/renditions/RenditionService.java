package com.seldevia.webcomponent.library.renditions;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Stateless helper. getInstance returns a new instance on every call, and the only shared state is
 * the cached Class.
 */
public class RenditionService {

	public static final String PDF = "pdf";

	public static final String HTML = "html";

	private RenditionService() {
	}

	public static RenditionService getInstance() {
		RenditionService itsService = new RenditionService();
		return itsService;
	}

	/**
	 * Check whether the rendition exist for the specified object and given
	 * format ("pdf"/"html")
	 * 
	 * @throws IllegalArgumentException, WrapperRuntimeException
	 */
	public boolean isRenditionExist(String strObjectId, String strFormat) {

		boolean bExists = false;

		if (strObjectId == null || strFormat == null) {
			throw new IllegalArgumentException(
					"Object ID and format must be valid!");
		}

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();
		IDfSession dfSession = null;
		IDfCollection coll = null;
		try {
			// The session comes from the HTTP-bound manager for the current repository. It is
			// released in the inner finally even if closing the collection throws.
			dfSession = sessionManager.getSession(SessionManagerHttpBinding
					.getCurrentDocbase());
			IDfSysObject sysObj = (IDfSysObject) dfSession
					.getObject(new DfId(strObjectId));

			// if reference, retrieve source object
			if (sysObj.isReference()) {
				sysObj = (IDfSysObject) dfSession.getObject(sysObj
						.getRemoteId());
			}

			coll = sysObj.getRenditions("");
			// The loop stops at the first rendition whose full_format equals strFormat exactly,
			// e.g. "pdf".
			while (coll.next() && !bExists) {
				IDfTypedObject typedObj = coll;
				if (strFormat.equals(typedObj.getString("full_format"))) {
					bExists = true;
				}
			}
		} catch (DfException de) {
			throw new WrapperRuntimeException("Failed to read renditions", de);
		} finally {
			try {
				if (coll != null) {
					coll.close();
				}
			} catch (DfException dfe) {
				throw new WrapperRuntimeException(
						"Failed to close collection", dfe);
			} finally {
				if (dfSession != null) {
					sessionManager.release(dfSession);
				}
			}

		}
		return bExists;
	}

	private static Class ctsServiceClass;

	/**
	 * This method will be used to queue to AutoRender for PDF or HTML
	 * rendition.
	 * 
	 * It determines whether the controlling application, for the given object,
	 * has a content transformation service in place. If it does, it is passed
	 * in as an application code during the queue request. This application
	 * information will be used to transform the selected object
	 * 
	 * @param strObjectId
	 * @param strFormat
	 * @throws DfException
	 */
	public void queueToAutoRender(String strObjectId, String strFormat)
			throws DfException {

		if (strObjectId == null || strFormat == null) {
			throw new IllegalArgumentException(
					"Object ID and format must be valid!");
		}

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		IDfSession dfSession = null;
		try {
			dfSession = sessionManager.getSession(SessionManagerHttpBinding
					.getCurrentDocbase());

			IDfSysObject sysObj = (IDfSysObject) dfSession
					.getObject(new DfId(strObjectId));

			ICTSService ctsService = null;
			ctsService = (ICTSService) DfClient.getLocalClient().newService(
					(ctsServiceClass == null ? (ctsServiceClass = RenditionService.loadClass("com.seldevia.services.dam.df.transform.ICTSService")) : ctsServiceClass).getName(), sessionManager);

			String application_code = sysObj.getString("a_controlling_app");
			String message = null;

			// A format other than PDF or HTML queues nothing and returns without error.
			if (strFormat.equals(PDF)) {
				message = "rendition_req_ps_pdf"; // default message

				// If is application code is valid, check if there is CTS
				// Service available.
				// If it is there, append the argument to base message String
				if (application_code != null
						&& application_code.trim().length() > 0) {

					// The -application_code argument is added only when the controlling app is
					// non-blank and the CTS service reports itself available. For example, app X
					// gives "rendition_req_ps_pdf -application_code=X".
					if (ctsService.isCTSServiceAvailable(dfSession)) {
						message += " -application_code=" + application_code;
					}
				}
				// The object is queued to dm_autorender_win31 with event "rendition", priority 0,
				// no mail and no due date.
				sysObj.queue("dm_autorender_win31", "rendition", 0, false,
						null, message);
			} else if (strFormat.equals(HTML)) {

				message = "rendition_req_html:html:zip_html";

				// If is application code is valid, check if there is CTS
				// Service available.
				// If it is there, append the argument to base message String
				if (application_code != null
						&& application_code.trim().length() > 0) {

					if (ctsService.isCTSServiceAvailable(dfSession)) {
						message += " -application_code=" + application_code;
					}
				}
				sysObj.queue("dm_autorender_win31", "rendition", 0, false,
						null, message);
			}
		} catch (DfException de) {
			// DfException is wrapped, so callers see WrapperRuntimeException despite the throws
			// clause.
			throw new WrapperRuntimeException("Failed to queue to AutoRender",
					de);
		} finally {
			if (dfSession != null) {
				sessionManager.release(dfSession);
			}
		}
	}

	/**
	 * This method will be used to queue to AutoRender for PDF or HTML
	 * rendition.
	 * 
	 * It determines whether the controlling application, for the given object,
	 * has a content transformation service in place. If it does, it is passed
	 * in as an application code during the queue request. Thie application
	 * information will be used to transform the selected object
	 * 
	 * @param strObjectId
	 * @param strFormat
	 * @throws DfException
	 */
	public void queueToObjectsRenderingEngine(String strObjectId,
			String strFormat) throws DfException {
		if (strObjectId == null || strFormat == null) {
			throw new IllegalArgumentException(
					"Object ID and format must be valid!");
		}

		// Unlike queueToAutoRender, the session is opened on the repository the object id belongs
		// to, not the current one.
		String strDocbaseForObject = DocbaseUtils
				.getDocbaseNameFromId(new DfId(strObjectId));
		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		IDfSession dfSession = null;
		try {
			dfSession = sessionManager.getSession(strDocbaseForObject);
			IDfSysObject sysObj = (IDfSysObject) dfSession
					.getObject(new DfId(strObjectId));

			ICTSService ctsService = null;
			ctsService = (ICTSService) DfClient.getLocalClient().newService(
					(ctsServiceClass == null ? (ctsServiceClass = RenditionService.loadClass("com.seldevia.services.dam.df.transform.ICTSService")) : ctsServiceClass).getName(), sessionManager);

			String application_code = sysObj.getString("a_controlling_app");
			String message = null;

			if (strFormat.equals(PDF)) {
				message = "rendition_req_ps_pdf"; // default message

				// If is application code is valid, check if there is CTS
				// Service available.
				// If it is there, append the argument to base message String
				if (application_code != null
						&& application_code.trim().length() > 0) {

					if (ctsService.isCTSServiceAvailable(dfSession)) {
						message += " -application_code=" + application_code;
					}
				}
				sysObj.queue("dm_autorender_win31", "rendition", 0, false,
						null, message);
			} else if (strFormat.equals(HTML)) {

				message = "rendition_req_html:html:zip_html";

				// If is application code is valid, check if there is CTS
				// Service available.
				// If it is there, append the argument to base message String
				if (application_code != null
						&& application_code.trim().length() > 0) {

					if (ctsService.isCTSServiceAvailable(dfSession)) {
						message += " -application_code=" + application_code;
					}
				}
				sysObj.queue("dm_autorender_win31", "rendition", 0, false,
						null, message);
			}
		} catch (DfException de) {
			throw new WrapperRuntimeException("Failed to queue to AutoRender",
					de);
		} finally {
			if (dfSession != null) {
				sessionManager.release(dfSession);
			}
		}
	}

	/**
	 * A missing class is rethrown as an Error instead of a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
