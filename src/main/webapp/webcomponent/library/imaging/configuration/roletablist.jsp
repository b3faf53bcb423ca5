<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roletablist (com.seldevia.webcomponent.library.imaging.configuration.listview.RoleTabList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="tabs" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_DEFINED_APP"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_label"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="defined_app"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onAssignTab" nlsid="MSG_ASSIGN_TABS" onclick="onAssignTab"/></p>
</dmf:form>
</body>
</html>
