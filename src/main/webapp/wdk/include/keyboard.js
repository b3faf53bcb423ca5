/*
 * Auto-complete and hot keys.
 * Auto-complete (TextTag, DropDownListTag; ControlTag.renderAutoCompleteTextBinding): a text field lists below it the
 * values typed there before (AutoCompleteService) that start with what it holds; Up/Down choose one, Enter or a
 * click takes it, Escape closes the list. An editable drop-down's button lists all its values.
 * Hot keys (FormTag, ControlTag.renderHotKeyHandler): a control registers the code its key runs; each window keeps
 * its keys and hands them on to the top window, so a key pressed in any frame of the page runs its control's code.
 */
var g_autoComplete = null;
var g_hotKeys = {};
var g_keyNames = null;
var g_hotKeyTestId = null;

/**
 * Binds the text field (form, element name) to its values; onchange is the field's change handler or null, nMax the
 * most values listed; the server object (strTarget) is not asked: the values written into the page are listed.
 */
function autoCompleteTextBinding(values, strForm, strControl, onchange, nMax, strTarget)
{
    var form = document.forms[strForm];
    var input = form ? form.elements[strControl] : null;
    if (input == null)
        return;
    input.setAttribute('autocomplete', 'off');
    input.acValues = values;
    input.acMax = nMax > 0 ? nMax : values.length;
    if (onchange != null)
        input.onchange = onchange;
    input.addEventListener('input', function() { showAutoComplete(input, false); });
    input.addEventListener('keydown', onAutoCompleteKeyDown);
    input.addEventListener('blur', function() { setTimeout(function() { hideAutoComplete(input); }, 200); });
}

/** The button (id) of an editable drop-down lists all the values of its text field (form, element name). */
function autoCompleteButtonBinding(values, strForm, strControl, strButtonId)
{
    var form = document.forms[strForm];
    var input = form ? form.elements[strControl] : null;
    var button = document.getElementById(strButtonId);
    if (input == null || button == null)
        return;
    button.addEventListener('click', function(evt)
    {
        evt.preventDefault();
        if (g_autoComplete != null && g_autoComplete.input == input)
            hideAutoComplete(input);
        else
        {
            input.acValues = values;
            showAutoComplete(input, true);
            input.focus();
        }
    });
}

/** Enter while a value of the list is chosen takes it (true: the key is used); otherwise false. */
function onAutoCompleteKeyPress(evt)
{
    var ac = g_autoComplete;
    if (evt.keyCode != 13 || ac == null || ac.input != evt.target)
        return false;
    var chosen = ac.chosen;
    hideAutoComplete(ac.input);
    if (chosen < 0)
        return false;
    evt.preventDefault();
    pickAutoComplete(ac.input, ac.values[chosen]);
    return true;
}

/**
 * Up/Down choose a value, Escape closes the list; Enter takes the chosen value already here, as a field that
 * disables Enter (TextTag) cancels the key down and so never gets the key press.
 */
function onAutoCompleteKeyDown(evt)
{
    var ac = g_autoComplete;
    if (evt.keyCode == 13)
        onAutoCompleteKeyPress(evt);
    else if (evt.keyCode == 40 && ac == null)
        showAutoComplete(evt.target, evt.target.value == '');
    else if (ac != null && (evt.keyCode == 38 || evt.keyCode == 40))
    {
        evt.preventDefault();
        var n = ac.values.length;
        chooseAutoComplete(evt.keyCode == 40 ? (ac.chosen + 1 < n ? ac.chosen + 1 : -1) : (ac.chosen < 0 ? n - 1 : ac.chosen - 1));
    }
    else if (ac != null && evt.keyCode == 27)
        hideAutoComplete(ac.input);
}

/** Lists the field's values that start with its text (all of them if bAll), at most its maximum. */
function showAutoComplete(input, bAll)
{
    hideAutoComplete(null);
    var text = input.value.toLowerCase(), values = [];
    for (var i = 0; i < input.acValues.length && values.length < input.acMax; i++)
    {
        var value = input.acValues[i];
        if (bAll || (text.length > 0 && value.toLowerCase().indexOf(text) == 0 && value != input.value))
            values.push(value);
    }
    if (values.length == 0)
        return;
    var list = document.createElement('div');
    var r = input.getBoundingClientRect();
    list.style.cssText = 'position:absolute;z-index:1000;background:#fff;border:1px solid #888;cursor:default;'
        + 'left:' + (r.left + window.pageXOffset) + 'px;top:' + (r.bottom + window.pageYOffset) + 'px;min-width:' + r.width + 'px';
    for (var v = 0; v < values.length; v++)
    {
        var item = document.createElement('div');
        item.style.padding = '1px 3px';
        item.appendChild(document.createTextNode(values[v]));
        item.onmousedown = (function(value) { return function(evt)
        {
            evt.preventDefault();
            hideAutoComplete(input);
            pickAutoComplete(input, value);
        }; })(values[v]);
        list.appendChild(item);
    }
    document.body.appendChild(list);
    g_autoComplete = { input: input, list: list, values: values, chosen: -1 };
}

/** Marks the value at the index (-1: none). */
function chooseAutoComplete(nIndex)
{
    var ac = g_autoComplete;
    ac.chosen = nIndex;
    for (var i = 0; i < ac.list.childNodes.length; i++)
        ac.list.childNodes[i].style.background = i == ac.chosen ? '#c8d8f0' : '';
}

/** Closes the open list (of the field, or any if null). */
function hideAutoComplete(input)
{
    if (g_autoComplete != null && (input == null || g_autoComplete.input == input))
    {
        g_autoComplete.list.parentNode.removeChild(g_autoComplete.list);
        g_autoComplete = null;
    }
}

/** The field takes the value: its change handler runs. */
function pickAutoComplete(input, value)
{
    input.value = value;
    input.dispatchEvent(new Event('change'));
}

/** The key (e.g. "CTRL+SHIFT+1") written in one form: modifiers Ctrl, Alt, Shift, Meta in this order, then the key. */
function getHotKeyName(strKey)
{
    var parts = strKey.toUpperCase().split('+'), mods = {}, key = '';
    for (var i = 0; i < parts.length; i++)
    {
        var part = parts[i].replace(/\s/g, '');
        var mod = { CTRL: 'CTRL', CONTROL: 'CTRL', ALT: 'ALT', OPTION: 'ALT', SHIFT: 'SHIFT', META: 'META', CMD: 'META',
            COMMAND: 'META' }[part];
        if (mod)
            mods[mod] = true;
        else
            key = { ESCAPE: 'ESC', DEL: 'DELETE', RETURN: 'ENTER' }[part] || part;
    }
    return (mods.CTRL ? 'CTRL+' : '') + (mods.ALT ? 'ALT+' : '') + (mods.SHIFT ? 'SHIFT+' : '') + (mods.META ? 'META+' : '')
        + key;
}

/** The control's key runs the code (handler); scope is the action control it acts for, if any. */
function registerHotKeyHandler(strKey, strHandler, strScope)
{
    g_hotKeys[getHotKeyName(strKey)] = { handler: strHandler, scope: strScope, wnd: window };
}

/** The window's key presses run the registered keys. */
function registerKeyboardEvents(wnd)
{
    if (wnd.g_bKeyboardEventsRegistered)
        return;
    wnd.g_bKeyboardEventsRegistered = true;
    wnd.document.addEventListener('keydown', onHotKeyDown);
}

/** The names of the keys by key code: letters and digits are their own. */
function initializeKeysLookup()
{
    if (g_keyNames != null)
        return;
    g_keyNames = { 8: 'BACKSPACE', 9: 'TAB', 13: 'ENTER', 27: 'ESC', 32: 'SPACE', 33: 'PAGEUP', 34: 'PAGEDOWN', 35: 'END',
        36: 'HOME', 37: 'LEFT', 38: 'UP', 39: 'RIGHT', 40: 'DOWN', 45: 'INSERT', 46: 'DELETE' };
    for (var i = 1; i <= 12; i++)
        g_keyNames[111 + i] = 'F' + i;
    for (var c = 48; c <= 90; c++)
        if (c <= 57 || c >= 65)
            g_keyNames[c] = String.fromCharCode(c);
    for (var n = 0; n <= 9; n++)
        g_keyNames[96 + n] = '' + n;
}

/** The window's keys join the top window's registry (a key pressed in another frame runs them). */
function loadHotKeysRegistryToTopLevel()
{
    try
    {
        var top = getTopLevelWnd();
        if (top.g_hotKeysRegistry == null)
            top.g_hotKeysRegistry = {};
        for (var key in g_hotKeys)
            top.g_hotKeysRegistry[key] = g_hotKeys[key];
    }
    catch (e)
    {
    }
}

/** The test recorder's id of the form whose keys are recorded. */
function setHotKeyTestId(strTestId)
{
    g_hotKeyTestId = strTestId;
}

/** A key pressed: the key registered in this window, else in the top window's registry, runs its code. */
function onHotKeyDown(evt)
{
    initializeKeysLookup();
    var name = g_keyNames[evt.keyCode];
    if (name == null)
        return;
    var key = (evt.ctrlKey ? 'CTRL+' : '') + (evt.altKey ? 'ALT+' : '') + (evt.shiftKey ? 'SHIFT+' : '')
        + (evt.metaKey ? 'META+' : '') + name;
    var hotKey = g_hotKeys[key];
    try
    {
        var registry = getTopLevelWnd().g_hotKeysRegistry;
        if (hotKey == null && registry != null)
            hotKey = registry[key];
        // a key of a window whose page has gone since
        if (hotKey != null && (hotKey.wnd.closed || hotKey.wnd.g_hotKeys == null || hotKey.wnd.g_hotKeys[key] !== hotKey))
            hotKey = null;
    }
    catch (e)
    {
        hotKey = null;
    }
    if (hotKey == null)
        return;
    var wnd = hotKey.wnd;
    var control = hotKey.scope && wnd.findActionControl ? wnd.findActionControl(hotKey.scope) : null;
    if (control != null && control.enabled === false)
        return;
    evt.preventDefault();
    if (wnd.setKeys)
        wnd.setKeys(evt);
    new wnd.Function(hotKey.handler).call(wnd);
}
