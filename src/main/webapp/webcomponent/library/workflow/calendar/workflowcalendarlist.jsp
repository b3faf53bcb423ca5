<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- workflowcalendarlist (com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="calendarfilter"/> <dmfx:actionlink name="new" action="newwfcalendar" nlsid="MSG_NEW_CALENDAR"/></p>
<dmf:datagrid name="calendarlistgrid">
<dmf:datagridrow><dmf:datagridrowtd><dmfx:actionlink name="edit" action="editwfcalendar" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="object_name"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink></dmf:datagridrowtd>
<dmf:datagridrowtd><dmfx:actionlink name="delete" action="delete" nlsid="MSG_DELETE"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="object_name"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_CALENDARS"/></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
