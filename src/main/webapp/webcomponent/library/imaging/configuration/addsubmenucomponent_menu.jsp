<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addsubmenucomponent (com.seldevia.webcomponent.library.imaging.configuration.AddSubMenuComponent), page "menu". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="subMenuTree"/></p>
<p><dmf:text name="txtMenuId"/></p>
<p><dmf:tree name="treeMenu"/></p>
<p><dmf:listbox name="lstScopeList"/></p>
<p><dmf:button name="MSG_ADD_ACTION" nlsid="MSG_ADD_ACTION" tooltipnlsid="MSG_ADD_ACTION_TIP" onclick="onAddSelectedAction"/></p>
<p><dmf:listbox name="lstActionList"/></p>
<p><dmf:panel name="pnlErrorMsg"></dmf:panel></p>
<p><dmf:label name="lblErrorMsg"/></p>
<p><dmf:checkbox name="chk_onClickShowSuperActions" nlsid="MSG_CLICK_SHOW_SUPER_ACTIONS" onclick="onClickShowSuperActions"/></p>
<p><dmf:checkbox name="chk_onClickShowGenericActions" nlsid="MSG_CLICK_SHOW_GENERIC_ACTIONS" onclick="onClickShowGenericActions"/></p>
<p><dmf:button name="btnMoveTop" nlsid="MSG_MOVE_TOP" tooltipnlsid="MSG_MOVE_TOP_TIP" onclick="onMoveItemTop"/></p>
<p><dmf:button name="btnMoveUp" nlsid="MSG_MOVE_UP" tooltipnlsid="MSG_MOVE_UP_TIP" onclick="onMoveItemUp"/></p>
<p><dmf:button name="btnMoveDown" nlsid="MSG_MOVE_DOWN" tooltipnlsid="MSG_MOVE_DOWN_TIP" onclick="onMoveItemDown"/></p>
<p><dmf:button name="btnMoveBottom" nlsid="MSG_MOVE_BOTTOM" tooltipnlsid="MSG_MOVE_BOTTOM_TIP" onclick="onMoveItemBottom"/></p>
<p><dmf:button name="btnMenuRemove" nlsid="MSG_REMOVE_MENU_ITEM" onclick="onRemoveMenuItem"/></p>
<p><dmf:dropdownlist name="sel_onScopeSelected" onselect="onScopeSelected"/></p>
<p><dmf:button name="btnAddSeparator" nlsid="MSG_ADD_MENU_SEP" onclick="onAddMenuSeparator"/></p>
<p><dmf:button name="btnAddSubMenu" nlsid="MSG_ADD_SUB_MENU" tooltipnlsid="MSG_ADD_MENU_TIP" onclick="onAddSubMenu"/></p>
</dmf:form>
</body>
</html>
