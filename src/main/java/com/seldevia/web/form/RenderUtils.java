/*
 * Writes the JavaScript call strings that controls put into their event attributes.
 * renderServerEventCall builds a safeCall to the server-posting function, naming the top form, the
 * control, the handler and the method, plus arguments. It may be preceded by a modal-popup call
 * from renderBeginModalPopupMode, and it carries an inline preferences object from
 * renderInlineRequestPrefs. renderClientEventCall builds a safeCall to a client-side handler that
 * passes only the argument values. Both append to the caller's Appendable.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

public class RenderUtils {

	/**
	 * Output shape: safeCall(postServerEvent2,"topForm",null,"ctrl","handler","onClick") followed
	 * by the optional argument pairs and the closing ");". The modal popup call, if any, is
	 * written before it.
	 */
	public static void renderServerEventCall(Appendable writer,
			String command, ArgumentList cmdArgs, Control ctrl)
			throws java.io.IOException
	{
		renderBeginModalPopupMode(writer, cmdArgs, ctrl);

		AbstractEnvironment env = EnvironmentService.getEnvironment();
		String invokeFunc = "postServerEvent2";
		String method = ctrl.getEventHandlerMethod(command);
		// Only environments that implement IRender and report preProcess get a namespaced function
		// name.
		if (env != null && env instanceof IRender && ((IRender) env).preProcess())
		{
			invokeFunc = ((IRender)env).namespaceJsMethodName(invokeFunc);
		}

		// No namespace is passed here, so the preferences object carries no namespace prefix.
		StringBuffer prefs = renderInlineRequestPrefs(ctrl,null);
		writer.append("safeCall").append('(');
		writer.append(invokeFunc);
		writer.append(',');
		writer.append('\"');
		writer.append(ctrl.getForm().getTopForm().getElementName());
		writer.append("\",");
		// Render inlineRequestPref
		writer.append(prefs);
		writer.append(",");
		writer.append('\"');
		// An unnamed control is written as an empty string "".
		if (ctrl.getName() != null) {
			writer.append(ctrl.getElementName());
		}
		writer.append("\",");
		Control handler = ctrl.getEventHandler(command);
		writer.append('\"');
		writer.append(handler.getElementName());
		writer.append("\",");
		writer.append('\"');
		writer.append(method);
		writer.append('\"');

		// A named control stores its arguments through saveEventArgs and passes only the returned
		// id under "__dmfArgsId". An unnamed control writes each name and value as an escaped
		// script-literal pair.
		if (cmdArgs != null) {
			if (ctrl.getName() != null) {
				// control has name, store arguments on session and save id
				String ticket = ctrl.saveEventArgs(cmdArgs);
				writer.append(",\"");
				writer.append("__dmfArgsId");
				writer.append("\",\"");
				writer.append(ticket);
				writer.append('\"');
			} else {
				// control does not have a name, stored argument names as js
				// params
				for (Iterator it = cmdArgs.nameIterator(); it.hasNext();) {
					String name = ((String)it.next());
					String value = cmdArgs.get(name);
					writer.append(",\"");
					writer.append(SafeHTMLString.escapeScriptLiteral(name));
					writer.append('\"');
					writer.append(",\"");
					writer.append(SafeHTMLString.escapeScriptLiteral(value));
					writer.append('\"');
				}
			}
		}

		// pass argument indicating whether the control is named
		if (TestStepRecorder.isRecording() && ctrl.getName() == null) {
			// Adds the pair "unnamedControlEvent","true" only while a test is being recorded and
			// the control has no name.
			writer.append(",\"");
			writer.append("unnamedControlEvent");
			writer.append('\"');
			writer.append(",\"");
			writer.append("true");
			writer.append('\"');
		}

		writer.append(");");
	}

	/**
	 *
	 * @param ctrl
	 * @param namespace
	 * @return
	 */
	public static StringBuffer renderInlineRequestPrefs(Control ctrl,String namespace) {
		// Returns the literal null unless the preferences have both a type and a non-empty
		// callback. With type JSON, callback cb and namespace ns, it yields
		// ns.makePrefs({"type":InlineRequestType.JSON, "callback":ns.makeActionCallback(cb)});
		// with no namespace the "ns." prefixes are dropped.
		StringBuffer sb = new StringBuffer(128);
		IInlineRequestPreferences prefs = ctrl.getInlineRequestPrefs();
		if(null != prefs) {
			// Throws UnsupportedOperationException out of rendering if any unsupported preference
			// is set.
			checkInlineRequestPrefs(prefs);
			// only type and callback are supported
			IInlineRequestPreferences.RequestType type = prefs.getType();
			String callback = prefs.getCallbackName();
			if ((null != type && type.toString().length() >0)
					&& (null != callback && callback.length() > 0)) {
				boolean isNameSpace = (null != namespace && namespace.length() > 0);
				sb.append((isNameSpace ? namespace + "." : "")).
						append("makePrefs(").
						append("{").
						append("\"type\":").
						append(type.toString());

				if (null != prefs.getCallbackName()) {
					sb.append(", ").
							append("\"callback\":").
							append((isNameSpace ? namespace + "." : "")).
							append("makeActionCallback(").
							append(prefs.getCallbackName()).
							append(")");
				}

				sb.append("}").append(")");
			} else {
				sb.append("null");
			}
		} else {
			sb.append("null");
		}
		return sb;
	}

	/**
	 * Checks the six unsupported getters in order, and the first one returning non-null throws.
	 */
	private static void checkInlineRequestPrefs(IInlineRequestPreferences prefs) throws UnsupportedOperationException {
		if(null != prefs.isAsync()) {
			throw new UnsupportedOperationException("isAsync() must return null.");
		}

		if(null != prefs.getTimeout()) {
			throw new UnsupportedOperationException("getTimeout() must return null.");
		}

		if(null != prefs.getErrorCallbackName()) {
			throw new UnsupportedOperationException("getErrorCallback() must return null.");
		}

		if(null != prefs.getParameters()) {
			throw new UnsupportedOperationException("getParameters() must return null.");
		}

		if(null != prefs.getHeaders()) {
			throw new UnsupportedOperationException("getHeaders() must return null.");
		}

		if(null != prefs.getHtmlOptions()) {
			throw new UnsupportedOperationException("getHtmlOptions() must return null.");
		}
	}

    /**
     * renderBeginModalPopupMode
     *
     *	This is the helper function to render javascript code to support modalpopup function of the following controls,
     *
     *	  a. action control
     *	  b. link
     *	  c. imagebutton
     *	  d. textbutton
     *	  e. anchorbutton
     *
     *    The function will only generate the javascript if isModalPopupAllowed == true on server side.and usemodalpopup == true
     *
     *	Example:
     *	 <a href=\"#\" alt=\"Java\" onclick=\"safeCall(beginModalPopupMode,null,'formname','large','ifUpdated')
     *
     * @param out
     * @param arg
     * @param ctrl
     * @throws IOException
     */

	private static void renderBeginModalPopupMode(Appendable out,ArgumentList arg,Control ctrl)
		throws IOException {

		// Empty defaults mean no popup when the control is not an ActionControl and there are no
		// arguments.
		String usemodalpopup = "";
		String modalpopupwindowsize = "";
		String refreshparentwindow = "";

		if(null != ctrl && ctrl instanceof ActionControl) {

			ActionControl actionCtrl = (ActionControl)ctrl;

			// An ActionControl works out its popup settings from its own getters and the
			// arguments. Other controls read the same three settings from the arguments by name.
			usemodalpopup = String.valueOf(((ActionControl)actionCtrl).getUseModalPopup(arg));
			modalpopupwindowsize = ((ActionControl)actionCtrl).getModalPopupWindowSize(arg);
			refreshparentwindow = String.valueOf(((ActionControl)actionCtrl).getRefreshParentWindow(arg));
		} else if (null != arg) {
			   // focus on runtime attributes of action control : usemodalpopup="true" modalpopupwindowsize="large" refreshparentwindow="ifUpdated"
				usemodalpopup =	arg.get("usemodalpopup");
				modalpopupwindowsize = arg.get("modalpopupwindowsize");
				refreshparentwindow = arg.get("refreshparentwindow");
		}

		// modalpopup feature is enabled on server and requested by the control
		if(ModalPopupService.isModalPopupAllowed() && "true".equalsIgnoreCase(usemodalpopup)) {
			out.append("safeCall");
			out.append("(");
			out.append("beginModalPopupMode");
			out.append(",null,\"");
			out.append(ctrl.getForm().getTopForm().getElementName());
			out.append("\",\"");
			// Missing values default to "medium" and "always", for example
			// safeCall(beginModalPopupMode,null,"form","medium","always");.
			out.append((modalpopupwindowsize == null ? "medium" : modalpopupwindowsize));
			out.append("\",\"");
			out.append(refreshparentwindow == null ? "always" : refreshparentwindow);
			out.append("\");");
		}
	}

	/**
	 * Output shape: safeCall(func,this,"v1","v2"); or with obj in place of this. Argument names
	 * are dropped, and each value is escaped with escapeText.
	 */
	public static void renderClientEventCall(Appendable writer,
			String command, ArgumentList cmdArgs, Control ctrl, boolean needThis)
			throws java.io.IOException {
		String func = ctrl.getEventHandlerMethod(command);
		writer.append("safeCall").append('(').append(func).append(',');
		if (needThis) {
			writer.append("this");
		} else {
			writer.append("obj");
		}
		if (cmdArgs != null) {
			for (Iterator it = cmdArgs.nameIterator(); it.hasNext();) {
				String name = (String)it.next();
				String value = cmdArgs.get(name);
				writer.append(',');
				writer.append('\"');
				writer.append(SafeHTMLString.escapeText(value));
				writer.append('\"');
			}
			// save arguments if this control is named and test is being recorded
			boolean isRecording = TestStepRecorder.isRecording()
					|| TestCaseDriver.inService();
			// Named controls save their arguments while recording or while the test case driver is
			// in service. The returned id is not used here.
			if (ctrl.getName() != null && isRecording) {
				ctrl.saveEventArgs(cmdArgs);
			}
		}
		writer.append(");");
	}

}
