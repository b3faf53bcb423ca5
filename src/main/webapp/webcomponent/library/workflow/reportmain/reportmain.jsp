<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reportmain (com.seldevia.webcomponent.library.workflow.reportmain.ReportMain). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the filter's values are ReportMain's SHOW_RUNNING_WORKFLOWS (the default), SHOW_COMPLETED_WORKFLOWS, SHOW_ALL_WORKFLOWS --%>
<p><dmf:label name="__CURRENT_SETTING_CONTROL_NAME"/> <dmf:dropdownlist name="filterdropdown" onselect="onChangeFilter"><dmf:option value="2" nlsid="MSG_WORKFLOW_STATE_RUNNING"/><dmf:option value="1" nlsid="MSG_WORKFLOW_STATE_FINISHED"/><dmf:option value="0" nlsid="MSG_REPORT_SETTING_ALL_WORKFLOWS"/></dmf:dropdownlist>
<dmf:button name="onEditSettings" nlsid="MSG_EDIT_SETTINGS" onclick="onEditSettings"/></p>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_WORKFLOW_NAME_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_STATUS_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_ACTIVE_TASK_NAME_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_PERFORMER_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_SUPERVISOR_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_STARTED_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_COMPLETE_DATE_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_OVERDUE_COLUMN_HDR"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmfx:actionlink name="details" action="reportdetailscontainer" datafield="workflow_name"><dmf:argument name="objectId" datafield="workflow_id"/></dmfx:actionlink></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="status"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="active_task_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="performer"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="supervisor"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="start_date"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="complete_date"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="overdue"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="8"><dmf:label nlsid="MSG_NO_WORKFLOWS"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:button name="onSaveReport" nlsid="MSG_SAVE_REPORT" onclick="onSaveReport"/></p>
</dmf:form>
</body>
</html>
