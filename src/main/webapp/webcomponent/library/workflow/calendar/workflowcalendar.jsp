<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendar (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendar). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:label nlsid="MSG_CALENDAR_NAME"/></td><td><dmf:text name="__CALENDAR_NAME_CONTROL"/></td></tr>
<tr><td><dmf:label nlsid="MSG_CALENDAR_DESC"/></td><td><dmf:textarea name="__CALENDAR_DESC_CONTROL"/></td></tr>
<tr><td><dmf:label nlsid="MSG_BASE_CALENDAR"/></td><td><dmf:listbox name="__BASE_CALENDAR_CONTROL"/></td></tr>
</table>
<dmf:panel name="__PANEL_REFERENCE_BY_WF_PROCESS">
<dmf:datagrid name="__DATAGRID_WF_PROCESS">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
</dmf:form>
</body>
</html>
