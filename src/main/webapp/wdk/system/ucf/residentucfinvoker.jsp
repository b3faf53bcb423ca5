<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component residentucfinvoker (com.seldevia.web.contentxfer.ucf.ResidentUcfInvoker), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onUnloadResidentInvoker" nlsid="MSG_UNLOAD_RESIDENT_INVOKER" onclick="onUnloadResidentInvoker"/></p>
<p><dmf:button name="btn_onInvokeUcfDone" nlsid="MSG_INVOKE_UCF_DONE" onclick="onInvokeUcfDone"/></p>
<p><dmf:button name="btn_onAppletDownloadFailure" nlsid="MSG_APPLET_DOWNLOAD_FAILURE" onclick="onAppletDownloadFailure"/></p>
<p><dmf:button name="btn_onUnableToLocateJavaRuntime" nlsid="MSG_UNABLE_TO_LOCATE_JAVA_RUNTIME" onclick="onUnableToLocateJavaRuntime"/></p>
<p><dmf:button name="btn_onDeleteOnInstallFailed" nlsid="MSG_DELETE_ON_INSTALL_FAILED" onclick="onDeleteOnInstallFailed"/></p>
<p><dmf:button name="btn_onHostNotTrusted" nlsid="MSG_HOST_NOT_TRUSTED" onclick="onHostNotTrusted"/></p>
</dmf:form>
</body>
</html>
