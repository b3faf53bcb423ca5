<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component showtestcaseresult (com.seldevia.webcomponent.testtool.monitor.ShowTestCaseResult), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="mode"/></p>
<p><dmf:label name="name"/></p>
<p><dmf:label name="message"/></p>
<p><dmf:label name="reason"/></p>
<p><dmf:label name="failurePath"/></p>
<p><dmf:label name="start"/></p>
<p><dmf:label name="end"/></p>
<p><dmf:label name="elapsed"/></p>
<p><dmf:label name="stacktrace"/></p>
</dmf:form>
</body>
</html>
