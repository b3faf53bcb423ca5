<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%-- Component pagemodificationcontainer (com.seldevia.webcomponent.library.imaging.pagemodification.PageModificationContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the buttons the class enables: each sends the container the pages chosen in the page list --%>
<p><dmf:button name="ctrl_insert" nlsid="MSG_CTRL_INSERT" onclick="sendLaunchInsertPageDialog" runatclient="true"/>
<dmf:button name="ctrl_delete" nlsid="MSG_CTRL_DELETE" onclick="sendDeletePages" runatclient="true"/>
<dmf:button name="ctrl_extract" nlsid="MSG_CTRL_EXTRACT" onclick="sendExtractPages" runatclient="true"/>
<dmf:button name="ctrl_reorder" nlsid="MSG_CTRL_REORDER" onclick="sendReorderPages" runatclient="true"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<script type="text/javascript">
<%-- the page buttons and the wizard events send the container the pages chosen in the page list ("1,3"), Reorder
     all its pages in the list's order ("2,1,3"); with no page chosen nothing is sent and the user is told --%>
function postPages(method, pages, all)
{
    if (pages == null)
    {
        var list = document.querySelector("select[name*='_pagelist']"), chosen = [];
        for (var i = 0; list != null && i < list.options.length; i++)
            if (all || list.options[i].selected) chosen.push(list.options[i].value);
        if (chosen.length == 0)
        {
            alert("<%= form.getString("MSG_CHOOSE_PAGES").replace("\\", "\\\\").replace("\"", "\\\"") %>");
            return false;
        }
        pages = chosen.join(",");
    }
    return postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", method, "pages", pages);
}
function sendDeletePages(obj) { return postPages("onDeletePages"); }
function sendExtractPages(obj) { return postPages("onExtractPages"); }
function sendReorderPages(obj) { return postPages("onReorderPages", null, true); }
function sendLaunchInsertPageDialog(obj) { return postPages("onLaunchInsertPageDialog"); }
registerClientEventHandler(null, "launchPageDeletionWizard", function(pages) { postPages("onLaunchDeletePageWizard", pages); });
registerClientEventHandler(null, "launchPageExtractionWizard", function(pages) { postPages("onLaunchExtractPageWizard", pages); });
registerClientEventHandler(null, "launchPageReorderWizard", function(pages) { postPages("onLaunchReorderPageDialog", pages); });
registerClientEventHandler(null, "launchInsertPageConfirmation", function(objectId, mode)
{
    postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", "onLaunchInsertPageConfirmation", "objectId", objectId, "mode", mode);
});
</script>
</dmf:form>
</body>
</html>
