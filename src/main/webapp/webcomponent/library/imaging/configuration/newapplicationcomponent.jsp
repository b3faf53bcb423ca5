<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component newapplicationcomponent (com.seldevia.webcomponent.library.imaging.configuration.NewApplicationComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="labelnormalcharsneeded"/></p>
<p><dmf:label name="CONTROL_NEW_APP_NAME_REGEXP"/></p>
<p><dmf:text name="newappname"/></p>
<p><dmf:panel name="errorpanel"></dmf:panel></p>
<p><dmf:label name="errorlabel"/></p>
<p><dmf:text name="newapptitle"/></p>
</dmf:form>
</body>
</html>
