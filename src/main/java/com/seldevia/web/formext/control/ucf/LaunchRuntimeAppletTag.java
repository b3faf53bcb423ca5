/*
 * Renders a UCF launch applet inside a span, along with the hidden form fields and script that go
 * with it. renderStart and renderEnd apply the same test: the control is enabled and is either
 * resident or the page is not using a resident applet. That keeps the opening span and applet
 * start matched by the parameters, the applet end and the closing span. When enabled, renderEnd
 * always writes the request-key hidden field, holding a key built by getUniqueKey. For
 * non-resident controls it then either registers a pre-submit handler that fills client id fields,
 * or emits script that posts the onConnect server event at once.
 */
package com.seldevia.web.formext.control.ucf;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.control.AppletTag;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.rmi.dgc.VMID;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class LaunchRuntimeAppletTag extends AppletTag {
	private static final String ON_UCF_PRE_SUBMIT = "onUcfFormPreSubmit_";

	protected Class getControlClass() {
		return LaunchRuntimeApplet.class;
	}

	/**
	 * Writes nothing when the applet is not rendered; renderEnd must use the identical condition,
	 * or the span tags would be unbalanced.
	 */
	protected void renderStart(JspWriter out) throws IOException, JspTagException {
		LaunchRuntimeApplet lrac = (LaunchRuntimeApplet) getControl();
		if (lrac.isEnabled() && (lrac.isResident() || !LaunchRuntimeApplet.isUsingResident(pageContext))) {
			out.write("<span>");

			super.renderStart(out);
		}
	}

	protected void renderEnd(JspWriter out) throws IOException, JspTagException {
		LaunchRuntimeApplet lrac = (LaunchRuntimeApplet) getControl();
		if (lrac.isEnabled()) {
			// One key per render: it is sent to the applet as UCF_REQ_KEY_VALUE and also written
			// into the hidden __dmfUcfClientReqKey field.
			String ucfId = getUniqueKey();
			boolean renderApplet = lrac.isResident() || (!LaunchRuntimeApplet.isUsingResident(pageContext));

			if (renderApplet) {
				ClientInfo clientInfo = ClientInfoService.getInfo();
				// The cabbase parameter is added only for Internet Explorer on Windows.
				if ((clientInfo.isBrowser(ClientInfo.MSIE)) && (clientInfo.isPlatform(ClientInfo.WIN))) {
					renderAppletParameter("cabbase", "ucfinit.cab", out);
				}
				renderAppletParameter("cache_option", "Plugin", out);
				renderAppletParameter("cache_archive", lrac.getArchive(), out);

				HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();

				// Headers come from the application.contentxfer.ucf config element in the session
				// context; when that element is absent, no header parameter is rendered.
				IConfigElement configElem = ConfigService.getConfigLookup().lookupElement("application.contentxfer.ucf", Context.getSessionContext());

				if (configElem != null) {
					StringBuffer headerVal = new StringBuffer();
					Iterator iter = configElem.getChildElements("request-header");
					while (iter.hasNext()) {
						IConfigElement reqHdrElem = (IConfigElement) iter.next();
						String hdrName = reqHdrElem.getAttributeValue("name");
						if ((hdrName != null) && (hdrName.length() > 0)) {
							String hdrValue = reqHdrElem.getAttributeValue("value");
							// A missing or empty configured value falls back to the same-named
							// header of the current request, and if that is also absent the header
							// is skipped. E.g. configured A with value v, and B empty with the
							// request sending w, gives A=Base64(v);B=Base64(w).
							if ((hdrValue == null) || (hdrValue.length() == 0)) {
								hdrValue = httpRequest.getHeader(hdrName);
							}

							if (hdrValue != null) {
								if (headerVal.length() > 0) {
									headerVal.append(';');
								}
								headerVal.append(hdrName).append("=").append(Base64.encode(hdrValue));
							}
						}
					}
					// Sent only when at least one header was collected.
					if (headerVal.length() > 0) {
						renderAppletParameter("PARAM_UCF_LAUNCH_HEADERS", headerVal.toString(), out);
					}
				}

				renderAppletParameter("PARAM_UCF_LAUNCH_EXCLUDE_COOKIES", "wdk_pref_cookie_0;wdk_sess_cookie_0;d6_wdk_pref0;appname;lockFresh;allFreshClient;__dmfClientId", out);

				renderJSessionId(out);
				renderPostServerEventHandlerSupport(out);
				renderResultServletURL(out);
				renderAppletParameter("UCF_ID_PARAM", "__dmfUcfClientId", out);
				renderAppletParameter("CONTX_PATH", httpRequest.getContextPath(), out);
				renderAppletParameter("UCF_REQ_KEY_PARAM", "__dmfUcfClientReqKey", out);
				renderAppletParameter("UCF_REQ_KEY_VALUE", ucfId, out);
				renderAppletParameter("USER_LOC_PATH", ContentTransferConfig.getConfig().getClientUserLocation(), out);
				// Each client handler name is passed to the applet only when the control has one
				// set.
				if (lrac.getOnConnect() != null) {
					renderAppletParameter("ON_CONNECT_HNDLR_NM", lrac.getOnConnect(), out);
				}
				if (lrac.getOnUnableToLocateJava() != null) {
					renderAppletParameter("ON_UNABLE_LOCATE_JAVA_HNDLR_NM", lrac.getOnUnableToLocateJava(), out);
				}
				if (lrac.getOnDeleteOnInstallFailed() != null) {
					renderAppletParameter("ON_DELETE_ON_INSTALL_FAILED_HNDLR_NM", lrac.getOnDeleteOnInstallFailed(), out);
				}
				if (lrac.getOnHostNotTrusted() != null) {
					renderAppletParameter("ON_HOST_NOT_TRUSTED_HANDLER_NAME", lrac.getOnHostNotTrusted(), out);
				}

				// Safari on macOS also receives the control's element name as an extra parameter.
				if ((clientInfo.isPlatform(ClientInfo.MACOS)) && (clientInfo.isBrowser(ClientInfo.SAFARI))) {
					renderAppletParameter("appletName515f7ddee55e428b964a3839a78fbaa6", lrac.getElementName(), out);
				}

				UcfTransportManager tranMgr = UcfTransportManager.getManager();
				renderAppletParameter("PARAM_UCF_LAUNCHER_MODE", String.valueOf(tranMgr.getLauncherMode()), out);
				renderAppletParameter("PARAM_UCF_COOKIE_VALUE", String.valueOf(tranMgr.getLauncherCookie()), out);

				renderResourceAsAppletParameter("UCF_LAUNCHER_CONFIG", "/wdk/contentXfer/ucf.installer.config.xml", out);
				renderNlsStrings(out);

				// All applet parameters must be written before super.renderEnd closes the applet
				// element.
				super.renderEnd(out);
				out.write("</span>");
			}
			// Written even when no applet is rendered, so the form always posts the request key.
			out.write("<input type='hidden' name='");
			out.write("__dmfUcfClientReqKey");
			out.write("' value='");
			out.write(formatAttribute(ucfId));
			out.write("'>");

			if (!lrac.isResident()) {
				// Equivalent to !renderApplet || onConnect == null, so the client id fields are
				// set up unless an applet with an onConnect handler is on the page.
				if ((renderApplet && lrac.getOnConnect() == null) || (!renderApplet)) {
					out.write("<input type='hidden' name='");
					out.write("__dmfUcfClientId");
					out.write("' value=''>");

					out.write("<input type='hidden' name='");
					out.write("_clientUcfCookie");
					out.write("' value=''>");

					String formName = getForm().getTopForm().getElementName();

					// The handler name registered in this script and the one given to
					// setPreSubmitClientEvent are both onUcfFormPreSubmit_ plus the top form's
					// name, and they must stay identical.
					out.write("<script type='text/javascript'>registerPreSubmitClientEventHandler(null, 'onUcfFormPreSubmit_");
					out.write(formName);
					out.write("', setUcfSessionIdElement);</script>");

					// Arguments passed to the pre-submit event: the form name, the two hidden
					// field names and the request key.
					ArgumentList args = new ArgumentList();
					args.add("dummyFormNameArg", formName);
					args.add("dummyElementNameArg", "__dmfUcfClientId");
					args.add("dummyElementNameArg2", "_clientUcfCookie");
					args.add("dummyElementNameArg3", ucfId);
					getForm().getTopForm().setPreSubmitClientEvent("onUcfFormPreSubmit_" + formName, args);
				}
			}

			// Non-resident control with an onConnect handler but no applet on this page: the
			// onConnect server event is fired straight from script.
			if ((lrac.getOnConnect() != null) && (!renderApplet)
					&& (!lrac.isResident())) {
				AbstractEnvironment env = EnvironmentService.getEnvironment();
				String postServerEvent = "postServerEvent";
				// Only an IRender environment that reports preProcess gets a namespaced
				// postServerEvent function name.
				if ((env != null) && (env instanceof IRender) && (((IRender) env).preProcess())) {
					postServerEvent = ((IRender) env).namespaceJsMethodName(postServerEvent);
				}

				// E.g. function name f yields fOnConnect, which is defined, registered as a client
				// event handler and fired immediately.
				String onConnectFunction = lrac.getFunctionName() + "OnConnect";
				out.append("<script type='text/javascript'>");
				out.append("function ").append(onConnectFunction).append("()").append("{");
				out.append(postServerEvent).append("(null,null,null,'").append(
						lrac.getOnConnect()).append("');");
				out.append("}");
				out.append("registerClientEventHandler(null, '").append(
						onConnectFunction).append("', ").append(
						onConnectFunction).append(");");
				out.append("fireClientEvent('").append(onConnectFunction)
						.append("');");
				out.append("</script>");
			}
		}
	}

	/**
	 * Builds the key from a fresh VMID string: ASCII letters and digits are kept, and any other
	 * char, such as ':', is replaced by the text StringUtil.toUnsignedString(ch, 5) returns for
	 * it.
	 */
	private String getUniqueKey() {
		String vmidStr = new VMID().toString();
		int length = vmidStr.length();
		StringBuffer buf = new StringBuffer(length + 10);
		for (int i = 0; i < length; i++) {
			char ch = vmidStr.charAt(i);
			if ((ch < 128) && (Character.isLetterOrDigit(ch))) {
				buf.append(ch);
			} else {
				buf.append(StringUtil.toUnsignedString(ch, 5));
			}
		}
		return buf.toString();
	}
}
