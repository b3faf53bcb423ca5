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
<p><dmf:button name="ctrl_insert" nlsid="MSG_CTRL_INSERT"/></p>
<p><dmf:button name="ctrl_delete" nlsid="MSG_CTRL_DELETE"/></p>
<p><dmf:button name="ctrl_reorder" nlsid="MSG_CTRL_REORDER"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onDeletePages" nlsid="MSG_DELETE_PAGES" onclick="sendDeletePages" runatclient="true"/></p>
<p><dmf:button name="btn_onLaunchDeletePageWizard" nlsid="MSG_LAUNCH_DELETE_PAGE_WIZARD" onclick="sendLaunchDeletePageWizard" runatclient="true"/></p>
<p><dmf:button name="btn_onExtractPages" nlsid="MSG_EXTRACT_PAGES" onclick="sendExtractPages" runatclient="true"/></p>
<p><dmf:button name="btn_onLaunchExtractPageWizard" nlsid="MSG_LAUNCH_EXTRACT_PAGE_WIZARD" onclick="sendLaunchExtractPageWizard" runatclient="true"/></p>
<p><dmf:button name="btn_onReorderPages" nlsid="MSG_REORDER_PAGES" onclick="sendReorderPages" runatclient="true"/></p>
<p><dmf:button name="btn_onLaunchReorderPageDialog" nlsid="MSG_LAUNCH_REORDER_PAGE_DIALOG" onclick="sendLaunchReorderPageDialog" runatclient="true"/></p>
<p><dmf:button name="btn_onLaunchInsertPageDialog" nlsid="MSG_LAUNCH_INSERT_PAGE_DIALOG" onclick="sendLaunchInsertPageDialog" runatclient="true"/></p>
<p><dmf:button name="btn_onLaunchInsertPageConfirmation" nlsid="MSG_LAUNCH_INSERT_PAGE_CONFIRMATION" onclick="onLaunchInsertPageConfirmation"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<script type="text/javascript">
<%-- the page buttons and the wizard events send the container the pages chosen in the page list ("1,3") --%>
function postPages(method, pages)
{
    if (pages == null)
    {
        var list = document.querySelector("select[name*='_pagelist']"), chosen = [];
        for (var i = 0; list != null && i < list.options.length; i++)
            if (list.options[i].selected) chosen.push(list.options[i].value);
        pages = chosen.join(",");
    }
    return postServerEvent2("<%= form.getTopForm().getElementName() %>", null, null, "<%= form.getElementName() %>", method, "pages", pages);
}
<% for (String m : new String[] {"DeletePages", "LaunchDeletePageWizard", "ExtractPages", "LaunchExtractPageWizard", "ReorderPages", "LaunchReorderPageDialog", "LaunchInsertPageDialog"}) { %>
function send<%= m %>(obj) { return postPages("on<%= m %>"); }<% } %>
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
