<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component testrecorderlaunchermonitortree (com.seldevia.webcomponent.testtool.TestRecorderLauncherMonitorTree), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- control monitortree (TestToolTree): no tag --%>
<p><dmf:button name="btn_onSetRecording" nlsid="MSG_SET_RECORDING" onclick="onSetRecording"/></p>
</dmf:form>
</body>
</html>
