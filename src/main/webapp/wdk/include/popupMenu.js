/*
 * Pop-up menus of the menu tags (MenuGroupTag, MenuTag, MenuItemTag, MenuSeparatorTag, the action
 * menu items and the bookmark link): the tags' scripts describe the menus with createMenuGroup,
 * createMenu, addSubMenu, addMenuItem and addMenuSeparator; popupMenu shows a menu below its anchor
 * image ("<menu>_anchor"), a click on an item runs the item's handler script.
 */

// kept when the script is loaded again by a later menu group of the page (a row's context menu of another type)
var g_menuGroups = window.g_menuGroups || {};
var g_menus = window.g_menus || {};
var g_openMenus = window.g_openMenus || [];

/** createMenuGroup(name, target, submenu image, menu classes (4), menubar classes (3)) */
function createMenuGroup(strName, strTarget, strSubMenuImage, strMenuClass, strHighlightClass, strDisabledClass,
    strSeparatorClass, strMenubarClass, strMenubarHighlightClass, strMenubarDisabledClass)
{
    g_menuGroups[strName] = { name: strName, target: strTarget, subMenuImage: strSubMenuImage,
        menuClass: strMenuClass, highlightClass: strHighlightClass, disabledClass: strDisabledClass,
        separatorClass: strSeparatorClass, menubarClass: strMenubarClass,
        menubarHighlightClass: strMenubarHighlightClass, menubarDisabledClass: strMenubarDisabledClass };
}

/** createMenu(name, group, horizontal, id): a top-level menu of a group. */
function createMenu(strName, strGroup, strHorizontal, strId)
{
    g_menus[strName] = { name: strName, group: g_menuGroups[strGroup], horizontal: strHorizontal == 'true',
        id: strId, items: [], parent: null, element: null };
}

/** addSubMenu(name, parent menu, label, icon): a menu opened from an item of its parent. */
function addSubMenu(strName, strParent, strLabel, strIcon)
{
    var parent = g_menus[strParent];
    var menu = { name: strName, group: parent ? parent.group : null, horizontal: false, id: null, items: [],
        parent: parent, element: null };
    g_menus[strName] = menu;
    if (parent)
        parent.items.push({ name: strName, label: strLabel, icon: strIcon, submenu: menu, enabled: true, visible: true });
}

/** addMenuItem(name, menu, label, icon, handler script, enabled, visible, hot key label) */
function addMenuItem(strName, strMenu, strLabel, strIcon, strHandler, bEnabled, bVisible, strHotKey)
{
    var menu = g_menus[strMenu];
    if (menu)
        menu.items.push({ name: strName, label: strLabel, icon: strIcon, handler: strHandler,
            enabled: bEnabled != false, visible: bVisible != false, hotKey: strHotKey });
}

function addMenuSeparator(strMenu)
{
    var menu = g_menus[strMenu];
    if (menu)
        menu.items.push({ separator: true, visible: true });
}

/** Test ids of the test recorder: kept with the item. */
function addMenuItemTestId(strName, strTestId)
{
    for (var m in g_menus)
    {
        var items = g_menus[m].items;
        for (var i = 0; i < items.length; i++)
        {
            if (items[i].name == strName)
                items[i].testId = strTestId;
        }
    }
}

/** The window the items of a menu group post their events in: the group's target frame, else this one. */
function getMenuPopupWnd(strGroup)
{
    var group = g_menuGroups[strGroup];
    if (group != null && group.target && typeof findFrame == 'function')
    {
        var target = findFrame(group.target);
        if (target != null)
            return target;
    }
    return window;
}

/** Enables or disables an item (dynamic action items follow the selection); the menu is drawn again. */
function setMenuItemEnabled(strName, bEnabled)
{
    for (var m in g_menus)
    {
        var items = g_menus[m].items;
        for (var i = 0; i < items.length; i++)
        {
            if (items[i].name == strName && items[i].enabled != bEnabled)
            {
                items[i].enabled = bEnabled;
                if (g_menus[m].element != null)
                {
                    g_menus[m].element.parentNode.removeChild(g_menus[m].element);
                    g_menus[m].element = null;
                }
            }
        }
    }
}

/** Shows the menu below its anchor; a second call closes it. */
function popupMenu(strName)
{
    var menu = g_menus[strName];
    if (!menu)
        return false;
    var open = menu.element != null && menu.element.style.display != 'none';
    closeMenus(menu.parent);
    if (!open)
        showMenu(menu, document.getElementById(strName + '_anchor') || document.getElementsByName(strName + '_anchor')[0]);
    return false;
}

function showMenu(menu, anchor)
{
    var group = menu.group || {};
    if (menu.element == null)
    {
        var div = document.createElement('div');
        div.className = group.menuClass || 'menu';
        div.style.position = 'absolute';
        div.style.zIndex = 1000;
        for (var i = 0; i < menu.items.length; i++)
        {
            var item = menu.items[i];
            if (!item.visible)
                continue;
            var row = document.createElement('div');
            if (item.separator)
            {
                row.className = group.separatorClass || 'menuSeparator';
                div.appendChild(row);
                continue;
            }
            row.className = item.enabled ? (group.menuClass || 'menu') : (group.disabledClass || 'menuDisabled');
            if (item.icon)
            {
                var img = document.createElement('img');
                img.src = item.icon;
                img.alt = '';
                row.appendChild(img);
            }
            row.appendChild(document.createTextNode(item.label + (item.hotKey ? '  ' + item.hotKey : '')));
            if (item.enabled)
                bindMenuItem(row, menu, item);
            div.appendChild(row);
        }
        document.body.appendChild(div);
        menu.element = div;
    }
    var x = 0, y = 0;
    for (var e = anchor; e != null; e = e.offsetParent)
    {
        x += e.offsetLeft;
        y += e.offsetTop;
    }
    if (anchor != null && !menu.parent)
        y += anchor.offsetHeight;
    else if (anchor != null)
        x += anchor.offsetWidth;
    menu.element.style.left = x + 'px';
    menu.element.style.top = y + 'px';
    menu.element.style.display = 'block';
    g_openMenus.push(menu);
}

function bindMenuItem(row, menu, item)
{
    var group = menu.group || {};
    row.onmouseover = function() { row.className = group.highlightClass || 'menuHighlight'; };
    row.onmouseout = function() { row.className = group.menuClass || 'menu'; };
    row.onclick = function()
    {
        if (item.submenu)
        {
            closeMenus(menu);
            showMenu(item.submenu, row);
            return false;
        }
        closeMenus(null);
        // the handler script works on "this", the clicked item
        return new Function(item.handler).call(row);
    };
}

/** Closes the open menus down to (not including) the given one; null closes all. */
function closeMenus(keep)
{
    while (g_openMenus.length > 0 && g_openMenus[g_openMenus.length - 1] != keep)
    {
        var menu = g_openMenus.pop();
        if (menu.element != null)
            menu.element.style.display = 'none';
    }
}

function rolloverMenu(strName)
{
    setMenubarClass(strName, 'menubarHighlightClass');
}

function rolloffMenu(strName)
{
    setMenubarClass(strName, 'menubarClass');
}

function setMenubarClass(strName, strClass)
{
    var menu = g_menus[strName];
    if (!menu || !menu.group)
        return;
    var element = document.getElementById(menu.id ? menu.id : strName) || document.getElementsByName(strName)[0];
    // a button or graphic menu, drawn without a class, keeps its look (a menu bar class would move it)
    if (element != null && element.className && menu.group[strClass])
        element.className = menu.group[strClass];
}

/** Keyboard navigation: the menu's link opens the menu, Escape closes it. */
function onMenuKeyLink(strName)
{
    return popupMenu(strName);
}

function onMenuKeyUp(strName)
{
    if (typeof getCurrentEventKeyCode == 'function' && getCurrentEventKeyCode() == 27)
        closeMenus(null);
}

/** A click outside the open menus closes them. */
if (document.addEventListener)
{
    document.addEventListener('mousedown', function(evt)
    {
        for (var i = 0; i < g_openMenus.length; i++)
        {
            for (var e = evt.target; e != null; e = e.parentNode)
            {
                if (e == g_openMenus[i].element)
                    return;
            }
        }
        closeMenus(null);
    }, false);
}
