/*
 * Context menus of list rows: each row of an action multi-selection (ActionMultiselectCheckboxTag) holds a
 * context-menu group (ContextMenuGroupConfigTag), whose menu, menuconfig[id=context-menu] as it applies to the
 * row's object, is drawn once a page by popupMenu.js's functions and marked in every row it serves by a hidden
 * span with the id "cntxtmenu:<menu name>". A right-click on such a row chooses that row alone (its check box of
 * the multi-selection) and shows the menu at the pointer; the menu's dynamic items act on the chosen row.
 */

/** The row (TR) of the element that holds a context-menu mark, and the name of its menu; null if none. */
function getContextMenuRow(element)
{
    for (var row = element; row != null && row.getElementsByTagName != null; row = row.parentNode)
    {
        if (row.tagName != 'TR')
            continue;
        var spans = row.getElementsByTagName('span');
        for (var i = 0; i < spans.length; i++)
        {
            if (spans[i].className == 'contextMenuId' && spans[i].id.indexOf('cntxtmenu:') == 0)
                return { row: row, menu: spans[i].id.substring('cntxtmenu:'.length) };
        }
    }
    return null;
}

/** Chooses the row alone in the page's multi-selection; the dynamic controls (the menu's items) follow. */
function selectContextMenuRow(row)
{
    var boxes = getMultiselectCheckboxes();
    for (var i = 0; i < boxes.length; i++)
    {
        var inRow = false;
        for (var e = boxes[i]; e != null && !inRow; e = e.parentNode)
            inRow = e == row;
        if (!boxes[i].disabled)
        {
            boxes[i].checked = inRow;
            boxes[i].value = inRow ? 'true' : '';
        }
    }
    fireClientEvent('updateDynamicControls');
}

function onContextMenu(evt)
{
    var e = evt ? evt : window.event;
    var target = e.target ? e.target : e.srcElement;
    var found = getContextMenuRow(target);
    if (found == null || typeof g_menus == 'undefined' || g_menus[found.menu] == null)
        return true;
    selectContextMenuRow(found.row);
    var menu = g_menus[found.menu];
    closeMenus(null);
    showMenu(menu, null);
    var scrollX = window.pageXOffset || document.documentElement.scrollLeft || 0;
    var scrollY = window.pageYOffset || document.documentElement.scrollTop || 0;
    menu.element.style.left = (e.clientX + scrollX) + 'px';
    menu.element.style.top = (e.clientY + scrollY) + 'px';
    if (e.preventDefault)
        e.preventDefault();
    e.returnValue = false;
    return false;
}

if (document.addEventListener)
    document.addEventListener('contextmenu', onContextMenu, false);
