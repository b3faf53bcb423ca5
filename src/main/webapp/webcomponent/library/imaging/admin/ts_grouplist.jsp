<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component ts_grouplist (com.seldevia.webcomponent.library.imaging.admin.GroupList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="listheader"/></p>
<p><dmf:datagrid name="grouplistgrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmfx:actionmultiselect name="multiselect"/></p>
<p><dmf:label name="nomemberlabel"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:dropdownlist name="filter"/></p>
<p><dmf:breadcrumb name="breadcrumb"/></p>
<p><dmf:panel name="optioncontrolpanel"></dmf:panel></p>
<p><dmf:panel name="roleoptionpanel"></dmf:panel></p>
<p><dmf:button name="btn_onSortGroupList" nlsid="MSG_SORT_GROUP_LIST" onclick="onSortGroupList"/></p>
<p><dmf:button name="btn_onClickJumpTo" nlsid="MSG_CLICK_JUMP_TO" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onModeSelect" nlsid="MSG_MODE_SELECT" onclick="onModeSelect"/></p>
<p><dmf:button name="btn_onClickContainer" nlsid="MSG_CLICK_CONTAINER" onclick="onClickContainer"/></p>
</dmf:form>
</body>
</html>
