<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component groupwhereused (com.seldevia.webcomponent.admin.group.GroupWhereUsed), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="userwhereusedgrid" paged="true">
  <tr><th>r_object_id</th><th>object_name</th><th>owner_name</th><th>i_folder_id</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="owner_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="i_folder_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="filterdropdown"/></p>
<p><dmf:label name="groupname"/></p>
<p><dmf:label name="groupdomainlabel"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="btn_onSelectTypeFilter" label="Select Type Filter" onclick="onSelectTypeFilter"/></p>
</dmf:form>
</body>
</html>
