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
  <tr><th><dmf:label nlsid="MSG_OBJECT_ID"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_FOLDER"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="owner_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="i_folder_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:dropdownlist name="filterdropdown"/></p>
<p><dmf:label name="groupname"/></p>
<p><dmf:label name="groupdomainlabel"/></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:button name="btn_onSelectTypeFilter" nlsid="MSG_SELECT_TYPE_FILTER" onclick="onSelectTypeFilter"/></p>
</dmf:form>
</body>
</html>
