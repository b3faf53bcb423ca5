<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component rolemenuconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.RoleMenuConfigComponent), page "start":
     the menus assigned to the role, one for each object type (scope); Assign gives the chosen scope the chosen menu
     (onAssignMenu reads scopeType and menuId), Unassign removes the chosen scope's row (onUnassignMenu reads rowId, a
     row's id is its scope; the button, which the class leaves disabled, is enabled while the chosen scope has a row);
     Save keeps them (disabled inside the add role wizard, whose Finish saves them). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="txtErrMessage"/></p>
<p><dmf:label nlsid="MSG_SCOPE_TYPE"/>: <dmf:dropdownlist name="lstScopeCtrl" onselect="onSelectScope"/>
<dmf:label nlsid="MSG_MENU"/>: <dmf:dropdownlist name="lstMenuIdCtrl"/>
<dmf:button name="btnAddMenu" nlsid="MSG_ASSIGN_MENU" onclick="assignMenu" runatclient="true"/></p>
<p><dmi:listview name="menuListView" id="menuListView" renderbuttons="false"/></p>
<p><dmf:button name="btnRemoveMenu" nlsid="MSG_UNASSIGN_MENU" onclick="unassignMenu" runatclient="true"/>
<dmf:button name="btnSaveSettings" nlsid="MSG_BTN_SAVE_SETTINGS" onclick="onSaveMenuConfig"/></p>
<% Component menus = (Component)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<script type="text/javascript">
var g_roleMenuScope = document.getElementsByName("<%= menus.getControl("lstScopeCtrl").getElementName() %>")[0];
var g_roleMenuId = document.getElementsByName("<%= menus.getControl("lstMenuIdCtrl").getElementName() %>")[0];
function assignMenu(obj)
{
    return postServerEvent2("<%= menus.getTopForm().getElementName() %>", null, obj.name, "<%= menus.getElementName() %>", "onAssignMenu",
        "scopeType", g_roleMenuScope.value, "menuId", g_roleMenuId.value);
}
function unassignMenu(obj)
{
    return postServerEvent2("<%= menus.getTopForm().getElementName() %>", null, obj.name, "<%= menus.getElementName() %>", "onUnassignMenu",
        "rowId", g_roleMenuScope.value);
}
(function()
{
    var rows = document.getElementById("menuListView_content").getElementsByTagName("tr");
    var unassign = document.getElementsByName("<%= menus.getControl("btnRemoveMenu").getElementName() %>")[0];
    for (var i = 0; i < rows.length; i++)
        if (g_roleMenuScope != null && rows[i].id == g_roleMenuScope.value)
            unassign.disabled = false;
})();
</script>
</dmf:form>
</body>
</html>
