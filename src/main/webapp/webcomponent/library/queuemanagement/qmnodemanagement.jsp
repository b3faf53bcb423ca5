<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- qmnodemanagement (com.seldevia.webcomponent.library.queuemanagement.QMNodeManagement). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/>
<dmf:datagrid name="listgrid">
<dmf:datagridrow>
<td><dmf:link name="node" onclick="onComponentJump" datafield="name"><dmf:argument name="__dmfTargetComponent" datafield="componentId"/></dmf:link></td>
<td><dmf:label datafield="description"/></td>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
