<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowcalendardetail (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarDetail). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:link name="_DELETE_ACTION_LINK" nlsid="MSG_DELETE_ACTION_LINK"/>
<dmf:link name="_EDIT_ACTION_LINK" nlsid="MSG_EDIT_ACTION_LINK"/>
<dmf:label name="__CALENDAR_NAME_CONTROL"/>
<dmf:datagrid name="__CONTROL_EVENT_GROUP_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:label name="__EVENT_GROUP_NAME"/>
<dmf:radio name="__WORKIND_DAYS_RADIO_CONTROL"/>
<dmf:button name="onClickAddEventGroup" nlsid="MSG_ADD_EVENT_GROUP" onclick="onClickAddEventGroup"/>
<dmf:button name="onClickEditEventGroup" nlsid="MSG_EDIT_EVENT_GROUP" onclick="onClickEditEventGroup"/>
<dmf:button name="onClickRemoveEventGroup" nlsid="MSG_REMOVE_EVENT_GROUP" onclick="onClickRemoveEventGroup"/>
</dmf:form>
</body>
</html>
