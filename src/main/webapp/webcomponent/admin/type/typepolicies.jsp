<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component typepolicies (com.seldevia.webcomponent.admin.type.TypePolicies), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="typePoliciesDataGrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_OBJECT_ID"/></th><th><dmf:label nlsid="MSG_INFORMATION"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_SUPERTYPE"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="info"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="super_name"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
</dmf:form>
</body>
</html>
