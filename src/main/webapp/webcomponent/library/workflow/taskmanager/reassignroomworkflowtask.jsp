<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reassignroomworkflowtask (com.seldevia.webcomponent.library.workflow.taskmanager.ReassignRoomWorkflowTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:link name="__DELEGATE_PERFORMER_NAME_CONTROL_LABEL" nlsid="MSG_DELEGATE_PERFORMER_NAME_CONTROL_LABEL"/>
<dmf:datagrid name="__DYNAMIC_PERFORMERS_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:button name="onAssignDynamicPerformer" nlsid="MSG_ASSIGN_DYNAMIC_PERFORMER" onclick="onAssignDynamicPerformer"/>
<dmf:button name="onSelectDelegatePerformer" nlsid="MSG_SELECT_DELEGATE_PERFORMER" onclick="onSelectDelegatePerformer"/>
</dmf:form>
</body>
</html>
