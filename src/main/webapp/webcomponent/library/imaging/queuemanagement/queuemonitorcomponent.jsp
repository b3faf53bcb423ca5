<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component queuemonitorcomponent (com.seldevia.webcomponent.library.imaging.queuemanagement.QueueMonitorComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the queue monitor; a queue's link raises setSelectedQueueName, which its form hands on to this one --%>
<dmfx:componentinclude name="queuemonitor" component="queuemonitor"/>
</dmf:form>
</body>
</html>
