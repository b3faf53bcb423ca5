<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addsubmenucomponent (com.seldevia.webcomponent.library.imaging.configuration.AddSubMenuComponent), page "menu": the submenu's label, the actions of the menu's type
     (with those of its super types, with the generic ones), the chosen one added to the submenu, a separator (no
     submenu in a submenu: the menu keeps the labels of its own submenus only, TaskSpaceActionMenu.getSubMenuLabels); the
     submenu's items, moved and removed (the class's tree subMenuTree). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="pnlErrorMsg"><p><dmf:label name="lblErrorMsg"/></p></dmf:panel>
<p><dmf:label nlsid="MSG_MENU_LABEL"/> <dmf:text name="txtMenuLabel"/></p>
<table><tr>
<td valign="top">
<p><dmf:label nlsid="MSG_ACTIONS_LABEL"/></p>
<p><dmf:checkbox name="chkSuperType" nlsid="MSG_SUPER_TYPE_CHECK" onclick="onClickShowSuperActions"/>
<dmf:checkbox name="chkGenericActions" nlsid="MSG_GENERIC_ACTIONS" onclick="onClickShowGenericActions"/></p>
<p><dmf:listbox name="lstActionList" size="8"/></p>
</td>
<td valign="top">
<p><dmf:button name="MSG_ADD_ACTION" nlsid="MSG_ADD_ACTION" tooltipnlsid="MSG_ADD_ACTION_TIP" onclick="onAddSelectedAction"/></p>
<p><dmf:button name="btnAddSeparator" nlsid="MSG_ADD_MENU_SEP" onclick="onAddMenuSeparator"/></p>
</td>
<td valign="top"><dmf:tree name="subMenuTree"/></td>
<td valign="top">
<p><dmf:button name="btnMoveTop" nlsid="MSG_MOVE_TOP" tooltipnlsid="MSG_MOVE_TOP_TIP" onclick="onMoveItemTop"/></p>
<p><dmf:button name="btnMoveUp" nlsid="MSG_MOVE_UP" tooltipnlsid="MSG_MOVE_UP_TIP" onclick="onMoveItemUp"/></p>
<p><dmf:button name="btnMoveDown" nlsid="MSG_MOVE_DOWN" tooltipnlsid="MSG_MOVE_DOWN_TIP" onclick="onMoveItemDown"/></p>
<p><dmf:button name="btnMoveBottom" nlsid="MSG_MOVE_BOTTOM" tooltipnlsid="MSG_MOVE_BOTTOM_TIP" onclick="onMoveItemBottom"/></p>
<p><dmf:button name="btnMenuRemove" nlsid="MSG_REMOVE_MENU_ITEM" onclick="onRemoveMenuItem"/></p>
</td>
</tr></table>
<%@ include file="/webcomponent/library/imaging/configuration/actionmenubuttons.jspf" %>
</dmf:form>
</body>
</html>
