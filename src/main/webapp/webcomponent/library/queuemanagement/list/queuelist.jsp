<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queuelist (com.seldevia.webcomponent.library.queuemanagement.list.QueueList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="breadcrumb"/>
<dmf:datagrid name="queuecategorylistgrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="queuefilter" onselect="onChangeQueueFilter"/>
<dmf:link name="onInvokeQueueName" nlsid="MSG_INVOKE_QUEUE_NAME" onclick="onInvokeQueueName"/>
</dmf:form>
</body>
</html>
