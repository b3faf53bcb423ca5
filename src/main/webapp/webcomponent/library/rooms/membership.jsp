<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- membership (com.seldevia.webcomponent.library.rooms.Membership). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb"/>
<dmf:panel name="buttonbar"></dmf:panel>
<dmf:button name="changeroleaction" nlsid="MSG_CHANGEROLEACTION" onclick="onaction"/>
<dmf:dropdownlist name="filter"/>
<dmf:datagrid name="grouplistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:promptedtext name="jumptotextbox"/>
<dmf:label name="listheader"/>
<dmfx:actionmultiselect name="multiselect"/>
<dmf:panel name="newuserpanel"></dmf:panel>
<dmf:label name="nomemberlabel"/>
<dmf:panel name="optioncontrolpanel"></dmf:panel>
<dmf:panel name="roleoptionpanel"></dmf:panel>
<dmf:checkbox name="showgroups" onclick="onShowGroups"/>
<dmf:button name="onClickContainer" nlsid="MSG_CONTAINER" onclick="onClickContainer"/>
<dmf:button name="onClickJumpTo" nlsid="MSG_JUMP_TO" onclick="onClickJumpTo"/>
<dmf:button name="onModeSelect" nlsid="MSG_MODE_SELECT" onclick="onModeSelect"/>
<dmf:button name="onSortGroupList" nlsid="MSG_SORT_GROUP_LIST" onclick="onSortGroupList"/>
</dmf:form>
</body>
</html>
