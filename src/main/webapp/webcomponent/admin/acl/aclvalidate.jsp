<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component aclvalidate (com.seldevia.webcomponent.admin.acl.AclValidate), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="controlgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_USER"/></th><th><dmf:label nlsid="MSG_CONFLICT"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="username"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="conflict"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
</dmf:form>
</body>
</html>
