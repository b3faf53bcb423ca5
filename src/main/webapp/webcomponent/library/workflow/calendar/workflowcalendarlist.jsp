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
<dmf:dropdownlist name="calendarfilter"/>
<dmf:datagrid name="calendarlistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
</dmf:form>
</body>
</html>
