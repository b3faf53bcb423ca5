<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- advanceprocessorqueueinbox (com.seldevia.webcomponent.library.queuemanagement.AdvanceProcessorQueueInbox). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="_breadcrumb"/>
<p><dmf:dropdownlist name="_filter" onselect="onSelectTaskFilter"/></p>
<dmf:label name="_header"/>
<dmf:datagrid name="_queue_inbox_datagrid">
<tr><dmf:columnpanel columnname="task_name"><th><dmf:label nlsid="MSG_TASK"/></th></dmf:columnpanel><dmf:columnpanel columnname="a_wq_name"><th><dmf:label nlsid="MSG_QUEUE"/></th></dmf:columnpanel><dmf:columnpanel columnname="sent_by"><th><dmf:label nlsid="MSG_SENT_BY"/></th></dmf:columnpanel><dmf:columnpanel columnname="date_sent"><th><dmf:label nlsid="MSG_DATE_SENT"/></th></dmf:columnpanel><dmf:columnpanel columnname="priority"><th><dmf:label nlsid="MSG_PRIORITY"/></th></dmf:columnpanel><dmf:columnpanel columnname="task_state"><th><dmf:label nlsid="MSG_STATE"/></th></dmf:columnpanel><th></th></tr>
<dmf:datagridrow><dmf:columnpanel columnname="task_name"><dmf:datagridrowtd><dmf:label datafield="task.task_name"/></dmf:datagridrowtd></dmf:columnpanel><dmf:columnpanel columnname="a_wq_name"><dmf:datagridrowtd><dmf:label datafield="task.a_wq_name"/></dmf:datagridrowtd></dmf:columnpanel><dmf:columnpanel columnname="sent_by"><dmf:datagridrowtd><dmf:label datafield="task.sent_by"/></dmf:datagridrowtd></dmf:columnpanel>
<dmf:columnpanel columnname="date_sent"><dmf:datagridrowtd><dmf:datevalueformatter type="short"><dmf:label datafield="task.date_sent"/></dmf:datevalueformatter></dmf:datagridrowtd></dmf:columnpanel><dmf:columnpanel columnname="priority"><dmf:datagridrowtd><dmf:label datafield="task.priority"/></dmf:datagridrowtd></dmf:columnpanel><dmf:columnpanel columnname="task_state"><dmf:datagridrowtd><dmf:label datafield="task.task_state"/></dmf:datagridrowtd></dmf:columnpanel>
<dmf:datagridrowtd><dmfx:actionlink name="pull" action="pull_queued_task" nlsid="MSG_PULL"><dmf:argument name="objectId" datafield="dmi_queue_item.r_object_id"/><dmf:argument name="performer" datafield="dmi_queue_item.name"/><dmf:argument name="queueName" datafield="task.a_wq_name"/></dmfx:actionlink></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="6"><dmf:label nlsid="MSG_NO_TASKS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="columns" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
</dmf:form>
</body>
</html>
