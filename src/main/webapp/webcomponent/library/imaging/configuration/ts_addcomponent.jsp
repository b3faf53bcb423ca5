<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ts_addcomponent (com.seldevia.webcomponent.library.imaging.configuration.AddComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:multiselector name="compselector" size="10"/></p>
<p><dmf:panel name="addcomopnenterror"></dmf:panel></p>
<p><dmf:label name="addcomopnenterrorlbl"/></p>
</dmf:form>
</body>
</html>
