<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ts_queueusersandgroups (com.seldevia.webcomponent.library.imaging.queuemanagement.QueueUsersAndGroups), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="__TITLE_CONTROL_NAME"/></p>
<p><dmf:breadcrumb name="__BREADCRUMB"/></p>
<p><dmf:datagrid name="__CONTROL_GRID" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:dropdownlist name="__SHOW_USERS_CONTROL_NAME"/></p>
<p><dmf:button name="btn_onChangeFilter" nlsid="MSG_CHANGE_FILTER" onclick="onChangeFilter"/></p>
</dmf:form>
</body>
</html>
