<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component contentxfer_httpcheckout (com.seldevia.webcomponent.library.httpcheckout.HttpCheckout), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="checkoutok"></dmf:panel></p>
<p><dmf:link name="exit" nlsid="MSG_EXIT" onclick="onClickExit"/></p>
</dmf:form>
</body>
</html>
