<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component nodemanagement (com.seldevia.webcomponent.admin.nodemanagement.NodeManagement), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="listgrid" paged="true">
  <tr><th>name</th><th>description</th><th>componentId</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="description"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="componentId"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
</dmf:form>
</body>
</html>
