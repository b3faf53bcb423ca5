<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component about (com.seldevia.webcomponent.library.about.About), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="Build"/> <dmf:label name="lblBuild"/></p>
<p><dmf:label nlsid="Version"/> <dmf:label name="lblDFC"/></p>
<p><dmf:panel name="pnlTools"></dmf:panel></p>
<p><dmf:button name="btnClose" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
