<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addselector (com.seldevia.webcomponent.library.imaging.configuration.AddSelector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:multiselector name="selector_multiselect" size="10"/></p>
<p><dmf:panel name="addselector_error"></dmf:panel></p>
<p><dmf:label name="addselector_errorlbl"/></p>
</dmf:form>
</body>
</html>
