<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- forwardworkflowtask (com.seldevia.webcomponent.library.workflow.taskmanager.ForwardWorkflowTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%@ include file="/webcomponent/library/workflow/taskmanager/dynamicperformers.jspf" %>
<%@ include file="/webcomponent/library/workflow/taskmanager/nexttasks.jspf" %>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"><p><dmf:label nlsid="MSG_SIGNOFF_PASSWORD"/> <dmf:password name="__PASSWORD_CONTROL_NAME"/></p></dmf:panel>
</dmf:form>
</body>
</html>
