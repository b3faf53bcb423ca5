<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendarevent (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarEvent). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="__CALENDAR_EVENT_GROUP_NAME_CONTROL"/>
<dmf:label name="__CALENDAR_NAME_CONTROL"/>
<dmf:dateinput name="__END_DATE_CONTROL"/>
<dmf:checkbox name="__END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL"/>
<dmf:datagrid name="__NON_WD_CONTROL_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:text name="__NON_WD_NAME_CONTROL"/>
<dmf:dateinput name="__NON_WD_SINGLE_DATE_INPUT_CONTROL"/>
<dmf:radio name="__NON_WORKING_DAYS_RADIO_CONTROL"/>
<dmf:dateinput name="__START_DATE_CONTROL"/>
<dmf:checkbox name="__START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL"/>
<dmf:hidden name="var_holiday1"/>
<dmf:button name="onClickEditNonWorkingDays" nlsid="MSG_EDIT_NON_WORKING_DAYS" onclick="onClickEditNonWorkingDays"/>
<dmf:button name="onClickRemoveNonWorkingDays" nlsid="MSG_REMOVE_NON_WORKING_DAYS" onclick="onClickRemoveNonWorkingDays"/>
<dmf:button name="onClickSingleAdd" nlsid="MSG_SINGLE_ADD" onclick="onClickSingleAdd"/>
</dmf:form>
</body>
</html>
