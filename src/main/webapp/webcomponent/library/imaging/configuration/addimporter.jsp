<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addimporter (com.seldevia.webcomponent.library.imaging.configuration.AddImporter), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:multiselector name="importer_multiselect" size="10"/></p>
<p><dmf:panel name="addimporter_error"></dmf:panel></p>
<p><dmf:label name="addimporter_errorlbl"/></p>
</dmf:form>
</body>
</html>
