<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component acllist (com.seldevia.webcomponent.admin.acl.AclList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="acllistgrid" paged="true">
  <tr><th>r_object_id</th><th>object_name</th><th>owner_name</th><th>acl_class</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="owner_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="acl_class"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:promptedtext name="jumptotextbox"/></p>
<p><dmf:dropdownlist name="filter" onselect="onSelectAclFilter"/></p>
<p><dmf:button name="btn_onClickJumpTo" label="Click Jump To" onclick="onClickJumpTo"/></p>
<p><dmf:button name="btn_onSortOwnerList" label="Sort Owner List" onclick="onSortOwnerList"/></p>
</dmf:form>
</body>
</html>
