<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addprocess (com.seldevia.webcomponent.library.imaging.configuration.AddProcess), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:multiselector name="procselector" size="10"/></p>
<p><dmf:panel name="addprocesserror"></dmf:panel></p>
<p><dmf:label name="addprocesserrorlbl"/></p>
</dmf:form>
</body>
</html>
