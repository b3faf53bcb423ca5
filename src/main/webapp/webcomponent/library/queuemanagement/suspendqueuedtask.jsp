<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- suspendqueuedtask (com.seldevia.webcomponent.library.queuemanagement.SuspendQueuedTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="__GMT_TIME_PANEL_NAME"></dmf:panel>
<dmf:datadropdownlist name="startdateday"/>
<dmf:dropdownlist name="startdatemonth"/>
<dmf:datadropdownlist name="startdateyear"/>
<dmf:datadropdownlist name="starttimehour"/>
<dmf:datadropdownlist name="starttimeminutes"/>
<dmf:dropdownlist name="starttimezone"/>
<dmf:button name="onSelectSuspendTime" nlsid="MSG_SELECT_SUSPEND_TIME" onclick="onSelectSuspendTime"/>
</dmf:form>
</body>
</html>
