<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reportdetailssummary (com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsSummary). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the filter's values are ReportDetailsSummary's SHOW_ALL_TASKS (the default), SHOW_CURRENT_TASKS, SHOW_OVERDUE_TASKS --%>
<p><dmf:dropdownlist name="filter" onselect="onChangeFilter"><dmf:option value="0" nlsid="MSG_SHOW_ALL_TASKS"/><dmf:option value="1" nlsid="MSG_SHOW_CURRENT_TASKS"/><dmf:option value="2" nlsid="MSG_SHOW_OVERDUE_TASKS"/></dmf:dropdownlist></p>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<tr><th><dmf:label nlsid="MSG_TASK_NAME_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_STATUS_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_ACTION_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_PERFORMER_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_COMMENT_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_RECEIVE_DATE_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_DUE_DATE_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_COMPLETE_DATE_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_OVERDUE_COLUMN_HDR"/></th><th><dmf:label nlsid="MSG_ATTACHMENTS_COLUMN_HDR"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:link name="onInvokeTaskManager" datafield="task_name" onclick="onInvokeTaskManager"><dmf:argument name="objectId" datafield="queueitem_id"/><dmf:argument name="type" value="dmi_queue_item"/><dmfx:argument name="taskmanagerId" contextvalue="taskmanagerId"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="status"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="action"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="performer"/></dmf:datagridrowtd><dmf:datagridrowtd style="white-space:pre-line"><dmf:label datafield="comment"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="receive_date"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="due_date"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="complete_date"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="overdue"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attachments"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="10"></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:checkbox name="__SHOW_ATTACHMENTS_CONTROL_NAME" nlsid="MSG_SHOW_ATTACHMENTS" onclick="onShowAttachments"/></p>
<p><dmf:button name="onSaveReport" nlsid="MSG_SAVE_REPORT" onclick="onSaveReport"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
