<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component abouttaskspace (com.seldevia.taskspace.webcomponent.about.AboutTaskSpace), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="lblBuild"/></p>
<p><dmf:label name="lblRepository"/></p>
<p><dmf:label name="lblUserName"/></p>
<p><dmf:label name="lblApplication"/></p>
<p><dmf:label name="lblAppRole"/></p>
<p><dmf:button name="btnClose" nlsid="MSG_BTN_CLOSE" onclick="onClose"/></p>
<p><dmf:panel name="pnlTools"></dmf:panel></p>
<p><dmf:label name="lblDFC"/></p>
</dmf:form>
</body>
</html>
