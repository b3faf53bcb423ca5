<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacedashboardlist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceDashboardList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="showinherited" label="showinherited"/></p>
<p><dmf:datagrid name="datagrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_LABEL"/></th><th><dmf:label nlsid="MSG_STATUS"/></th><th><dmf:label nlsid="MSG_DEFINED_APP"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="label"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="status"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="defining_app"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onSelectDashboard" label="SelectDashboard" onclick="onSelectDashboard"/></p>
<p><dmf:button name="btn_onRemoveItem" label="RemoveItem" onclick="onRemoveItem"/></p>
<p><dmf:button name="btn_onDeleteItem" label="DeleteItem" onclick="onDeleteItem"/></p>
</dmf:form>
</body>
</html>
