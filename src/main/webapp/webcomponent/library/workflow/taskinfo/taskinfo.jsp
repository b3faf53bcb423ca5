<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- taskinfo (com.seldevia.webcomponent.library.workflow.taskinfo.TaskInfo). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__NEXT_FORWARD_MANUAL_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__NEXT_FORWARD_MANUAL_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__NEXT_MANUAL_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__NEXT_NON_MANUAL_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__NEXT_NON_MANUAL_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__NEXT_REJECT_MANUAL_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__NEXT_REJECT_MANUAL_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__PREV_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__VIEW_NEXT_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__VIEW_PREV_PANEL_CONTROL_NAME"></dmf:panel>
</dmf:form>
</body>
</html>
