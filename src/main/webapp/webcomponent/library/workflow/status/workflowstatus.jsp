<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- workflowstatus (com.seldevia.webcomponent.library.workflow.status.WorkflowStatus). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_WORKFLOW"/></th><th><dmf:label nlsid="MSG_STATE"/></th><th><dmf:label nlsid="MSG_SUPERVISOR"/></th><th><dmf:label nlsid="MSG_TASK"/></th><th><dmf:label nlsid="MSG_PERFORMER"/></th><th></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="w.object_name"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="w.runtimeState"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="w.supervisor_name"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="t.task_name"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="t.name"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmfx:actionlink name="halt" action="haltworkflow" nlsid="MSG_HALT"><dmf:argument name="objectId" datafield="w.r_object_id"/><dmf:argument name="workflowRuntimeState" datafield="w.r_runtime_state"/><dmf:argument name="supervisor" datafield="w.supervisor_name"/></dmfx:actionlink>
<dmfx:actionlink name="resume" action="resumeworkflow" nlsid="MSG_RESUME"><dmf:argument name="objectId" datafield="w.r_object_id"/><dmf:argument name="workflowRuntimeState" datafield="w.r_runtime_state"/><dmf:argument name="supervisor" datafield="w.supervisor_name"/></dmfx:actionlink>
<dmfx:actionlink name="abort" action="abortworkflow" nlsid="MSG_ABORT"><dmf:argument name="objectId" datafield="w.r_object_id"/><dmf:argument name="workflowRuntimeState" datafield="w.r_runtime_state"/><dmf:argument name="supervisor" datafield="w.supervisor_name"/></dmfx:actionlink></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="6"><dmf:label nlsid="MSG_NO_WORKFLOWS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="closepanel"><p><dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/></p></dmf:panel>
</dmf:form>
</body>
</html>
