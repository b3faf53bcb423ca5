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
<dmf:text name="__QUEUE_DESCRIPTION_CONTROL"/>
<dmf:label name="__QUEUE_MANAGER_CONTROL"/>
<dmf:text name="__QUEUE_NAME_CONTROL"/>
</dmf:form>
</body>
</html>
