package com.seldevia.web.test;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.validation.ui.UIValidationHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for redirecting the top level frame i.e.
 * TestCaseDriver to the appropriate component defined in the config
 * file. This is to enable for showing the dialogs defined in
 * com.seldevia.web.test.validation.ui package
 */

class DefineUIValidationActionHandler extends TestCaseDriverActionHandler {

	private static final String ACTION = "defineUIValidation";
	private static final String CONTROLTESTID = "controlTestId";
	private static final String UNIQUEFORMID = "uniqueFormId";
	private static final String OPTIONALARGS = "optArgs";

	DefineUIValidationActionHandler(TestCaseDriver driver) {
		super(driver, ACTION);
	}

	boolean bootstrap() {
		return true;
	}

	/**
	 * Parameters are appended to the URL without encoding, so values that hold "&" or "=" break
	 * the query.
	 */
	void service(ServletRequest req, ServletResponse resp) {
		if (Trace.TESTCASE) {
			Trace.println("run DefineUIValidationActionHandler.service()");
		}

		// This buffer will contain the url of the component as defined in the
		// config file for the control of interest
		StringBuffer buffer = new StringBuffer(Form.makeUrl(req, "/component/"));

		String controlTestId = req.getParameter(CONTROLTESTID);
		String uniqueFormId = req.getParameter(UNIQUEFORMID);
		String optionalArgs = req.getParameter(OPTIONALARGS);

		// get control
		Control control = UIValidationHelper.getControl(((HttpServletRequest) req).getSession(), uniqueFormId,
		        controlTestId);

		// get url of the component from config file for the given control; a missing control
		// falls back to the default definition component
		String p = getUIDefintionComponent(control != null ? control.getClass().getName() : null);
		buffer.append(p);
		buffer.append("?");
		buffer.append(CONTROLTESTID);
		buffer.append("=");
		buffer.append(controlTestId);
		buffer.append("&");
		buffer.append(UNIQUEFORMID);
		buffer.append("=");
		buffer.append(uniqueFormId);
		if (optionalArgs != null) {
			buffer.append("&");
			buffer.append(OPTIONALARGS);
			buffer.append("=");
			buffer.append(optionalArgs);
		}
		// The frame id routes the response back to this action's frame.
		buffer.append("&");
		buffer.append("__dmfFrameId");
		buffer.append("=");
		buffer.append(ACTION);
		redirectURL(buffer.toString(), req, resp);

	}

	/**
	 * Lookup order is the exact class, then the nearest ancestor, then the "*" default. The result
	 * is null if none is configured.
	 */
	private String getUIDefintionComponent(String controlName) {
		initializeControlMap();
		String definitionComponentUrl = (String) s_controlClassToValidationComponentMap.get(controlName);

		// check if the component is not found and do a depth search of
		// superclasses of class represented by controlClass's look for a
		// respresent component
		// as there may be definition for one of the superclasses of the
		// controlname passed in...
		if (definitionComponentUrl == null && controlName != null) {
			try {
				// Class.forName uses this class's loader, so control classes must be visible to
				// it.
				Class controlClass = Class.forName(controlName);
				Class parentControlClass = controlClass.getSuperclass();
				while (parentControlClass != null) {
					definitionComponentUrl = (String) s_controlClassToValidationComponentMap
					        .get(parentControlClass.getName());

					if (definitionComponentUrl != null) {
						break;
					} else {
						parentControlClass = parentControlClass.getSuperclass();
					}
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("Control class or control class ancestor could not be found!", e);
			}
		}

		// finally fall back to the default ("*") definition component
		if (definitionComponentUrl == null) {
			definitionComponentUrl = (String) s_controlClassToValidationComponentMap.get("*");
		}

		return definitionComponentUrl;
	}

	/**
	 * Built once, lazily, under the class lock. A missing config section leaves an empty map that
	 * is never rebuilt.
	 */
	private static synchronized void initializeControlMap() {
		if (s_controlClassToValidationComponentMap == null) {
			s_controlClassToValidationComponentMap = new HashMap();
			IConfigElement configElement = TestFrameworkBootstrapService.getService().getConfigChildElement(
			        "uivalidation");

			if (configElement != null) {
				configElement = configElement.getChildElement("controls");
				if (configElement != null) {
					for (Iterator iter = configElement.getChildElements("control"); iter.hasNext();) {
						IConfigElement element = (IConfigElement) iter.next();
						String controlClass = element.getChildValue("class");
						String controlDefintionComponent = element.getChildValue("definitioncomponent");
						// A repeated class entry overwrites the earlier one, so the last one wins.
						s_controlClassToValidationComponentMap.put(controlClass, controlDefintionComponent);
					}
				}
			}
		}
	}

	private static Map s_controlClassToValidationComponentMap = null;
}
