<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- abortworkflow (com.seldevia.webcomponent.library.workflow.abort.AbortWorkflow). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_PROMPT"/></p>
<p><dmf:checkbox name="__DELETE_ABORTED_WORKFLOW_CHECKBOX_CONTROL_NAME" nlsid="MSG_DELETE_ABORTED_WORKFLOW"/></p>
</dmf:form>
</body>
</html>
