<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.CellList" %>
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
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist><th></th></tr>
<% Form inboxForm = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmf:datagridrow><% int column = 0; %><dmf:celllist name="taskcells"><dmf:celltemplate><% String field = "task." + ((CellList)inboxForm.getControl("taskcells", CellList.class)).getField(column++); %><dmf:datagridrowtd><% if (field.equals("task.date_sent")) { %><dmf:datevalueformatter type="short"><dmf:label datafield="<%= field %>"/></dmf:datevalueformatter><% } else { %><dmf:label datafield="<%= field %>"/><% } %></dmf:datagridrowtd></dmf:celltemplate></dmf:celllist>
<dmf:datagridrowtd><dmfx:actionlink name="pull" action="pull_queued_task" nlsid="MSG_PULL"><dmf:argument name="objectId" datafield="dmi_queue_item.r_object_id"/><dmf:argument name="performer" datafield="dmi_queue_item.name"/><dmf:argument name="queueName" datafield="task.a_wq_name"/></dmfx:actionlink></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="6"><dmf:label nlsid="MSG_NO_TASKS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="columns" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
</dmf:form>
</body>
</html>
