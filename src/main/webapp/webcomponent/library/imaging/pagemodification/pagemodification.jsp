<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component pagemodification (com.seldevia.webcomponent.library.imaging.pagemodification.PageModificationComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<dmfx:viewerframework/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the pages: chosen for Insert, Delete and Extract; moved into the order Reorder gives the document --%>
<p><dmf:listbox name="pagelist" multiselect="true" size="5"/>
<dmf:button name="btn_moveup" nlsid="MSG_MOVE_UP" onclick="movePagesUp" runatclient="true"/>
<dmf:button name="btn_movedown" nlsid="MSG_MOVE_DOWN" onclick="movePagesDown" runatclient="true"/></p>
<script type="text/javascript">
function movePages(up)
{
    var list = document.querySelector("select[name*='_pagelist']");
    var options = list.options, n = options.length;
    for (var k = 0; k < n; k++)
    {
        var i = up ? k : n - 1 - k, j = up ? i - 1 : i + 1;
        if (options[i].selected && j >= 0 && j < n && !options[j].selected)
            list.insertBefore(options[i], up ? options[j] : options[j].nextSibling);
    }
}
function movePagesUp(obj) { movePages(true); }
function movePagesDown(obj) { movePages(false); }
</script>
<p><dmfx:imageviewercontrol name="imageviewer"/></p>
<p><dmf:button name="btn_onReset" label="Reset" onclick="onReset"/></p>
</dmf:form>
</body>
</html>
