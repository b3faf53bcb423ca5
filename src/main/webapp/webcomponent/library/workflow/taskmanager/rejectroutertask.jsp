<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- rejectroutertask (com.seldevia.webcomponent.library.workflow.taskmanager.RejectRouterTask). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="__BEGIN_ROUTER_TASK_INFO_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__NEXT_ROUTER_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"></dmf:panel>
</dmf:form>
</body>
</html>
