<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component actionmenuconfigcomponent (com.seldevia.webcomponent.library.imaging.configuration.ActionMenuConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="txtMenuId"/></p>
<p><dmf:tree name="treeMenu"/></p>
<p><dmf:listbox name="lstScopeList"/></p>
<p><dmf:button name="MSG_ADD_ACTION" label="MSG_ADD_ACTION"/></p>
<p><dmf:listbox name="lstActionList"/></p>
<p><dmf:panel name="pnlErrorMsg"></dmf:panel></p>
<p><dmf:label name="lblErrorMsg"/></p>
<p><dmf:checkbox name="chk_onClickShowSuperActions" label="ClickShowSuperActions" onclick="onClickShowSuperActions"/></p>
<p><dmf:checkbox name="chk_onClickShowGenericActions" label="ClickShowGenericActions" onclick="onClickShowGenericActions"/></p>
<p><dmf:button name="btn_onMoveItemTop" label="MoveItemTop" onclick="onMoveItemTop"/></p>
<p><dmf:button name="btn_onMoveItemUp" label="MoveItemUp" onclick="onMoveItemUp"/></p>
<p><dmf:button name="btn_onMoveItemDown" label="MoveItemDown" onclick="onMoveItemDown"/></p>
<p><dmf:button name="btn_onMoveItemBottom" label="MoveItemBottom" onclick="onMoveItemBottom"/></p>
<p><dmf:button name="btn_onRemoveMenuItem" label="RemoveMenuItem" onclick="onRemoveMenuItem"/></p>
<p><dmf:dropdownlist name="sel_onScopeSelected" onselect="onScopeSelected"/></p>
<p><dmf:button name="btn_onSelectScopeClicked" label="SelectScopeClicked" onclick="onSelectScopeClicked"/></p>
<p><dmf:button name="btn_onAddSelectedAction" label="AddSelectedAction" onclick="onAddSelectedAction"/></p>
<p><dmf:button name="btn_onAddMenuSeparator" label="AddMenuSeparator" onclick="onAddMenuSeparator"/></p>
<p><dmf:button name="btn_onAddSubMenu" label="AddSubMenu" onclick="onAddSubMenu"/></p>
</dmf:form>
</body>
</html>
