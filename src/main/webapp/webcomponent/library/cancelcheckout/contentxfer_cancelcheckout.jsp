<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component contentxfer_cancelcheckout (com.seldevia.webcomponent.library.cancelcheckout.CancelCheckout), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="cancelcheckoutdescendents"/></p>
<p><dmf:checkbox name="doNotWarnAgain"/></p>
<p><dmf:radio name="leavedescendents"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:panel name="vdmoptions"></dmf:panel></p>
<p><dmf:panel name="warningoption"></dmf:panel></p>
</dmf:form>
</body>
</html>
