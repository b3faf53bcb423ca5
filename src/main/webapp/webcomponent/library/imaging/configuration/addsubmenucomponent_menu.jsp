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
<p><dmf:button name="MSG_ADD_ACTION" nlsid="MSG_ADD_ACTION"/></p>
<p><dmf:listbox name="lstActionList"/></p>
<p><dmf:panel name="pnlErrorMsg"></dmf:panel></p>
<p><dmf:label name="lblErrorMsg"/></p>
<p><dmf:checkbox name="chk_onClickShowSuperActions" nlsid="MSG_CLICK_SHOW_SUPER_ACTIONS" onclick="onClickShowSuperActions"/></p>
<p><dmf:checkbox name="chk_onClickShowGenericActions" nlsid="MSG_CLICK_SHOW_GENERIC_ACTIONS" onclick="onClickShowGenericActions"/></p>
<p><dmf:button name="btn_onMoveItemTop" nlsid="MSG_MOVE_ITEM_TOP" onclick="onMoveItemTop"/></p>
<p><dmf:button name="btn_onMoveItemUp" nlsid="MSG_MOVE_ITEM_UP" onclick="onMoveItemUp"/></p>
<p><dmf:button name="btn_onMoveItemDown" nlsid="MSG_MOVE_ITEM_DOWN" onclick="onMoveItemDown"/></p>
<p><dmf:button name="btn_onMoveItemBottom" nlsid="MSG_MOVE_ITEM_BOTTOM" onclick="onMoveItemBottom"/></p>
<p><dmf:button name="btn_onRemoveMenuItem" nlsid="MSG_REMOVE_MENU_ITEM" onclick="onRemoveMenuItem"/></p>
<p><dmf:dropdownlist name="sel_onScopeSelected" onselect="onScopeSelected"/></p>
<p><dmf:button name="btn_onSelectScopeClicked" nlsid="MSG_SELECT_SCOPE_CLICKED" onclick="onSelectScopeClicked"/></p>
<p><dmf:button name="btn_onAddSelectedAction" nlsid="MSG_ADD_SELECTED_ACTION" onclick="onAddSelectedAction"/></p>
<p><dmf:button name="btn_onAddMenuSeparator" nlsid="MSG_ADD_MENU_SEPARATOR" onclick="onAddMenuSeparator"/></p>
<p><dmf:button name="btn_onAddSubMenu" nlsid="MSG_ADD_SUB_MENU" onclick="onAddSubMenu"/></p>
</dmf:form>
</body>
</html>
