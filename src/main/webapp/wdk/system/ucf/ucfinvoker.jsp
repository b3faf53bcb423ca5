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
<p><dmf:button name="btn_onInvokeUcfDone" label="InvokeUcfDone" onclick="onInvokeUcfDone"/></p>
<p><dmf:button name="btn_onAppletDownloadFailure" label="AppletDownloadFailure" onclick="onAppletDownloadFailure"/></p>
<p><dmf:button name="btn_onUnableToLocateJavaRuntime" label="UnableToLocateJavaRuntime" onclick="onUnableToLocateJavaRuntime"/></p>
<p><dmf:button name="btn_onDeleteOnInstallFailed" label="DeleteOnInstallFailed" onclick="onDeleteOnInstallFailed"/></p>
<p><dmf:button name="btn_onHostNotTrusted" label="HostNotTrusted" onclick="onHostNotTrusted"/></p>
</dmf:form>
</body>
</html>
