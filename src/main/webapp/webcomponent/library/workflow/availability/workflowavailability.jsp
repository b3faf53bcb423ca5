<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- workflowavailability (com.seldevia.webcomponent.library.workflow.availability.WorkflowAvailability). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:checkbox name="workflowAvailabilityOption"/>
<dmf:label name="workflowDelegatedUserLabel"/>
<dmf:link name="workflowDelegatedUserLink" nlsid="MSG_WORKFLOW_DELEGATED_USER_LINK"/>
<dmf:button name="onEditDelegatedUser" nlsid="MSG_EDIT_DELEGATED_USER" onclick="onEditDelegatedUser"/>
<dmf:button name="onWorkflowAvailabilitySelected" nlsid="MSG_WORKFLOW_AVAILABILITY_SELECTED" onclick="onWorkflowAvailabilitySelected"/>
</dmf:form>
</body>
</html>
