<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- queueinfo (com.seldevia.webcomponent.library.queuemanagement.QueueInfo). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:label nlsid="MSG_QUEUE_NAME"/></td><td><dmf:text name="__QUEUE_NAME_CONTROL"/>
  <dmf:requiredfieldvalidator name="__QUEUE_NAME_VALIDATOR" controltovalidate="__QUEUE_NAME_CONTROL" nlsid="MSG_QUEUE_NAME_REQUIRED"/></td></tr>
<tr><td><dmf:label nlsid="MSG_QUEUE_DESCRIPTION"/></td><td><dmf:text name="__QUEUE_DESCRIPTION_CONTROL"/></td></tr>
<tr><td><dmf:label nlsid="MSG_QUEUE_MANAGER"/></td><td><dmf:label name="__QUEUE_MANAGER_CONTROL"/></td></tr>
</table>
</dmf:form>
</body>
</html>
