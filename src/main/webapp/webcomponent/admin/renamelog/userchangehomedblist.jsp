<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component userchangehomedblist (com.seldevia.webcomponent.admin.renamelog.UserChangeHomeDBList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="controlgrid" paged="true">
  <tr><th><dmf:label label="User"/></th><th><dmf:label label="New home repository"/></th><th><dmf:label label="Completed"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="username"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="newhomedocbase"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="requestcompleted"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
</dmf:form>
</body>
</html>
