<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component inboxdrilldown (com.seldevia.webcomponent.navigation.inbox.InboxDrilldown), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="__FILTER_CONTROL_NAME" onselect="onSelectTypeFilter"/></p>
<p><dmf:panel name="__AUTO_GETTASK_PANEL_NAME"></dmf:panel></p>
<p><dmf:checkbox name="__AUTO_GETTASK_CONTROL_NAME" onclick="onSelectAutoGetTask"/></p>
<p><dmf:datagrid name="__DATAGRID_CONTROL_NAME" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="task_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:label name="__HEADER_CONTROL_NAME"/></p>
<p><dmfx:actionlink name="__AVAILABILITY_CONTROL_NAME" action="workflowavailability"/></p>
<p><dmf:button name="btn_onClickColumnsPrefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
