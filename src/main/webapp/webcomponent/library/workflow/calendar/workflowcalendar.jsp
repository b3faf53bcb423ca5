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
<dmf:listbox name="__BASE_CALENDAR_CONTROL"/>
<dmf:textarea name="__CALENDAR_DESC_CONTROL"/>
<dmf:text name="__CALENDAR_NAME_CONTROL"/>
<dmf:datagrid name="__DATAGRID_WF_PROCESS">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__PANEL_REFERENCE_BY_WF_PROCESS"></dmf:panel>
</dmf:form>
</body>
</html>
