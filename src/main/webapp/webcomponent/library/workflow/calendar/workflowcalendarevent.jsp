<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendarevent (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarEvent): the event
     group of the calendar, its period, its working days with their hours, its non-working days. --%>
<%@ page import="com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarPropertiesModel" %>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="__CALENDAR_NAME_CONTROL"/></p>
<table>
<tr><td><dmf:label nlsid="MSG_EVENT_NAME"/></td><td><dmf:text name="__CALENDAR_EVENT_GROUP_NAME_CONTROL"/></td></tr>
<tr><td><dmf:label nlsid="MSG_START_DATE"/></td><td><dmf:dateinput name="__START_DATE_CONTROL"/></td></tr>
<tr><td><dmf:label nlsid="MSG_END_DATE"/></td><td><dmf:dateinput name="__END_DATE_CONTROL"/></td></tr>
</table>
<table>
<tr><th><dmf:label nlsid="MSG_WORKING_DAYS"/></th><th><dmf:label nlsid="MSG_START_TIME"/></th><th><dmf:label nlsid="MSG_END_TIME"/></th></tr>
<% for (String day : WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial()) { %>
<tr><td><dmf:checkbox name='<%= day + "__WORKING_DAYS_CHECKBOX_CONTROL" %>' label='<%= day %>'/></td>
<td><dmf:listbox name='<%= day + "__START_TIME_CONTROL_HRS" %>'/>:<dmf:listbox name='<%= day + "__START_TIME_CONTROL_MINS" %>'/></td>
<td><dmf:listbox name='<%= day + "__END_TIME_CONTROL_HRS" %>'/>:<dmf:listbox name='<%= day + "__END_TIME_CONTROL_MINS" %>'/></td></tr>
<% } %>
<tr><td></td><td><dmf:checkbox name="__START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL" nlsid="MSG_SAME_START_TIME"/>
<dmf:hidden name="__HIDDEN_START_TIME_CONTROL_HRS"/><dmf:hidden name="__HIDDEN_START_TIME_CONTROL_MINS"/><dmf:hidden name="__HIDDEN_START_TIME_CONTROL_AMPM"/></td>
<td><dmf:checkbox name="__END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL" nlsid="MSG_SAME_END_TIME"/>
<dmf:hidden name="__HIDDEN_END_TIME_CONTROL_HRS"/><dmf:hidden name="__HIDDEN_END_TIME_CONTROL_MINS"/><dmf:hidden name="__HIDDEN_END_TIME_CONTROL_AMPM"/></td></tr>
</table>
<h2><dmf:label nlsid="MSG_NON_WORKING_DAYS"/></h2>
<dmf:datagrid name="__NON_WD_CONTROL_GRID">
<dmf:datagridrow><td><dmf:radio name="__NON_WORKING_DAYS_RADIO_CONTROL" group="nonworkingday"/><dmf:hidden name="var_holiday1" datafield="var_holiday1"/></td>
<td><dmf:label datafield="var_holiday2"/></td></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:label nlsid="MSG_NON_WD_NAME"/> <dmf:text name="__NON_WD_NAME_CONTROL"/> <dmf:dateinput name="__NON_WD_SINGLE_DATE_INPUT_CONTROL"/>
<dmf:button name="onClickSingleAdd" nlsid="MSG_SINGLE_ADD" onclick="onClickSingleAdd"/>
<dmf:button name="onClickEditNonWorkingDays" nlsid="MSG_EDIT_NON_WORKING_DAYS" onclick="onClickEditNonWorkingDays"/>
<dmf:button name="onClickRemoveNonWorkingDays" nlsid="MSG_REMOVE_NON_WORKING_DAYS" onclick="onClickRemoveNonWorkingDays"/></p>
</dmf:form>
</body>
</html>
