<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component nodemanagement (com.seldevia.webcomponent.admin.nodemanagement.NodeManagement), page "start"; usermanagement too. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="listgrid" paged="true">
  <dmf:datagridrow>
    <td><dmf:link name="node" onclick="onComponentJump" datafield="name"><dmf:argument name="__dmfTargetComponent" datafield="componentId"/></dmf:link></td>
    <td><dmf:label datafield="description"/></td>
  </dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
