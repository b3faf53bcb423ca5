<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component testresultsviewer (com.seldevia.webcomponent.testtool.monitor.TestResultsViewer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="testresultsonclient"></dmf:panel></p>
<p><dmf:text name="resultpath"/></p>
<p><dmf:panel name="testresultsonserver"></dmf:panel></p>
<p><dmf:button name="btn_onOK" label="OK" onclick="onOK"/></p>
</dmf:form>
</body>
</html>
