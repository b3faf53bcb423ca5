<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component checkoutbyother (com.seldevia.webcomponent.library.checkout.CheckoutByOther), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="always_continue"/></p>
<p><dmf:label name="message"/></p>
</dmf:form>
</body>
</html>
