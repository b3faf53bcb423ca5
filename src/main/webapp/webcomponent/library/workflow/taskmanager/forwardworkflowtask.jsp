<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- forwardworkflowtask (com.seldevia.webcomponent.library.workflow.taskmanager.ForwardWorkflowTask). --%>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.Datagrid" %>
<%!
  // a value of the next-task grid's current row
  static String nextTask(PageContext pc, String field)
  {
    Form form = (Form)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    return ((Datagrid)form.getControl("__NEXT_TASKS_GRID_CONTROL_NAME")).getDataProvider().getDataField(field);
  }
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__DYNAMIC_PERFORMERS_GRID_CONTROL_NAME">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="activityName"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="assignedPerformers"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link nlsid="MSG_ASSIGN_DYNAMIC_PERFORMER" onclick="onAssignDynamicPerformer"><dmf:argument name="activityName" datafield="activityName"/></dmf:link></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datagrid name="__NEXT_TASKS_GRID_CONTROL_NAME">
<tr><th></th><th><dmf:label nlsid="MSG_NEXT_TASK"/></th><th><dmf:label nlsid="MSG_PERFORMER"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:checkbox name='<%= "__NEXT_TASKS_CHECKBOX_CONTROL_NAME" + nextTask(pageContext, "r_object_id") %>'/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="performer_name"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"><p><dmf:label nlsid="MSG_SIGNOFF_PASSWORD"/> <dmf:password name="__PASSWORD_CONTROL_NAME"/></p></dmf:panel>
</dmf:form>
</body>
</html>
