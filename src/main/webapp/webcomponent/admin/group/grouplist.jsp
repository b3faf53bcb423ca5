<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component grouplist (com.seldevia.webcomponent.admin.group.GroupList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="grouplistgrid" paged="true">
  <tr><th>name</th><th>icon_type</th><th>description</th><th>navigatable</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="icon_type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="description"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="navigatable"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmfx:actionmultiselect name="multiselect"/></p>
<p><dmf:label name="listheader"/></p>
<p><dmf:label name="nomemberlabel"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:dropdownlist name="filter"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:panel name="optioncontrolpanel"></dmf:panel></p>
<p><dmf:panel name="roleoptionpanel"></dmf:panel></p>
<p><dmf:button name="btn_onSortGroupList" label="Sort Group List" onclick="onSortGroupList"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onModeSelect" label="Mode Select" onclick="onModeSelect"/></p>
<p><dmf:button name="btn_onClickContainer" label="Click Container" onclick="onClickContainer"/></p>
</dmf:form>
</body>
</html>
