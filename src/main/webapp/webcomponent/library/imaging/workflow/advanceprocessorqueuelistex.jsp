<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component advanceprocessorqueuelistex (com.seldevia.webcomponent.library.imaging.workflow.AdvanceProcessorQueueListEx), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="queuelistgrid" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="pager"/></td></tr></dmf:datagrid></p>
<p><dmf:link name="lnk_onInvokeQueueName" nlsid="MSG_INVOKE_QUEUE_NAME" onclick="onInvokeQueueName"/></p>
</dmf:form>
</body>
</html>
