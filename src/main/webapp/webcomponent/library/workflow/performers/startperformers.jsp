<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- startperformers (com.seldevia.webcomponent.library.workflow.performers.StartPerformers). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="__ALIASES_PANEL_CONTROL_NAME">
<dmf:datagrid name="__ALIASES_GRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_ALIAS"/></th><th><dmf:label nlsid="MSG_VALUE"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th><th></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="alias_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="alias_value"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="alias_description"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link name="assignalias" nlsid="MSG_ASSIGN" onclick="onAssignAliasPerformer"><dmf:argument name="aliasName" datafield="alias_name"/></dmf:link></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
<dmf:panel name="__TASKS_PANEL_CONTROL_NAME">
<dmf:datagrid name="__TASKS_GRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_ACTIVITY"/></th><th><dmf:label nlsid="MSG_PERFORMERS"/></th><th></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="performers"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:link name="assignperformer" nlsid="MSG_ASSIGN" onclick="onAssignDynamicPerformer"><dmf:argument name="activityName" datafield="object_name"/></dmf:link></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:panel>
</dmf:form>
</body>
</html>
