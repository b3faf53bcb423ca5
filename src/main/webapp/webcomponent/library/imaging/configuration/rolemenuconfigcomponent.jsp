<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component rolemenuconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.RoleMenuConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btnRemoveMenu" nlsid="MSG_BTN_REMOVE_MENU"/></p>
<p><dmi:listview name="menuListView"/></p>
<p><dmf:button name="btnSaveSettings" nlsid="MSG_BTN_SAVE_SETTINGS"/></p>
<p><dmf:label name="txtErrMessage"/></p>
<p><dmf:button name="btn_onAssignMenu" nlsid="MSG_ASSIGN_MENU" onclick="onAssignMenu"/></p>
<p><dmf:button name="btn_onUnassignMenu" nlsid="MSG_UNASSIGN_MENU" onclick="onUnassignMenu"/></p>
<p><dmf:button name="btn_onSaveMenuConfig" nlsid="MSG_SAVE_MENU_CONFIG" onclick="onSaveMenuConfig"/></p>
<p><dmf:dropdownlist name="sel_onSelectScope" onselect="onSelectScope"/></p>
</dmf:form>
</body>
</html>
