/*
 * Maps each HTTP request to a UI component named in the request path and dispatches to it. service
 * runs a per-session start hook once, sets UTF-8, then either calls the servlet path directly or
 * runs as a controller. In controller mode it serves cached pages, buffers portal output,
 * post-processes it and reports errors, passing state between nested calls through request
 * attributes. GET and POST go to mapRequestToComponent, which derives the component and start page
 * under a session lock. It may swap in a login or UCF invoker component, then finds a bridge
 * factory and dispatches after releasing the lock.
 */
package com.seldevia.web.formext.component;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionSync;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.BufferedHttpServletResponse;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.HTMLPageProcessor;
import com.seldevia.web.env.IDispatch;
import com.seldevia.web.env.IError;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.FormTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.IAuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class ComponentDispatcher extends HttpServlet implements ComponentConstants {
	/**
	 * Per-servlet array copy of the static non-docbase list, filled on first call to
	 * getNonDocbaseComponents and reused afterwards.
	 */
	private String[] m_nonDocbaseComponents = null;
	/**
	 * Names of components that need no repository login, loaded once from numbered bundle keys
	 * starting at 1.
	 */
	private static List g_nonDocbaseComponents = null;
	private static final String COMPONENT_KEY = "non_docbase_component.";

	/**
	 * Loaded on demand by getForwardDispatchComponentList using the same numbered-key scheme as
	 * the non-docbase list.
	 */
	private static List g_forwardDispatchComponents = null;
	private static final String FWD_DISPATCH_COMPONENT_KEY = "forward_dispatch_component.";

	private static final String ENV_PROPERTY_FILE = "com.seldevia.web.formext.Environment";

	/**
	 * Cache from the interned name "<implClass>$ComponentBridgeFactory" to the factory class
	 * found, which may be declared on a superclass; Hashtable synchronizes each access.
	 */
	private static Map g_componentBridgeClassMap = new Hashtable();

	/**
	 * Session attribute set after onSessionStart has run, checked by both service and
	 * mapRequestToComponent.
	 */
	private static final String SESSION_STARTED = "ComponentDispatcherStarted";

	private static final String URL_DISPATCH_BRIDGE_FACTORY = "ComponentBridgeFactory";
	private static final char CLASS_SEPARATOR = '$';

	private static final String ARG_OBJECTID = "objectId";
	private static final String ARG_TICKET = "ticket";
	private static final String ARG_DOCBASE = "docbase";
	private static final String ARG_USERNAME = "username";

	private static final String LOGIN_COMPONENT_NAME_ARG = "startComponent";
	private static final String LOGIN_COMPONENT_PAGE_ARG = "startPage";
	private static final String LOGIN_COMPONENT_DOCBASE_ARG = "docbase";

	public static final String LOGIN_EXCEPTION = "com.seldevia.login.exception";

	public static final String LOGIN_INPROGRESS = "com.seldevia.login.in_progress";

	public static final String SERVLET_NAME = "component";

	public final String getServletInfo() {
		return getServletConfig().getServletName();
	}

	public final void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		IDispatch dispatchContract = EnvironmentService.getEnvironment().getDispatchContract();
		DispatchContext fakectx = new DispatchContext(request, response);

		// A null or empty marker means the start hook has not run for this session; the marker is
		// set only after the hook returns, so a hook that throws leaves it unset and runs again
		// next request.
		String sessionStarted = (String) fakectx.getSession().getAttribute(SESSION_STARTED);
		if (sessionStarted == null || sessionStarted.length() == 0) {
			onSessionStart(fakectx);
			fakectx.getSession().setAttribute(SESSION_STARTED, "true");
		}
		// Encoding is set before either path runs, because request character encoding only affects
		// parameters read after it is set.
		setEncoding(request, response);
		// Without a dispatch contract, or when the contract declines the component controller, the
		// request takes the plain servlet path with no caching or buffering.
		if (dispatchContract == null || !(dispatchContract.useComponentController())) {
			serviceAsNonController(request, response);
		} else {
			serviceAsController(request, response);
		}
	}

	private void serviceAsNonController(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		doService(request, response);
	}

	private void serviceAsController(HttpServletRequest request, HttpServletResponse response) {
		HttpServletResponse nresponse = response;
		try {
			request = EnvironmentService.getEnvironment().getDispatchContract().getRequestWrapper(request);
			// A cached page for this request is written as-is and no dispatch happens.
			String page = Cache.getCache().getPage(request);
			if (page != null) {
				PrintWriter out = nresponse.getWriter();
				out.write(page);
				out.flush();
			} else {
				// Only a portal request not yet marked is_wrapped gets a buffered response; the
				// mark keeps nested dispatches from wrapping again and tells the finally block
				// that a buffer exists.
				if (EnvironmentService.getEnvironment().isPortalEnvironment() && request.getAttribute("com.seldevia.web.env.is_wrapped") == null) {
					nresponse = new BufferedHttpServletResponse(response);
					request.setAttribute("com.seldevia.web.env.is_wrapped", true);
				}
				if (request.getAttribute("com.seldevia.web.env.component_uri") == null) {
					// Records the URI below the context path, e.g. context "/app" and URI
					// "/app/component/main" give "/component/main"; it is set only if absent and
					// removed in the finally block.
					String uri = request.getRequestURI().substring(request.getContextPath().length());
					request.setAttribute("com.seldevia.web.env.component_uri", uri);
				}
				// doService runs only when FormTag reports it did not already handle the submitted
				// request.
				if (!(FormTag.handleSubmittedRequest(request, nresponse)))
					doService(request, nresponse);
			}
		} catch (Throwable ex) {
			// The first throwable recorded wins; the error is not rethrown. With no buffered
			// response in use it is reported here, otherwise the finally block of the call that
			// owns the buffered response reports it.
			if (request.getAttribute("com.seldevia.web.env.throwable") == null) {
				request.setAttribute("com.seldevia.web.env.throwable", ex);
			}
			if (request.getAttribute("com.seldevia.web.env.is_wrapped") == null) {
				reportRecordedError(request, nresponse);
			}
		} finally {
			// With is_wrapped still set and a buffered response, the page is post-processed,
			// cached when error-free, replaced by error output when a throwable was recorded, and
			// then written out.
			if ((request.getAttribute("com.seldevia.web.env.is_wrapped") != null) && ((nresponse instanceof BufferedHttpServletResponse))) {
				StringBuffer buffer = ((BufferedHttpServletResponse) nresponse).getBuffer();
				if (buffer != null) {
					AbstractEnvironment env = EnvironmentService.getEnvironment();
					if ((env != null) && ((env instanceof IRender))) {
						// When the environment renders and asks for post-processing, the buffered
						// HTML runs through HTMLPageProcessor and the output replaces the buffer.
						if (((IRender) env).postProcess()) {
							Reader reader = new StringReader(buffer.toString());
							Writer writer = new StringWriter();
							HTMLPageProcessor processor = new HTMLPageProcessor(request, nresponse);
							processor.process(reader, writer);
							((BufferedHttpServletResponse) nresponse).setBuffer(((StringWriter) writer).getBuffer());
						}
					}
				}
				// The buffer is cached only when no error was recorded, so a page that failed part
				// way is not stored under this request.
				StringBuffer sb = ((BufferedHttpServletResponse) nresponse).getBuffer();
				if (sb != null && request.getAttribute("com.seldevia.web.env.throwable") == null) {
					Cache.getCache().addPage(request, sb.toString());
				}
				// Clearing first makes the error output replace, not follow, the partial page.
				if (request.getAttribute("com.seldevia.web.env.throwable") != null) {
					((BufferedHttpServletResponse) nresponse).clearBuffer();
					reportRecordedError(request, nresponse);
				}
				((BufferedHttpServletResponse) nresponse).forceWrite();
				// Removing the mark lets a later dispatch on the same request wrap its own
				// response again.
				request.removeAttribute("com.seldevia.web.env.is_wrapped");
			}
			if (request.getAttribute("com.seldevia.web.env.component_uri") != null)
				request.removeAttribute("com.seldevia.web.env.component_uri");
		}
	}

	// Shows the recorded throwable through the error handling and clears it.
	private void reportRecordedError(HttpServletRequest request, HttpServletResponse response) {
		// Uses the page at error_page_url when set, else the environment's error contract.
		handleErrorAsController((Throwable) request.getAttribute("com.seldevia.web.env.throwable"),
				(String) request.getAttribute("com.seldevia.web.env.error_page_url"), request, response);
		request.removeAttribute("com.seldevia.web.env.throwable");
	}

	/**
	 * HttpServlet.service routes GET and POST to doGet and doPost; runtime exceptions are logged
	 * and rethrown unchanged.
	 */
	private void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (Trace.COMPONENT) {
			log("Component: " + getServletInfo() + " servlet initiated");
		}
		if (Trace.COMPONENT) {
			// The URL is rebuilt without the query, so it is appended, e.g.
			// ".../component/main?objectId=1".
			StringBuffer sbUrl = HttpUtils.getRequestURL(request);
			String query = request.getQueryString();
			if ((query != null) && (query.length() > 0)) {
				sbUrl.append("?").append(query);
			}
			log("Component: Request = " + sbUrl.toString());
		}
		try {
			super.service(request, response);
		} catch (RuntimeException ex) {
			log("Component: Exception: " + ex.toString());
			throw ex;
		} finally {
			if (Trace.COMPONENT)
				log("Component: " + getServletInfo() + " servlet completed");
		}
	}

	/**
	 * GET and POST are handled the same way.
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		mapRequestToComponent(request, response);
	}

	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		mapRequestToComponent(request, response);
	}

	/**
	 * Messages go to both the trace output and the servlet container log.
	 */
	public final void log(String message) {
		Trace.println(message);
		super.log(message);
	}

	/**
	 * Resets the locale to the default once per session; subclasses may override this hook.
	 */
	protected void onSessionStart(DispatchContext ctx) throws ServletException, IOException {
		if (Trace.COMPONENT) {
			log("Component: Initialising Dispatcher for session " + ctx.getSession().getId());
		}
		LocaleService.setLocale(LocaleService.getDefaultLocale());
	}

	/**
	 * Called just before bridge.dispatch, outside the session lock.
	 */
	protected void onDispatchStart(DispatchContext ctx) throws ServletException, IOException {
	}

	/**
	 * Called after bridge.dispatch returns; skipped if dispatch throws.
	 */
	protected void onDispatchFinish(DispatchContext ctx) throws ServletException, IOException {
	}

	protected void mapRequestToComponent(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		ComponentDef compdef = null;

		DispatchContext ctx = new DispatchContext(request, response);
		String sessionStarted = (String) ctx.getSession().getAttribute(SESSION_STARTED);
		if (sessionStarted == null || sessionStarted.length() == 0) {
			onSessionStart(ctx);
			ctx.getSession().setAttribute(SESSION_STARTED, "true");
		}

		URLDispatchBridge bridge = null;
		try {
			// The lock covers only building the definition and bridge; unlock is in finally, and
			// any exception propagates before dispatch, so dispatch never sees a null bridge.
			SessionSync.lock(ctx.getSession());

			String componentName = deriveComponentName(request);
			if (componentName == null) {
				// A path with no slash after the servlet path gives no component name.
				throw new IllegalStateException("No Component name specified");
			}
			String pageName = deriveComponentStartPage(request);
			if (TestStepRecorder.isRecording()) {
				TestStepRecorder.getInstance().onLaunchComponent(componentName);
			}
			compdef = createComponentDef(ctx, componentName, pageName);
			bridge = createDispatchBridge(compdef, ctx);
		} finally {
			SessionSync.unlock(ctx.getSession());
		}

		onDispatchStart(ctx);
		bridge.dispatch();
		onDispatchFinish(ctx);
	}

	private final ComponentDef createComponentDef(DispatchContext ctx, String componentName, String pageName) {
		ComponentDef component = null;


		HttpServletRequest request = ctx.getRequest();
		HttpServletResponse response = ctx.getResponse();

		// Docbase order: the current docbase; if none, the docbase of the objectId parameter; if
		// one exists, SSO parameters override it; last, the configured authentication docbase.
		String docbase = SessionManagerHttpBinding.getCurrentDocbase();

		if (docbase == null) {
			String id = request.getParameter(ARG_OBJECTID);
			if ((id != null) && (id.length() > 0)) {
				try {
					docbase = DocbaseUtils.getDocbaseNameFromId(new DfId(id));
				} catch (DfException e) {
					throw new WrapperRuntimeException(e);
				}
			}
		} else {
			boolean sso;

			// Single sign-on applies only when ticket, docbase and username are all present.
			if ((request.getParameter(ARG_TICKET) != null) && (request.getParameter(ARG_DOCBASE) != null)
					&& (request.getParameter(ARG_USERNAME) != null)) {
				sso = true;
			} else {
				sso = false;
			}
			if (sso) {
				docbase = request.getParameter(ARG_DOCBASE);
			}
		}

		if (docbase == null) {
			docbase = ConfigService.getConfigLookup().lookupString("application.authentication.docbase", new Context());
		}

		// Only a non-empty docbase becomes current.
		if ((docbase != null) && (docbase.length() > 0)) {
			SessionManagerHttpBinding.setCurrentDocbase(docbase);
		}

		boolean doLogin = true;

		IAuthenticationService authService = AuthenticationService.getService();

		// Login is skipped for non-docbase components, for docbases already connected, or when
		// authenticate returns a non-empty docbase; a DfException from authenticate is ignored and
		// leaves login on.
		if (!(isDocbaseComponent(componentName))) {
			doLogin = false;
		} else {
			if (SessionManagerHttpBinding.isConnectedToDocbase(docbase)) {
				doLogin = false;
			} else {
				try {
					String doc = authService.authenticate(request, response, docbase);

					if ((doc != null) && (doc.length() > 0)) {
						docbase = doc;

						SessionManagerHttpBinding.setClientDocbase(docbase);

						doLogin = false;
					}
				} catch (DfException ex) {
				}
			}
		}
		if (doLogin) {
			if (TestCaseProcessor.inService()) {
				TestCaseProcessor.getInstance().setIsRedirectingLogin(true);
			}
			// The requested component and page are kept as request attributes so the login
			// component can resume them.
			component = createLoginComponentDef(ctx, docbase, componentName, pageName);
			if (Trace.COMPONENT)
				log("Component: Authenticating via eContent Server... " + "dispatching to '" + component.getComponentName() + "' component");
		} else {
			if (TestCaseProcessor.inService()) {
				TestCaseProcessor processor = TestCaseProcessor.getInstance();
				if (processor.isRedirectingLogin()) {
					processor.setIsRedirectingLogin(false);
				}
			}
			// Builds the context the component definition is resolved against.
			Context context = createDispatchContext(ctx);
			component = new ComponentDef(componentName, pageName, context);

			// If UCF must start first, the invoker replaces the target component.
			if (isUcfStartupNeeded(component))
				component = createUcfInvokerComponentDef(ctx, componentName, pageName);
		}
		return component;
	}

	private boolean isUcfStartupNeeded(ComponentDef componentDef) {
		UcfTransportManager ucfManager = UcfTransportManager.getManager();

		// True when the component needs UCF at init and there is no UCF session manager or its
		// session is unavailable.
		return (ucfManager.isUcfRequiredOnInit(componentDef))
				&& ((ucfManager.getSessionManager() == null) || (!(ucfManager.getSessionManager().isSessionAvailable())));
	}

	private ComponentDef createUcfInvokerComponentDef(DispatchContext ctx, String componentName, String pageName) {
		HttpServletRequest request = ctx.getRequest();

		// The invoker has no start page and an empty context; the real target travels in request
		// attributes targetComponent and targetComponentPage.
		ComponentDef componentDef = new ComponentDef("ucfinvoker", null, new Context());

		request.setAttribute("targetComponent", componentName);
		request.setAttribute("targetComponentPage", pageName);

		return componentDef;
	}

	private ComponentDef createLoginComponentDef(DispatchContext ctx, String docbase, String componentName, String pageName) {
		ComponentDef component = null;

		ArgumentList arguments = new ArgumentList();

		HttpServletRequest request = ctx.getRequest();

		// The service chooses the login component and may fill arguments, which become request
		// attributes below.
		String name = AuthenticationService.getService().getLoginComponent(request, ctx.getResponse(), docbase, arguments);

		component = new ComponentDef(name, null, new Context());

		request.setAttribute("startComponent", componentName);
		request.setAttribute("startPage", pageName);
		if (docbase != null) {
			request.setAttribute("docbase", docbase);
		}
		Iterator iArgs = arguments.nameIterator();
		while (iArgs.hasNext()) {
			String param = (String) iArgs.next();
			// Arguments are copied after startComponent, startPage and docbase, so an argument of
			// the same name overwrites them.
			request.setAttribute(param, arguments.get(param));
		}
		return component;
	}

	private final Context createDispatchContext(DispatchContext ctx) {
		// A context already stored on the request is reused and changed in place; otherwise a new
		// one starts.
		Context context = (Context) ctx.getRequest().getAttribute("com.seldevia.web.formext.COMPONENT_CONTEXT");
		if (context == null) {
			context = new Context();
		}

		IConfigContext cfgCtx = ConfigService.getConfigContext();

		ServletRequest request = ctx.getRequest();
		Enumeration names = request.getParameterNames();
		if (names != null) {
			while (names.hasMoreElements()) {
				String param = (String) names.nextElement();

				// Only parameters the config context knows as context names are copied, using the
				// first value, e.g. values "a" and "b" set "a".
				if (cfgCtx.isContextName(param)) {
					String[] values = request.getParameterValues(param);
					if ((values != null) && (values.length > 0)) {
						context.set(param, values[0]);
					}
				}
			}
		}

		if (Trace.COMPONENT) {
			Trace.println("Component: Dispatch context = " + context.toString());
		}
		return context;
	}

	private final URLDispatchBridge createDispatchBridge(ComponentDef cdef, DispatchContext ctx) {
		Class implClass = null;

		String className = cdef.getImplClass();

		// No implementation class means the default bridge factory; otherwise the class must exist
		// and extend Component, or an IllegalStateException is thrown.
		if ((className != null) && (className.length() > 0)) {
			try {
				implClass = Class.forName(className);

				if (!(Component.class.isAssignableFrom(implClass))) {
					throw new IllegalStateException("The class " + className + " is not an implementation of "
							+ Component.class.getName());
				}
			} catch (ClassNotFoundException ex) {
				throw new IllegalStateException(ex.toString());
			}

		}

		URLDispatchBridge bridge = createBridgeFactory(implClass).create(cdef, ctx);
		if (Trace.COMPONENT) {
			Trace.println("Component: Class = " + className);
		}
		if (Trace.COMPONENT) {
			Trace.println("Component: Dispatch Bridge = " + bridge.getClass().getName());
		}
		return bridge;
	}

	private final URLDispatchBridgeFactory createBridgeFactory(Class implClass) {
		URLDispatchBridgeFactory factory = null;
		// A null class selects the base factory; otherwise a nested factory class is required and
		// must instantiate through its no-argument constructor.
		if (implClass == null) {
			factory = new URLDispatchBridgeFactory();
		} else {
			Class factoryClass = getComponentBridgeFactoryClass(implClass);
			if (factoryClass != null) {
				try {
					factory = (URLDispatchBridgeFactory) factoryClass.newInstance();
				} catch (InstantiationException ex) {
					throw new IllegalStateException(ex.toString());
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex.toString());
				}
			} else {
				throw new IllegalStateException(implClass.getName() + '$' + "ComponentBridgeFactory" + " not found");
			}
		}
		return factory;
	}

	private final String deriveComponentName(HttpServletRequest request) {
		String name = null;

		String pathInfo = request.getPathInfo();

		if (pathInfo == null) {
			pathInfo = derivePathInfo(request, pathInfo);
		}
		if (pathInfo != null) {
			// Takes the segment after the first slash, cut at any "@", e.g. "/main@2/start" gives
			// "main" and "/main" gives "main"; "/" gives an empty string, not null.
			int idx = pathInfo.indexOf('/');
			if (idx != -1) {
				idx++;
				int idx2 = pathInfo.indexOf('/', idx);
				if (idx2 == -1) {
					name = pathInfo.substring(idx);
				} else {
					name = pathInfo.substring(idx, idx2);
				}
				if (name != null) {
					int idx3 = name.indexOf("@");
					if (idx3 != -1) {
						name = name.substring(0, idx3);
					}
				}
			}
			// Traced only when path info could be found.
			if (Trace.COMPONENT) {
				Trace.println("Component: Name = '" + name + "'");
			}
		}

		return name;
	}

	private String derivePathInfo(HttpServletRequest request, String pathInfo) {
		// Callers pass null, so the path is the URI after the first occurrence of the servlet
		// path, e.g. "/app/component/main/start" with "/component" gives "/main/start"; any
		// failure returns null.
		String path = pathInfo;
		try {
			if (pathInfo == null) {
				String uri = request.getRequestURI();
				String servlete = request.getServletPath();
				int idx = uri.indexOf(servlete);
				if (idx != -1) {
					path = uri.substring(idx + servlete.length());
				}
			}
		} catch (Throwable t) {
		}
		return path;
	}

	private final String deriveComponentStartPage(HttpServletRequest request) {
		String page = null;

		String pathInfo = request.getPathInfo();

		if (pathInfo == null) {
			pathInfo = derivePathInfo(request, pathInfo);
		}
		if (pathInfo != null) {
			// Everything after the second slash is the page, e.g. "/main/sub/page" gives
			// "sub/page"; "/main" gives null.
			int idx = pathInfo.indexOf('/');
			if (idx != -1) {
				int idx2 = pathInfo.indexOf('/', idx + 1);
				if (idx2 != -1) {
					page = pathInfo.substring(idx2 + 1);
				}
			}
			if (Trace.COMPONENT) {
				Trace.println("Component: Start Page = '" + page + "'");
			}
		}

		return page;
	}

	protected boolean isDocbaseComponent(String name) {
		return (isRepositoryAccessRequiredComponent(name));
	}

	/**
	 * A component needs repository access unless its exact name is on the non-docbase list.
	 */
	public static final boolean isRepositoryAccessRequiredComponent(String name) {
		return !(getNonDocbaseComponentList().contains(name));
	}

	private final Class getComponentBridgeFactoryClass(Class implClass) {
		Class bridgeFactoryClass = null;
		Class lookupClass = implClass;

		String name = lookupClass.getName();
		StringBuffer sb = new StringBuffer(name.length() + 1 + "ComponentBridgeFactory".length());

		sb.append(name).append('$').append("ComponentBridgeFactory");
		String lookupName = sb.toString().intern();

		// The cache key is always the implementation's own nested name, even when the factory was
		// found on a superclass, e.g. "a.B$ComponentBridgeFactory" can map to a.C's factory.
		bridgeFactoryClass = (Class) g_componentBridgeClassMap.get(lookupName);
		if (bridgeFactoryClass == null) {
			sb = new StringBuffer();

			// walk up the class hierarchy until a nested bridge factory is found
			while ((lookupClass != null) && (bridgeFactoryClass == null)) {
				try {
					sb.append(lookupClass.getName()).append('$').append("ComponentBridgeFactory");

					// A missing class moves the search to the superclass; the loop ends when one
					// loads or getSuperclass returns null.
					bridgeFactoryClass = Class.forName(sb.toString());
				} catch (ClassNotFoundException ex) {
					lookupClass = lookupClass.getSuperclass();
				}
				sb.setLength(0);
			}

			// Misses are not cached, so an unresolved class is searched again on each request.
			if (bridgeFactoryClass != null) {
				g_componentBridgeClassMap.put(lookupName, bridgeFactoryClass);
			}
		}
		return bridgeFactoryClass;
	}

	/**
	 * Synchronized on the servlet instance so the array is built once per instance.
	 */
	protected synchronized String[] getNonDocbaseComponents() {
		if (m_nonDocbaseComponents != null) {
			return m_nonDocbaseComponents;
		}

		m_nonDocbaseComponents = (String[]) getNonDocbaseComponentList().toArray(new String[0]);
		return m_nonDocbaseComponents;
	}

	private void handleErrorAsController(Throwable t, String errorPageUrl, ServletRequest request, ServletResponse response) {
		try {
			// With an error page, the throwable is exposed as the JSP exception attribute and the
			// page is included into the current response.
			if (errorPageUrl != null) {
				request.setAttribute("javax.servlet.jsp.jspException", t);
				RequestDispatcher dispatcher = request.getRequestDispatcher(errorPageUrl);

				dispatcher.include(request, response);
			} else {
				IError error = EnvironmentService.getEnvironment().getErrorContract();
				PrintWriter out = null;
				try {
					out = response.getWriter();
				} catch (IllegalStateException e) {
					ServletOutputStream os = response.getOutputStream();
					out = new PrintWriter(os);
				}

				error.onError(t, out);
			}
		} catch (IOException ex) {
		} catch (ServletException ex) {
		}
	}

	private void setEncoding(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Both settings are best effort; a committed response or unsupported encoding is
			// ignored.
			response.setContentType("text/html; charset=UTF-8");
			request.setCharacterEncoding("UTF-8");
		} catch (IllegalStateException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Synchronized on the class so the bundle is read at most once.
	 */
	private static synchronized List getNonDocbaseComponentList() {
		if (g_nonDocbaseComponents == null) {
			g_nonDocbaseComponents = getComponentListFromPropertyFile("non_docbase_component.");
		}
		return g_nonDocbaseComponents;
	}

	static synchronized List getForwardDispatchComponentList() {
		if (g_forwardDispatchComponents == null) {
			g_forwardDispatchComponents = getComponentListFromPropertyFile("forward_dispatch_component.");
		}
		return g_forwardDispatchComponents;
	}

	private static List getComponentListFromPropertyFile(String property) {
		// The bundle is looked up with the current locale at first load.
		ResourceBundle bundle = ResourceBundle.getBundle("com.seldevia.web.formext.Environment", LocaleService.getLocale());

		ArrayList list = new ArrayList();

		int idx = 1;

		String value = null;
		try {
			// Keys are read in order until the first missing one throws, e.g. keys .1, .2 and .4
			// yield two names; a missing .1 is a hard failure.
			while ((value = bundle.getString(property + String.valueOf(idx))) != null) {
				list.add(value);
				idx++;
			}
		} catch (MissingResourceException ex) {
			if (list.size() == 0) {
				throw new WrapperRuntimeException("Failed to load component names:" + property, ex);
			}
		}
		// Callers get a read-only view of the list.
		return Collections.unmodifiableList(list);
	}
}
