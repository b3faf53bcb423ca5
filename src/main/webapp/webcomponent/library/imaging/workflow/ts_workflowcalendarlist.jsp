<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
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
<p><dmf:datagrid name="calendarlistgrid" paged="true"><dmf:datagridrow><td><dmfx:actionlink name="edit" action="editwfcalendar" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="object_name"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink></td>
<td><dmfx:actionlink name="delete" action="delete" nlsid="MSG_DELETE"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="object_name"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink></td></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_CALENDARS"/></td></dmf:nodatarow><tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
</dmf:form>
</body>
</html>
