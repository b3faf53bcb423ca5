<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component irmmanagement (com.seldevia.webcomponent.admin.irm.IRMManagement), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:datagrid name="listgrid" paged="true">
  <dmf:datagridrow><dmf:datagridrowtd><dmf:link name="node" onclick="onComponentJump" datafield="name"><dmf:argument name="__dmfTargetComponent" datafield="componentId"/></dmf:link></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="description"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
</dmf:form>
</body>
</html>
