<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ts_nodemanagement (com.seldevia.webcomponent.library.imaging.administration.nodemanagement.NodeManagement), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:breadcrumb name="breadcrumb"/></p>
<p><dmf:datagrid name="listgrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="name"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
