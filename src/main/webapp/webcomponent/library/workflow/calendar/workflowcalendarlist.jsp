<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendarlist (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="calendarfilter"/></p>
<dmf:datagrid name="calendarlistgrid">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_CALENDARS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
</dmf:form>
</body>
</html>
