<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component configuredocbroker (com.seldevia.web.formext.component.ConfigureDocbroker), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="defaultdocbrokerlabel"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:panel name="errorpanel"></dmf:panel></p>
<p><dmf:label name="errorlabel"/></p>
</dmf:form>
</body>
</html>
