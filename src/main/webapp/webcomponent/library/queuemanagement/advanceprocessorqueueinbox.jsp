<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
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
<dmf:dropdownlist name="_filter"/>
<dmf:label name="_header"/>
<dmf:datagrid name="_queue_inbox_datagrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="onClickColumnsPrefs" nlsid="MSG_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/>
<dmf:button name="onSelectTaskFilter" nlsid="MSG_SELECT_TASK_FILTER" onclick="onSelectTaskFilter"/>
</dmf:form>
</body>
</html>
