/*
 * The client side of the tags that write calls to objects and functions of their own:
 * DocumentListView (ListViewTag) and addToFavorites (BookmarkLinkTag).
 */

/**
 * The list views of the page, by id. A list view's rows are the rows of "<id>_content", the
 * selected one has the data selection style; its hidden field "<id>_data" holds the row ids in
 * their order, joined by ",", which the server reads back (ListView.SUFFIX_DATAFIELD).
 */
var DocumentListView = {
    m_lists: {},

    registerListView: function(id, onchange, headerStyle, dataStyle, dataSelectionStyle, deleteLastRow)
    {
        var list = new DocumentList(id, onchange, dataStyle, dataSelectionStyle, deleteLastRow == "true");
        this.m_lists[id] = list;
        return list;
    },

    /** A list view not registered (it runs at the server) has the control's default styles. */
    getList: function(id)
    {
        return this.m_lists[id] || this.registerListView(id, null, "listviewheader", "", "listviewselecteddata", "false");
    }
};

function DocumentList(id, onchange, dataStyle, dataSelectionStyle, deleteLastRow)
{
    this.id = id;
    this.onchange = onchange;
    this.dataStyle = dataStyle;
    this.dataSelectionStyle = dataSelectionStyle;
    this.deleteLastRow = deleteLastRow;
}

DocumentList.prototype.getRows = function()
{
    return document.getElementById(this.id + "_content").getElementsByTagName("tr");
};

/** The selected row's index, -1 if none. */
DocumentList.prototype.getSelectedIndex = function()
{
    var rows = this.getRows();
    for (var i = 0; i < rows.length; i++)
        if (rows[i].className == this.dataSelectionStyle)
            return i;
    return -1;
};

/** The list gets the focus: with no row selected, the first one is. */
DocumentList.prototype.enterList = function()
{
    var rows = this.getRows();
    if (this.getSelectedIndex() < 0 && rows.length > 0)
        this.onSelected(rows[0]);
};

DocumentList.prototype.onSelected = function(row)
{
    var rows = this.getRows();
    for (var i = 0; i < rows.length; i++)
        rows[i].className = (rows[i] == row) ? this.dataSelectionStyle : this.dataStyle;
};

DocumentList.prototype.moveupRow = function()
{
    var rows = this.getRows();
    var i = this.getSelectedIndex();
    if (i > 0)
    {
        rows[i].parentNode.insertBefore(rows[i], rows[i - 1]);
        this.changed();
    }
};

DocumentList.prototype.movedownRow = function()
{
    var rows = this.getRows();
    var i = this.getSelectedIndex();
    if (i >= 0 && i < rows.length - 1)
    {
        rows[i].parentNode.insertBefore(rows[i + 1], rows[i]);
        this.changed();
    }
};

/**
 * Removes the selected row (the last one only where the list allows it) and selects the row that
 * takes its place; returns the removed row's id, null if none was removed.
 */
DocumentList.prototype.deleteSelectedRow = function()
{
    var rows = this.getRows();
    var i = this.getSelectedIndex();
    if (i < 0 || (rows.length == 1 && !this.deleteLastRow))
        return null;
    var id = rows[i].id;
    rows[i].parentNode.removeChild(rows[i]);
    rows = this.getRows();
    if (rows.length > 0)
        this.onSelected(rows[Math.min(i, rows.length - 1)]);
    this.changed();
    return id;
};

/** Writes the row ids to the hidden field and tells the list's onchange handler. */
DocumentList.prototype.changed = function()
{
    var rows = this.getRows();
    var ids = [];
    for (var i = 0; i < rows.length; i++)
        ids.push(rows[i].id);
    var data = document.getElementById(this.id + "_data");
    if (data != null)
        data.value = ids.join(",");
    if (typeof this.onchange == "function")
        this.onchange(this.id);
};

/**
 * Adds a page to the browser's favorites (bookmarks): Internet Explorer's AddFavorite, older
 * Firefox's sidebar; where a browser lets no page do that, it shows the link to bookmark (the
 * link's tooltip names the browser's keys). The label comes Base64-encoded (UTF-8) when bEncoded.
 */
function addToFavorites(label, url, bEncoded)
{
    if (bEncoded)
        label = decodeURIComponent(escape(window.atob(label)));
    if (window.external && "AddFavorite" in window.external)
        window.external.AddFavorite(url, label);
    else if (window.sidebar && window.sidebar.addPanel)
        window.sidebar.addPanel(label, url, "");
    else
        window.prompt(label, url);
}
