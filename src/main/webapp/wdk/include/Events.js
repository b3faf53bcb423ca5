/*
 * Client side of the forms (included in every form page through the WebformScripts bundle).
 *
 * The controls call postServerEvent2 / postServerEvent (through safeCall) to raise a server event:
 * the event goes into the hidden fields that the form tag writes, each value prefixed with the
 * form id and '_' (FormRequest.getAction/getControl/getHandler/getHandlerArgs strip the prefix),
 * and the form is posted. Client events (FormClientEvents) call fireClientEvent, which runs the
 * handlers registered with registerClientEventHandler.
 */

var g_serverForm = null;
var g_currentEvent = null;
var g_clientEventHandlers = {};

/** Called by the form's init function: the form that posts the server events. */
function setServerForm(strFormName, strHiddenX, strHiddenY)
{
    g_serverForm = { name: strFormName, hiddenX: strHiddenX, hiddenY: strHiddenY };
}

var g_bSafeCallInvoked = false;

/** Calls a function (or the function of this window with the given name) with the remaining arguments. */
function safeCall(func)
{
    g_bSafeCallInvoked = true;
    var args = [];
    for (var i = 1; i < arguments.length; i++)
        args.push(arguments[i]);
    if (typeof func == 'string')
        func = window[func];
    return func.apply(window, args);
}

/** Keeps the browser event that started the current call. */
function setKeys(evt)
{
    g_currentEvent = evt ? evt : window.event;
}

function getCurrentEventKeyCode()
{
    return (g_currentEvent && g_currentEvent.keyCode) ? g_currentEvent.keyCode : 0;
}

/** postServerEvent(form, control, handler, method, [argName, argValue]...) */
function postServerEvent(strFormName, strControl, strHandler, strMethod)
{
    var args = [strFormName, null, strControl, strHandler, strMethod];
    for (var i = 4; i < arguments.length; i++)
        args.push(arguments[i]);
    return postServerEvent2.apply(window, args);
}

/**
 * postServerEvent2(form, prefs, control, handler, method, [argName, argValue]...)
 * Posts the form with the event: the control that raised it (element name), the control or form
 * whose method handles it (element name), the method and its arguments. The inline request
 * preferences (prefs) are not used: the page is posted and drawn again.
 */
function postServerEvent2(strFormName, prefs, strControl, strHandler, strMethod)
{
    var event = getServerEvent(arguments);
    if (event == null)
        return false;
    strFormName = event.formName;
    var form = event.form;
    for (var name in event.fields)
        setFieldValue(form, name, event.fields[name]);

    if (g_serverForm != null && g_serverForm.name == strFormName)
    {
        setFieldValue(form, g_serverForm.hiddenX, getScrollX());
        setFieldValue(form, g_serverForm.hiddenY, getScrollY());
    }

    var preSubmit = window[strFormName + "_preSubmitForm"];
    if (typeof preSubmit == "function")
        preSubmit(strFormName, strControl);

    form.submit();
    return false;
}

/**
 * The form (formName, form) and the event fields of the arguments of postServerEvent2 (form, prefs, control, handler,
 * method, [argName, argValue]...); null where the page has no such form.
 */
function getServerEvent(args)
{
    // without a form name: the form of this window (an action menu posting to its target frame)
    var strFormName = args[0];
    if (strFormName == null && g_serverForm != null)
        strFormName = g_serverForm.name;
    var form = document.forms[strFormName];
    if (form == null)
        return null;

    var handlerArgs = "";
    for (var i = 5; i + 1 < args.length; i += 2)
    {
        var value = args[i + 1];
        handlerArgs += (handlerArgs.length > 0 ? "&" : "") + args[i] + "=" + escape(value == null ? "" : String(value));
    }

    var prefix = strFormName + "_";
    return { formName: strFormName, form: form, fields: { __dmfControl: prefix + (args[2] ? args[2] : ""),
        __dmfHandler: prefix + (args[3] ? args[3] : ""), __dmfAction: prefix + args[4], __dmfHandlerArgs: prefix + handlerArgs } };
}

function setFieldValue(form, strName, value)
{
    var field = form.elements[strName];
    if (field != null)
        field.value = value;
}

function getScrollX()
{
    return window.pageXOffset ? window.pageXOffset : (document.documentElement ? document.documentElement.scrollLeft : 0);
}

function getScrollY()
{
    return window.pageYOffset ? window.pageYOffset : (document.documentElement ? document.documentElement.scrollTop : 0);
}

/** Restores the scroll offsets kept in the form. */
function setScrollPosition(x, y)
{
    if (x != 0 || y != 0)
        window.scrollTo(x, y);
}

/** Registers a handler of a client event (wnd null: this window). */
function registerClientEventHandler(wnd, strEventName, handler)
{
    var target = (wnd != null) ? wnd : window;
    if (target.g_clientEventHandlers == null)
        target.g_clientEventHandlers = {};
    if (target.g_clientEventHandlers[strEventName] == null)
        target.g_clientEventHandlers[strEventName] = [];
    target.g_clientEventHandlers[strEventName].push(handler);
}

/**
 * fireClientEvent(name, args...): runs the handlers registered for the event in this window, else
 * in the other windows of the page (the top window and its frames, e.g. the shell's browser tree
 * and work area); without any, the framework's default handler of the event (g_defaultClientEventHandlers).
 */
function fireClientEvent(strEventName)
{
    var args = [];
    for (var i = 1; i < arguments.length; i++)
        args.push(arguments[i]);
    var wnds = getPageWindows();
    var handled = false;
    for (var w = 0; w < wnds.length && !handled; w++)
    {
        var handlers = null;
        try
        {
            handlers = wnds[w].g_clientEventHandlers ? wnds[w].g_clientEventHandlers[strEventName] : null;
        }
        catch (e)
        {
            // a window of another origin
        }
        if (handlers == null || handlers.length == 0)
            continue;
        for (var h = 0; h < handlers.length; h++)
            handlers[h].apply(wnds[w], args);
        handled = true;
    }
    if (!handled && g_defaultClientEventHandlers[strEventName] != null)
        g_defaultClientEventHandlers[strEventName].apply(window, args);
}

/** The windows of the page: this one, then the top window and its frames (depth first). */
function getPageWindows()
{
    var wnds = [window];
    collectFrames(getTopLevelWnd(), wnds);
    return wnds;
}

/** Adds the window and its frames (depth first) to the list, leaving out those already in it. */
function collectFrames(wnd, list)
{
    var known = false;
    for (var i = 0; i < list.length; i++)
        known = known || list[i] == wnd;
    if (!known)
        list.push(wnd);
    try
    {
        for (var f = 0; f < wnd.frames.length; f++)
            collectFrames(wnd.frames[f], list);
    }
    catch (e)
    {
    }
}

/** The window of the frame with the given name in the page, or null. */
function findFrame(strName)
{
    var wnds = [];
    collectFrames(getTopLevelWnd(), wnds);
    for (var w = 0; w < wnds.length; w++)
    {
        try
        {
            if (wnds[w].name == strName)
                return wnds[w];
        }
        catch (e)
        {
        }
    }
    return null;
}

/** The application's context path, as the page's scripts were linked ("" at the root). */
function getContextPath()
{
    var scripts = document.getElementsByTagName('script');
    for (var i = 0; i < scripts.length; i++)
    {
        var src = scripts[i].getAttribute('src');
        var idx = src ? src.indexOf('/wdk/include/Events.js') : -1;
        if (idx != -1)
            return src.substring(0, idx).replace(/\/_rhc[^\/]*$/, '');
    }
    return '';
}

/** Pre-submit client events (FormClientEvents): handlers run by the page's _preSubmitForm function. */
function registerPreSubmitClientEventHandler(wnd, strEventName, handler)
{
    registerClientEventHandler(wnd, strEventName, handler);
}

/**
 * Pre-submit handler of the UCF launcher's hidden fields (LaunchRuntimeAppletTag), its arguments by position: the form,
 * the client id field, the launcher cookie field, the page's request key. The client id field gets the id the launcher
 * applet gives (SessionInitListener reads it with the request key): the applet of this page, or the resident one of
 * another window for the page's request key. With no applet running (no Java in the browser) it stays empty and the
 * server takes the client runtime that reported itself to the session.
 */
function setUcfSessionIdElement(strFormName, strIdElement, strCookieElement, strRequestKey)
{
    var launcher = null;
    var wnd = findPageWindow(function(wnd)
    {
        var applets = wnd.document.querySelectorAll('applet, object');
        for (var i = 0; i < applets.length && launcher == null; i++)
            launcher = applets[i].getUcfSessionId ? applets[i] : null;
        return launcher != null;
    });
    if (launcher != null)
        setFieldValue(document.forms[strFormName], strIdElement,
            wnd == window ? launcher.getUcfSessionId() : launcher.getUcfSessionId(strRequestKey));
}

/** Values of client event arguments sent with their names ('name=value'). */
function getClientEventArg(args, strName)
{
    for (var i = 0; i < args.length; i++)
    {
        var arg = String(args[i]);
        if (arg.indexOf(strName + '=') == 0)
            return arg.substring(strName.length + 1);
    }
    return null;
}

/** A Help button (runatclient): the screen's help page, the URL its component sent with SetHelpURL, in a window of its own. */
function showHelp()
{
    if (window.g_helpUrl != null)
        window.open(window.g_helpUrl, 'help');
}

/**
 * A paging bar (runatclient: XFormsComponent): its link, or the go-to field whose Enter (g_event) called, is named
 * "<pager>_<part>_<index>"; the pager's own handler turns the page at the server, as DataPagingTag posts it.
 */
function onFirstPage(obj) { return postPagingEvent(obj, 'onFirstPage'); }
function onPreviousPage(obj) { return postPagingEvent(obj, 'onPreviousPage'); }
function onNextPage(obj) { return postPagingEvent(obj, 'onNextPage'); }
function onLastPage(obj) { return postPagingEvent(obj, 'onLastPage'); }
function onGotoPage(obj) { return postPagingEvent(obj, 'onGotoPage'); }

function postPagingEvent(obj, strMethod)
{
    var source = obj.nodeType ? obj : (g_event.target || g_event.srcElement);
    var pager = source.name.replace(/_[^_]+(_[^_]*)$/, '$1');
    return postServerEvent(null, pager, pager, strMethod);
}

/**
 * The framework's handlers of the client events the server code sends (Component.setClientEvent),
 * used where no page registered its own.
 */
var g_defaultClientEventHandlers = {
    /** Runs the script an action sends (e.g. LogoutAction: go to the logout page). */
    evalJavaScript: function(strScript)
    {
        eval(strScript);
    },
    /** The help page of the current screen. */
    SetHelpURL: function(strUrl)
    {
        window.g_helpUrl = strUrl;
    },
    /** A new browser window with the given URL (NewWindow, send locator). */
    newWindow: function(strUrl)
    {
        window.open(strUrl, '_blank');
    },
    /**
     * The content of a view or export (HttpTransportManager): the browser fetches it from its URL
     * (the arguments by position: the event id, then the URL) in a hidden frame of the page, so that
     * the page going on (the progress monitor's onProgressComplete posts its form) doesn't cancel it.
     */
    httpDownloadContent: function()
    {
        var url = getClientEventArg(arguments, 'url');
        if (url == null && arguments.length > 1 && arguments[1] != null)
            url = String(arguments[1]);
        if (url != null)
        {
            var frame = document.createElement('iframe');
            frame.style.display = 'none';
            frame.src = url;
            document.body.appendChild(frame);
        }
    },
    /**
     * The contents of a view or export of several files (HttpTransportManager: a virtual document and its
     * children; the arguments by position: the event id, then the content ids): the download window
     * (multifiledownload) lists them and fetches each on request.
     */
    httpMultiDownloadContent: function()
    {
        var url = getContextPath() + '/component/multifiledownload';
        for (var i = 1; i < arguments.length; i++)
            url += (i == 1 ? '?' : '&') + 'contentId=' + encodeURIComponent(String(arguments[i]));
        window.open(url, 'multifiledownload', 'width=500,height=400,resizable=yes,scrollbars=yes');
    },
    closeWindow: function()
    {
        window.close();
    },
    /** Frames shown again after a preference changed (general, visible repository preferences). */
    RefreshFrames: function()
    {
        getTopLevelWnd().location.reload();
    },
    /**
     * A node of the browser tree was selected (BrowserTreeComponent): the work area shows the
     * node's component ("cabinets", "inboxlist", ...), a folder node (component.folder ids..., or
     * /docbase.folder ids... below the cabinets) opens at its folder.
     */
    onNodeSelected: function()
    {
        var id = getClientEventArg(arguments, 'id');
        if (id == null)
            id = arguments.length > 0 ? String(arguments[0]) : '';
        if (id == '' || id == 'launchrepositoryselector')
            return;
        var segments = id.split('.');
        var url = getContextPath() + '/component/' + (segments[0].charAt(0) == '/' ? 'objectlist' : segments[0]);
        if (segments.length > 1)
            url += '?folderId=' + encodeURIComponent(segments[segments.length - 1]);
        var target = findFrame('workarea');
        (target != null ? target : window).location.href = url;
    },
    /**
     * A screen navigated to a folder path or back to its root (BreadcrumbService,
     * ApplicationNavigation): ids = the folder ids of the path separated by '.', compId = the
     * component of the path's root, or the repository ("/docbase") for its cabinets. The browser
     * tree opens at the path's node (entryNode "<component>.<ids>", as its node ids are built).
     */
    onClickAbsolutePath: function()
    {
        var ids = getClientEventArg(arguments, 'ids');
        var compId = getClientEventArg(arguments, 'compId');
        if (ids == null && compId == null)
        {
            ids = arguments.length > 0 ? String(arguments[0]) : '';
            compId = arguments.length > 1 ? String(arguments[1]) : '';
        }
        var tree = findFrame('browser');
        if (tree == null)
            return;
        var root = (compId == null || compId == '' || compId.charAt(0) == '/') ? 'cabinets' : compId;
        tree.location.href = getContextPath() + '/component/browsertree?entryNode='
            + encodeURIComponent(ids ? root + '.' + ids : root);
    },
    /** Selects the tab of a component in the shell (compid): the work area shows the component. */
    selectComponentTab: function()
    {
        var compId = getClientEventArg(arguments, 'compid');
        if (compId == null)
            compId = arguments.length > 0 ? String(arguments[0]) : '';
        if (compId == '')
            return;
        var target = findFrame('workarea');
        (target != null ? target : window).location.href = getContextPath() + '/component/' + compId;
    },
    /** Scrolls a tree node (element id "<tree>.<node>") into view. */
    onNodeScrollIntoView: function()
    {
        var id = getClientEventArg(arguments, 'id');
        var node = document.getElementById(id != null ? id : String(arguments[0]));
        if (node != null && node.scrollIntoView)
            node.scrollIntoView(false);
    }
};

/** A cookie of this browser (FramesetTag: the browser id). */
function setCookie(strName, strValue, expires, strPath)
{
    var cookie = strName + '=' + escape(strValue);
    if (expires != null)
        cookie += '; expires=' + (expires.toUTCString ? expires.toUTCString() : expires);
    if (strPath != null)
        cookie += '; path=' + strPath;
    document.cookie = cookie;
}

/** OpenTag: opens a window and posts the form (with the session's context) or loads the URI in it. */
function postLaunch(strFormName, strUrlContext, strTarget, strUri, strWinOptions, bSendContext)
{
    var target = strTarget ? strTarget : '_blank';
    var wnd = window.open(strUrlContext, target, strWinOptions ? strWinOptions : '');
    var form = document.forms[strFormName];
    if (bSendContext && form != null)
    {
        var action = form.action, formTarget = form.target;
        form.action = strUri;
        form.target = target;
        form.submit();
        form.action = action;
        form.target = formTarget;
    }
    else if (wnd != null)
    {
        wnd.location.href = strUri;
    }
}

/** Keeps a scroll position (of the window, or of the given frame) in two fields of the form. */
function storeScrollPosition(strFormName, strHiddenX, strHiddenY, wnd)
{
    var form = document.forms[strFormName];
    if (form == null)
        return;
    var target = wnd ? wnd : window;
    var x = 0, y = 0;
    try
    {
        x = target.pageXOffset ? target.pageXOffset : target.document.documentElement.scrollLeft;
        y = target.pageYOffset ? target.pageYOffset : target.document.documentElement.scrollTop;
    }
    catch (e)
    {
    }
    setFieldValue(form, strHiddenX, x);
    setFieldValue(form, strHiddenY, y);
}

/*
 * Modal forms (a form marked modal, FormTag): while the form waits for its server round trip, the
 * page takes no further clicks.
 */
var g_modal = false;

function beginModal()
{
    g_modal = true;
    if (document.body != null)
        document.body.style.cursor = 'wait';
}

function endModal()
{
    g_modal = false;
    if (document.body != null)
        document.body.style.cursor = '';
}

/** Modal pop-up windows are off in this application: the screen opens in the same window. */
function beginModalPopupMode(wnd, strFormName, strWindowSize, strRefreshParentWindow)
{
    var form = document.forms[strFormName];
    if (form == null)
        return;
    setFieldValue(form, '__dmfUseModalPopup', 'false');
    setFieldValue(form, '__dmfModalPopupWindowSize', strWindowSize ? strWindowSize : '');
    setFieldValue(form, '__dmfRefreshParentWindow', strRefreshParentWindow ? strRefreshParentWindow : '');
}

/*
 * Inline requests (RenderUtils.renderInlineRequestPrefs, ActionMultiselectTag): the preferences of
 * a server event posted in the background; the callback gets the answer.
 */
var InlineRequestType = { HTML: 'HTML', JSON: 'JSON', XML: 'XML' };

function makePrefs(prefs)
{
    return prefs;
}

function makeActionCallback(callback)
{
    return typeof callback == 'function' ? callback : window[callback];
}

/*
 * postInlineServerEvent(form, prefs, control, handler, method, [argName, argValue]...) (e.g. the row chosen in
 * XFormsFolderContentTag's list): the event is posted as postServerEvent2 posts it, in the background
 * (__dmfInlineRequest=true); the page stays as it is, and the preferences' callback, if any, gets the answer's text;
 * then the client events of a JSON answer (its CLIENT_EVENTS: EVENT and ARGS) are fired.
 */
InlineRequestType.PLAIN = 'PLAIN';
var InlineRequestEngine = { getPreferences: function(type) { return { type: type }; } };

function postInlineServerEvent(strFormName, prefs, strControl, strHandler, strMethod)
{
    var serverEvent = getServerEvent(arguments);
    if (serverEvent == null)
        return false;
    var form = serverEvent.form;
    var event = serverEvent.fields;
    event.__dmfInlineRequest = "true";
    var body = [];
    for (var e = 0; e < form.elements.length; e++)
    {
        var field = form.elements[e];
        if (field.name && event[field.name] == null && !field.disabled && ((field.type != 'checkbox' && field.type != 'radio') || field.checked))
            body.push(encodeURIComponent(field.name) + '=' + encodeURIComponent(field.value));
    }
    for (var name in event)
        body.push(name + '=' + encodeURIComponent(event[name]));
    var request = new XMLHttpRequest();
    request.open('POST', form.action, true);
    request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    request.onload = function()
    {
        if (prefs != null && typeof prefs.callback == 'function')
            prefs.callback(request.responseText);
        var events = prefs != null && prefs.type == InlineRequestType.JSON ? JSON.parse(request.responseText).CLIENT_EVENTS : null;
        for (var i = 0; events != null && i < events.length; i++)
            fireClientEvent.apply(window, [events[i].EVENT].concat(events[i].ARGS));
    };
    request.send(body.join('&'));
    return false;
}

/** The inline event posted above holds no lock on the page's events. */
function releaseEventPostingLock()
{
}

/*
 * Multi-selection of the action lists (ActionMultiselectTag, ActionMultiselectCheckboxTag): one
 * check box per row; the selection posted with an action has one character per row, '1' for a
 * selected row (read by the lists' onAction handlers).
 */
function getMultiselectCheckboxes()
{
    var boxes = [];
    var inputs = document.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++)
    {
        var onclick = inputs[i].getAttribute('onclick');
        if (inputs[i].type == 'checkbox' && onclick != null && onclick.indexOf('onActionMultiselectCheckboxClick') != -1)
            boxes.push(inputs[i]);
    }
    return boxes;
}

function getMultiselectSelection()
{
    var boxes = getMultiselectCheckboxes();
    var selection = '';
    for (var i = 0; i < boxes.length; i++)
        selection += boxes[i].checked ? '1' : '0';
    return selection;
}

function onActionMultiselectCheckboxClick(checkbox)
{
    checkbox.value = checkbox.checked ? 'true' : '';
    fireClientEvent('updateDynamicControls');
}

function onActionMultiselectCheckAllClick(checkbox)
{
    var boxes = getMultiselectCheckboxes();
    var checked = checkbox != null ? checkbox.checked : true;
    for (var i = 0; i < boxes.length; i++)
    {
        if (!boxes[i].disabled)
        {
            boxes[i].checked = checked;
            boxes[i].value = checked ? 'true' : '';
        }
    }
    fireClientEvent('updateDynamicControls');
}

/*
 * Dynamic action controls (ActionMenuItemTag, ActionImageTag with dynamic="singleselect",
 * "multiselect", "generic"...): registered by name; they act on the rows selected in the page's
 * action multi-selection (ActionMultiselectTag: its action tables and postMultiselectActionEvent /
 * postGenericActionEvent), which may be in another frame of the page (the shell's work area).
 * The multi-selection's script fills wdk.DYNAMICACTION.INVOCATION_MODALPOPUPWINDOWSIZE and
 * INVOCATION_REFRESHPARENTWINDOW (the values its availableActionInvocationSettings index).
 */
if (typeof wdk == 'undefined')
    var wdk = {};
if (typeof wdk.DYNAMICACTION == 'undefined')
    wdk.DYNAMICACTION = {};
if (typeof wdk.events == 'undefined')
    wdk.events = { getEventTarget: function(target) { return target; } };

var g_actionControls = {};

/** registerActionControl(name, action, element, show if disabled, show if invalid, dynamic, menu item, on complete) */
function registerActionControl(strName, strAction, element, bShowIfDisabled, bShowIfInvalid, nDynamic, bMenuItem,
    strOnCompleteClient)
{
    g_actionControls[strName] = { name: strName, action: strAction, element: element, showIfDisabled: bShowIfDisabled,
        showIfInvalid: bShowIfInvalid, dynamic: nDynamic, menuItem: bMenuItem, onComplete: strOnCompleteClient };
}

/** The first window of the page (this one first) for which the test holds, or null; windows of another origin are passed over. */
function findPageWindow(test)
{
    var wnds = getPageWindows();
    for (var w = 0; w < wnds.length; w++)
    {
        try
        {
            if (test(wnds[w]))
                return wnds[w];
        }
        catch (e)
        {
        }
    }
    return null;
}

/** The window of the page (this one first) that defines the named function, or null. */
function findWindowWithFunction(strName)
{
    return findPageWindow(function(wnd) { return typeof wnd[strName] == 'function'; });
}

function findActionControl(strName)
{
    var wnd = findPageWindow(function(wnd) { return wnd.g_actionControls && wnd.g_actionControls[strName]; });
    return wnd != null ? wnd.g_actionControls[strName] : null;
}

/** The selected rows of the multi-selection in the window (indexes). */
function getSelectedRows(wnd)
{
    var selection = wnd.getMultiselectSelection();
    var rows = [];
    for (var i = 0; i < selection.length; i++)
    {
        if (selection.charAt(i) == '1')
            rows.push(i);
    }
    return rows;
}

/**
 * Whether the action can run on the selected rows (ActionMultiselect: 1 = executable for the row),
 * a generic one (dynamic 0 or 3) on the page (its genericActionExecuteTbl: 1 = executable).
 */
function isDynamicActionExecutable(control, wnd)
{
    if (control.dynamic != 0 && control.dynamic != 1 && control.dynamic != 2 && control.dynamic != 3)
        return true;
    if (wnd == null)
        return false;
    if (control.dynamic == 0 || control.dynamic == 3)
    {
        var generic = wnd.genericActionIdTbl ? wnd.genericActionIdTbl : [];
        for (var g = 0; g < generic.length; g++)
        {
            if (generic[g] == control.action)
                return wnd.genericActionExecuteTbl[g] == 1;
        }
        return true;
    }
    var rows = getSelectedRows(wnd);
    if (rows.length == 0 || (control.dynamic == 1 && rows.length > 1))
        return false;
    var ids = wnd.multiselectActionIdTbl ? wnd.multiselectActionIdTbl : [];
    for (var a = 0; a < ids.length; a++)
    {
        if (ids[a] != control.action)
            continue;
        for (var r = 0; r < rows.length; r++)
        {
            if (wnd.multiselectActionExecuteTbl[a][rows[r]] != 1)
                return false;
        }
        return true;
    }
    return false;
}

/** A dynamic action control was chosen: its action runs on the selection (or without one). */
function fireDynamicActionEvent(strName)
{
    var control = findActionControl(strName);
    var wnd = findWindowWithFunction('postMultiselectActionEvent');
    var workarea = findFrame('workarea');
    if (control != null && wnd == null && control.dynamic == 3 && workarea != null && workarea.g_serverForm != null)
    {
        // no list shown: the action runs on the work area's screen (its form, as a menu group's target frame)
        workarea.postServerEvent2(workarea.g_serverForm.name, null, null, workarea.g_serverForm.name, 'onaction',
            'action', control.action);
        return false;
    }
    if (control == null || wnd == null || !isDynamicActionExecutable(control, wnd))
        return false;
    if (control.dynamic == 1 || control.dynamic == 2)
        wnd.postMultiselectActionEvent(control.action, control.onComplete);
    else
        wnd.postGenericActionEvent(control.action, control.onComplete);
    return false;
}

/** The selection changed: the dynamic action controls of the page are enabled as they apply to it. */
g_defaultClientEventHandlers.updateDynamicControls = function()
{
    var multiselect = findWindowWithFunction('postMultiselectActionEvent');
    var wnds = getPageWindows();
    for (var w = 0; w < wnds.length; w++)
    {
        var controls = null;
        try
        {
            controls = wnds[w].g_actionControls;
        }
        catch (e)
        {
        }
        for (var name in controls)
        {
            var control = controls[name];
            // without a list, an item that needs none (genericnoselect) keeps its state (the list's or the menu bar's)
            if (multiselect == null && control.dynamic == 3)
                continue;
            var enabled = isDynamicActionExecutable(control, multiselect);
            if (control.menuItem && typeof wnds[w].setMenuItemEnabled == 'function')
                wnds[w].setMenuItemEnabled(name, enabled);
            else
            {
                // the control's enabled ("_1") and disabled ("_2") forms, both hidden as written
                var shown = wnds[w].document.getElementById(name + '_1');
                var greyed = wnds[w].document.getElementById(name + '_2');
                if (shown != null)
                    shown.style.display = enabled ? '' : 'none';
                if (greyed != null)
                    greyed.style.display = !enabled && control.showIfDisabled ? '' : 'none';
            }
            control.enabled = enabled;
        }
    }
};

/** The navigation tree selected another node (NavigationTreeComponent): the action controls follow the selection. */
g_defaultClientEventHandlers.onUpdateMultiselectControls = g_defaultClientEventHandlers.updateDynamicControls;
/** A page drawn where no window shows a list (no multi-selection) sets them again: they are disabled (but genericnoselect). */
if (window.addEventListener)
    window.addEventListener('load', function()
    {
        if (findWindowWithFunction('postMultiselectActionEvent') == null)
            fireClientEvent('updateDynamicControls');
    });

/** Messages the server sends to be shown in a message box (test tools, search sources). */
g_defaultClientEventHandlers.onAlert = function(strMessage)
{
    alert(strMessage);
};
g_defaultClientEventHandlers.displayMessageAlert = g_defaultClientEventHandlers.onAlert;
g_defaultClientEventHandlers.onClose = g_defaultClientEventHandlers.closeWindow;
/**
 * A page of a combo container's auto-commit was drawn (ComboContainer): it posts the event the page's end names
 * (g_strAutoCommitEvent: onNext, onOk or onStopAutoCommit; null while the auto-commit is paused).
 */
g_defaultClientEventHandlers.onPostAutoCommitEvent = function()
{
    if (typeof g_strAutoCommitEvent != 'undefined' && g_strAutoCommitEvent != null && g_serverForm != null)
        postServerEvent(g_serverForm.name, null, g_serverForm.name, g_strAutoCommitEvent);
};
/** An XForms image viewer opens in its own window (XFormsImageViewerControl: the URL, title, window features, ...). */
g_defaultClientEventHandlers.invokeImageViewerWindow = function(strUrl, strTitle, strParams)
{
    window.open(strUrl, '_blank', strParams);
};
/** The XForms image viewer's button (display mode Popup) opens its window again (the URL, title, window features, ...). */
function invokeImageViewerWindowWithObj(obj, strUrl, strTitle, strParams)
{
    g_defaultClientEventHandlers.invokeImageViewerWindow(strUrl, strTitle, strParams);
}
/** The log-off asked to close the window (Logoff, afterLogoff=closeWindow). */
g_defaultClientEventHandlers.logoffCloseWindow = function()
{
    getTopLevelWnd().close();
};

/** The message bar has nothing to show (MessageBar): its frame is hidden. */
g_defaultClientEventHandlers.closeMessageBar = function()
{
    if (window.frameElement != null)
        window.frameElement.style.display = 'none';
};

/** A mail to the given addresses (process instance details). */
g_defaultClientEventHandlers.invokeMailTo = function(strAddresses)
{
    window.location.href = 'mailto:' + strAddresses;
};

/** The job a progress page watches has ended: its component goes on (ProgressMonitor.onProgressComplete). */
g_defaultClientEventHandlers.onProgressComplete = function()
{
    if (g_serverForm != null)
        postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, 'onProgressComplete');
};

/*
 * Trees (TreeTag): each tree of the page has a TreeConfig in wdkTreeConfig under its function
 * name; a node is the DIV with id "<function name>.<node id>". Selecting a node marks it and keeps
 * its id in the tree's hidden field (hidden_sel) that the form posts; expanding a node in place
 * (inline refresh) asks the tree's expand page for the node and its children.
 */
function TreeConfig(strElementName, strFormName, strHiddenSel, strHiddenFocus, strHiddenCollapse, bMultiselect,
    nMultiselectDepth, strNormalStyle, strSelectedStyle, strNormalClass, strSelectedClass, bRenderIFrame,
    strExpandUrl, plusImages, minusImages, loadImages)
{
    this.elementName = strElementName;
    this.formName = strFormName;
    this.hiddenSel = strHiddenSel;
    this.hiddenFocus = strHiddenFocus;
    this.hiddenCollapse = strHiddenCollapse;
    this.multiselect = bMultiselect;
    this.multiselectDepth = nMultiselectDepth;
    this.normalStyle = strNormalStyle;
    this.selectedStyle = strSelectedStyle;
    this.normalClass = strNormalClass;
    this.selectedClass = strSelectedClass;
    this.renderIFrame = bRenderIFrame;
    this.expandUrl = strExpandUrl;
    this.plusImages = plusImages;
    this.minusImages = minusImages;
    this.loadImages = loadImages;
}

/** The id of the tree node that the DIV shows. */
function getNodeId(nodeDiv)
{
    var id = nodeDiv.id;
    return id.substring(id.indexOf('.') + 1);
}

/** The TreeConfig of the node's tree and the window of its form (the parent when the tree is in an iframe). */
function getTreeConfig(nodeDiv)
{
    var name = nodeDiv.id.substring(0, nodeDiv.id.indexOf('.'));
    var wnds = [window];
    if (window.parent != window)
        wnds.push(window.parent);
    for (var w = 0; w < wnds.length; w++)
    {
        if (typeof wnds[w].wdkTreeConfig != 'undefined' && wnds[w].wdkTreeConfig[name] != null)
            return { config: wnds[w].wdkTreeConfig[name], wnd: wnds[w] };
    }
    return null;
}

function getTreeField(tree, strName)
{
    var form = tree.wnd.document.forms[tree.config.formName];
    if (form == null)
        return null;
    return form.elements[strName] ? form.elements[strName] : tree.wnd.document.getElementById(strName);
}

/** Marks the node as selected (with the Ctrl key in a multi-selection tree: added to the selection). */
function onSelectTreeNode(nodeId, nodeDiv, event)
{
    var tree = getTreeConfig(nodeDiv);
    if (tree == null)
        return;
    var config = tree.config;
    var field = getTreeField(tree, config.hiddenSel);
    var add = config.multiselect && event != null && (event.ctrlKey || event.metaKey);
    var spans = nodeDiv.ownerDocument.getElementsByTagName('span');
    if (!add)
    {
        for (var i = 0; i < spans.length; i++)
        {
            if (spans[i].className == config.selectedClass)
                setTreeNodeLabelStyle(spans[i], config.normalClass, config.normalStyle);
        }
    }
    var labels = nodeDiv.getElementsByTagName('span');
    for (var l = 0; l < labels.length; l++)
        setTreeNodeLabelStyle(labels[l], config.selectedClass, config.selectedStyle);
    if (field != null)
        field.value = add && field.value != '' ? field.value + ',' + nodeId : nodeId;
    var focus = getTreeField(tree, config.hiddenFocus);
    if (focus != null)
        focus.value = nodeId;
}

function setTreeNodeLabelStyle(span, strClass, strStyle)
{
    if (strClass)
        span.className = strClass;
    if (strStyle != null)
        span.style.cssText = strStyle;
}

/** Expands the node in place: the tree's expand page draws the node and its children. */
function onExpandTreeNode(nodeId, nodeDiv)
{
    var tree = getTreeConfig(nodeDiv);
    if (tree == null)
        return;
    var config = tree.config;
    var focus = getTreeField(tree, config.hiddenFocus);
    if (focus != null)
        focus.value = nodeId;
    var collapse = getTreeField(tree, config.hiddenCollapse);
    if (collapse != null)
        collapse.value = '';
    var form = tree.wnd.document.forms[config.formName];
    var request = new XMLHttpRequest();
    request.open('POST', config.expandUrl + encodeURIComponent(nodeId) + '&__dmfInlineRequest=true', true);
    request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    request.onreadystatechange = function()
    {
        if (request.readyState != 4 || request.status != 200)
            return;
        var holder = nodeDiv.ownerDocument.createElement('div');
        holder.innerHTML = request.responseText;
        var parent = nodeDiv.parentNode;
        var nodes = holder.getElementsByTagName('div');
        var added = [];
        for (var n = 0; n < nodes.length; n++)
        {
            if (nodes[n].id && nodes[n].id.indexOf('.') != -1)
                added.push(nodes[n]);
        }
        // the answer is not the node (the page of the tree's form): the tree's own expand event draws the tree again
        if (added.length == 0)
            return tree.wnd.postServerEvent2(config.formName, null, config.elementName, config.elementName, 'onExpand');
        for (var a = 0; a < added.length; a++)
            parent.insertBefore(added[a], nodeDiv);
        parent.removeChild(nodeDiv);
    };
    request.send(form != null ? serializeForm(form) : '');
}

/**
 * Collapses the node in place: its descendants (the following DIVs drawn deeper than it) go and its
 * connector shows plus and expands it; the node is kept in hidden_collapse for the next post.
 * Returns true: the collapsed node is selected when the selection was below it.
 */
function onCollapseTreeNode(nodeId, nodeDiv)
{
    var tree = getTreeConfig(nodeDiv);
    if (tree != null)
    {
        var collapse = getTreeField(tree, tree.config.hiddenCollapse);
        if (collapse != null)
            collapse.value = nodeId;
    }
    var depth = getTreeNodeDepth(nodeDiv);
    var selectionBelow = false;
    var next = nodeDiv.nextSibling;
    while (next != null)
    {
        var following = next.nextSibling;
        if (next.nodeType == 1)
        {
            if (next.tagName != 'DIV' || !next.id || getTreeNodeDepth(next) <= depth)
                break;
            selectionBelow = selectionBelow || (tree != null && next.innerHTML.indexOf(tree.config.selectedClass) != -1);
            next.parentNode.removeChild(next);
        }
        next = following;
    }
    // the node's connector turns to its plus image and expands the node again
    var name = nodeDiv.id.substring(0, nodeDiv.id.indexOf('.'));
    var links = tree != null ? nodeDiv.getElementsByTagName('a') : [];
    for (var l = 0; l < links.length; l++)
    {
        var handler = links[l].getAttribute('onmousedown');
        if (handler == null || handler.indexOf(name + 'Collapse(') == -1)
            continue;
        links[l].setAttribute('onmousedown', handler.replace(name + 'Collapse(', name + 'Expand('));
        if (links[l].getAttribute('onkeypress') != null)
            links[l].setAttribute('onkeypress', links[l].getAttribute('onkeypress').replace(name + 'Collapse(', name + 'Expand('));
        var images = links[l].getElementsByTagName('img');
        for (var i = 0; images.length > 0 && i < tree.config.minusImages.length; i++)
        {
            if (images[0].getAttribute('src') == tree.config.minusImages[i])
                images[0].setAttribute('src', tree.config.plusImages[i]);
        }
    }
    return selectionBelow;
}

/** The depth of a node DIV: the indentation images drawn before its link. */
function getTreeNodeDepth(nodeDiv)
{
    var nobr = nodeDiv.getElementsByTagName('nobr')[0];
    var depth = 0;
    for (var c = nobr != null ? nobr.firstChild : null; c != null && c.tagName != 'A'; c = c.nextSibling)
    {
        if (c.tagName == 'IMG')
            depth++;
    }
    return depth;
}

/** The fields of a form, URL-encoded as the browser posts them. */
function serializeForm(form)
{
    var pairs = [];
    for (var i = 0; i < form.elements.length; i++)
    {
        var e = form.elements[i];
        if (!e.name || e.disabled || ((e.type == 'checkbox' || e.type == 'radio') && !e.checked))
            continue;
        pairs.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
    }
    return pairs.join('&');
}

/**
 * The client id of this browser, kept in the __dmfClientId cookie that the server reads with each request
 * (ClientSessionState, FormProcessor): the first page with a form sets it to the client id the server gave
 * that form in the request id ("client~~n").
 */
function getBrowserId()
{
    var cookie = document.cookie.match(/(?:^|; )__dmfClientId=([^;]+)/);
    if (cookie != null)
        return unescape(cookie[1]);
    for (var f = 0; f < document.forms.length; f++)
    {
        var field = document.forms[f].elements["__dmfRequestId"];
        if (field != null && field.value)
        {
            var idx = field.value.indexOf("~~");
            var id = idx == -1 ? field.value : field.value.substring(0, idx);
            setCookie("__dmfClientId", id, null, "/");
            return id;
        }
    }
    return "";
}

/** Test recorder and test case driver (WebformTag): a GET of the driver's URL with this browser's client id. */
function postAJAXEvent(strUrl, bAsync)
{
    var request = new XMLHttpRequest();
    request.open("GET", strUrl + (strUrl.indexOf("?") == -1 ? "?" : "&") + "__dmfClientId=" + escape(getBrowserId()), bAsync);
    request.send(null);
}

/** Whether the window's form has run its init function (FormTag sets g_bWindowInitialised). */
function isWindowInitialised(wnd)
{
    return wnd != null && wnd.g_bWindowInitialised == true;
}

function getTopLevelWnd()
{
    return window.top;
}

/** The window of the application whose page a test run replaces (test case driver and recorder). */
function getTopLevelWndForApplication()
{
    return getTopLevelWnd();
}

/** Modal pop-up windows are not used: this window is never one. */
function isModalPopup()
{
    return false;
}

/**
 * Test recorder (WebformTag): whether a control raised its event through safeCall since the last reset;
 * such an event's post ends the recording transaction on the server.
 */
function resetIsSafeCallInvoked()
{
    g_bSafeCallInvoked = false;
}

function isSafeCallInvoked()
{
    return g_bSafeCallInvoked;
}

/** Trace output of the client scripts: the browser's console. */
function Trace_println(str)
{
    if (window.console)
        window.console.log(str);
}

/** Pop-up windows are not used: there is never an open one. */
function getPopupWnd()
{
    return null;
}

function focusPopupWnd()
{
}

function unregisterPopupWnd()
{
}

/** Hook of the test tool; nothing to do outside test runs. */
function createTestHook(strContextPath)
{
}

/** The browser the page runs in (tags that draw differently for a browser ask g_clientInfo.isBrowser). */
var ClientInfo = { MSIE: 'MSIE', NETSCAPE: 'NETSCAPE', MOZILLA: 'MOZILLA', SAFARI: 'SAFARI' };

var g_clientInfo = {
    isBrowser: function(strBrowser)
    {
        var agent = navigator.userAgent;
        if (strBrowser == ClientInfo.MSIE)
            return agent.indexOf('MSIE') != -1 || agent.indexOf('Trident/') != -1;
        if (strBrowser == ClientInfo.SAFARI)
            return agent.indexOf('Safari') != -1 && agent.indexOf('Chrome') == -1;
        if (strBrowser == ClientInfo.MOZILLA || strBrowser == ClientInfo.NETSCAPE)
            return agent.indexOf('Gecko') != -1 && agent.indexOf('Trident/') == -1;
        return false;
    }
};
