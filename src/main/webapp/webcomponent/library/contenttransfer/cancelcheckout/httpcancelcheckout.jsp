<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component httpcancelcheckout (com.seldevia.webcomponent.library.contenttransfer.cancelcheckout.HttpCancelCheckout), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
</dmf:form>
</body>
</html>
