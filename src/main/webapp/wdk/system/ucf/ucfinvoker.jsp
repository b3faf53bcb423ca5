<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ucfinvoker (com.seldevia.web.contentxfer.ucf.UcfInvoker), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onInvokeUcfDone" label="Invoke Ucf Done" onclick="onInvokeUcfDone"/></p>
<p><dmf:button name="btn_onAppletDownloadFailure" label="Applet Download Failure" onclick="onAppletDownloadFailure"/></p>
<p><dmf:button name="btn_onUnableToLocateJavaRuntime" label="Unable To Locate Java Runtime" onclick="onUnableToLocateJavaRuntime"/></p>
<p><dmf:button name="btn_onDeleteOnInstallFailed" label="Delete On Install Failed" onclick="onDeleteOnInstallFailed"/></p>
<p><dmf:button name="btn_onHostNotTrusted" label="Host Not Trusted" onclick="onHostNotTrusted"/></p>
</dmf:form>
</body>
</html>
