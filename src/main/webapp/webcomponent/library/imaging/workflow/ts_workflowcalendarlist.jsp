<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ts_workflowcalendarlist (com.seldevia.webcomponent.library.imaging.workflow.calendar.WorkFlowCalendarList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="closeBtn" nlsid="MSG_CLOSE_BTN" onclick="onClose"/></p>
<p><dmf:dropdownlist name="calendarfilter"/></p>
<p><dmf:datagrid name="calendarlistgrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
