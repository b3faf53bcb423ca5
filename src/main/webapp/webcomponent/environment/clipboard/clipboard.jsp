<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component clipboard (com.seldevia.webcomponent.environment.clipboard.Clipboard), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="clipboardItems" paged="true">
  <tr><th>r_policy_id</th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="r_policy_id"/></dmf:datagridrowtd></dmf:datagridrow>
</dmf:datagrid></p>
<p><dmf:button name="help" nlsid="MSG_HELP"/></p>
<p><dmf:button name="btn_onRemove" label="Remove" onclick="onRemove"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
