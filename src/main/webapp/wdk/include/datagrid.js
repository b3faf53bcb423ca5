/*
 * Client side of the data grids with row selection or fixed headers (DatagridTag): the tag fires
 * the client event createDataGrid (dataGridId, postProcess...) once the grid is drawn; the grid's
 * element (id = the grid's element name) gets a datagrid object: its items are the rows that hold
 * an item selector (the check box with the class "selector"), a click on a row beside its links and
 * fields selects the row alone (and ticks its check box; Ctrl adds it) and the listeners of 'select'
 * get the row's select arguments (registerSelectHandlers); a click on the check box only ticks the
 * row; a double click runs the row's default action (DatagridTag's registerDblclickHandlers).
 */

if (typeof wdk == 'undefined')
    var wdk = {};
if (typeof wdk.dom == 'undefined')
    wdk.dom = {};

/** The element with the given id (or name). */
wdk.dom.get = function(strId)
{
    var element = document.getElementById(strId);
    return element != null ? element : document.getElementsByName(strId)[0];
};

wdk.DataGrid = function(element)
{
    this.element = element;
    this.listeners = {};
    this.items = [];
    var inputs = element.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++)
    {
        if (inputs[i].type == 'checkbox' && (' ' + inputs[i].className + ' ').indexOf(' selector ') != -1)
        {
            var row = inputs[i];
            while (row != null && row != element && row.tagName != 'TR')
                row = row.parentNode;
            if (row != null && row != element)
            {
                row.m_selector = inputs[i];
                this.items.push(row);
                this.bindRow(row, this.items.length - 1);
            }
        }
    }
};

wdk.DataGrid.prototype.getItemNode = function(nIndex)
{
    return this.items[nIndex];
};

wdk.DataGrid.prototype.addEventListener = function(strType, handler)
{
    if (this.listeners[strType] == null)
        this.listeners[strType] = [];
    this.listeners[strType].push(handler);
};

wdk.DataGrid.prototype.fire = function(strType, row)
{
    var handlers = this.listeners[strType];
    var args = row.m_actionArgs ? row.m_actionArgs[strType] : null;
    for (var i = 0; handlers != null && i < handlers.length; i++)
        handlers[i].apply(row, args != null ? args : []);
};

wdk.DataGrid.prototype.bindRow = function(row, nIndex)
{
    var grid = this;
    row.onclick = function(evt)
    {
        var e = evt ? evt : window.event;
        var target = e.target ? e.target : e.srcElement;
        // a click on the row's check box or another field, or inside a link (its text), is not a
        // choice of the row
        var chosen = true;
        for (var t = target; t != null && t != row; t = t.parentNode)
        {
            if (t.tagName == 'A' || t.tagName == 'INPUT')
                chosen = false;
        }
        if (chosen)
        {
            if (!(e.ctrlKey || e.metaKey))
                grid.clearSelection();
            row.m_selector.checked = !row.m_selector.checked || !(e.ctrlKey || e.metaKey);
            if (typeof onActionMultiselectCheckboxClick == 'function')
                onActionMultiselectCheckboxClick(row.m_selector);
        }
        row.className = row.m_selector.checked ? 'selected' : '';
        // the row's select listeners: a click on the row itself, not on its check box (which only
        // ticks the row for the actions on the selection) nor on a link
        if (chosen && row.m_selector.checked)
            grid.fire('select', row);
    };
    row.ondblclick = function()
    {
        if (typeof row.m_defaultAction == 'function')
            row.m_defaultAction(row);
    };
};

wdk.DataGrid.prototype.clearSelection = function()
{
    for (var i = 0; i < this.items.length; i++)
    {
        this.items[i].m_selector.checked = false;
        this.items[i].m_selector.value = '';
        this.items[i].className = '';
    }
};

/** createDataGrid(dataGridId=..., postProcess=...): makes the grid's datagrid object and runs the post-process functions. */
function createDataGrid()
{
    var id = null;
    var postProcess = [];
    for (var i = 0; i < arguments.length; i++)
    {
        var arg = String(arguments[i]);
        if (arg.indexOf('dataGridId=') == 0)
            id = arg.substring('dataGridId='.length);
        else if (arg.indexOf('postProcess=') == 0)
            postProcess.push(arg.substring('postProcess='.length));
        else if (id == null)
            id = arg;
        else
            postProcess.push(arg);
    }
    var element = wdk.dom.get(id);
    if (element == null)
        return;
    element.datagrid = new wdk.DataGrid(element);
    for (var p = 0; p < postProcess.length; p++)
    {
        if (typeof window[postProcess[p]] == 'function')
            window[postProcess[p]]();
    }
}

registerClientEventHandler(null, 'createDataGrid', createDataGrid);
