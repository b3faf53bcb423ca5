<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- repeatroomworkflowtask (com.seldevia.webcomponent.library.workflow.taskmanager.RepeatRoomWorkflowTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__DYNAMIC_PERFORMERS_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:link name="__REPEAT_PERFORMER_NAME_CONTROL_LABEL" nlsid="MSG_REPEAT_PERFORMER_NAME_CONTROL_LABEL"/>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:button name="onAssignDynamicPerformer" nlsid="MSG_ASSIGN_DYNAMIC_PERFORMER" onclick="onAssignDynamicPerformer"/>
</dmf:form>
</body>
</html>
