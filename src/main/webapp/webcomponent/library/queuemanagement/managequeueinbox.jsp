<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- managequeueinbox (com.seldevia.webcomponent.library.queuemanagement.ManageQueueInbox). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="_breadcrumb"/>
<p><dmf:label name="_header"/></p>
<p><dmf:dropdownlist name="_filter" onselect="onSelectTaskFilter"/></p>
<dmf:datagrid name="_queue_inbox_datagrid">
<tr><th><dmf:label nlsid="MSG_TASK"/></th><th><dmf:label nlsid="MSG_SENT_BY"/></th><th><dmf:label nlsid="MSG_DATE_SENT"/></th><th><dmf:label nlsid="MSG_PRIORITY"/></th><th><dmf:label nlsid="MSG_STATE"/></th></tr>
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="task_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="sent_by"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="date_sent"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="priority"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="task_state"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow><td colspan="5"><dmf:label nlsid="MSG_NO_TASKS"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
