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

/** Calls a function with the remaining arguments. */
function safeCall(func)
{
    var args = [];
    for (var i = 1; i < arguments.length; i++)
        args.push(arguments[i]);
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
    var form = document.forms[strFormName];
    if (form == null)
        return false;

    var handlerArgs = "";
    for (var i = 5; i + 1 < arguments.length; i += 2)
    {
        var value = arguments[i + 1];
        handlerArgs += (handlerArgs.length > 0 ? "&" : "") + arguments[i] + "=" + escape(value == null ? "" : String(value));
    }

    var prefix = strFormName + "_";
    setFieldValue(form, "__dmfControl", prefix + (strControl ? strControl : ""));
    setFieldValue(form, "__dmfHandler", prefix + (strHandler ? strHandler : ""));
    setFieldValue(form, "__dmfAction", prefix + strMethod);
    setFieldValue(form, "__dmfHandlerArgs", prefix + handlerArgs);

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

/** fireClientEvent(name, args...): runs the handlers registered for the event. */
function fireClientEvent(strEventName)
{
    var handlers = g_clientEventHandlers[strEventName];
    if (handlers == null)
        return;
    var args = [];
    for (var i = 1; i < arguments.length; i++)
        args.push(arguments[i]);
    for (var h = 0; h < handlers.length; h++)
        handlers[h].apply(window, args);
}

/** The client id of this browser window, as the server gave it in the request id ("client~~n"). */
function getBrowserId()
{
    for (var f = 0; f < document.forms.length; f++)
    {
        var field = document.forms[f].elements["__dmfRequestId"];
        if (field != null && field.value)
        {
            var idx = field.value.indexOf("~~");
            return idx == -1 ? field.value : field.value.substring(0, idx);
        }
    }
    return "";
}

function getTopLevelWnd()
{
    return window.top;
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
