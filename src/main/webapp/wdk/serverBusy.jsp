<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Shown by the form processor (FormProcessorProp serverBusyURL) while the server still works on an
     earlier request of the same browser window. --%>
<html>
<head>
<dmf:webform formclass="com.seldevia.web.form.Form"/>
<title>Server busy</title>
</head>
<body>
<dmf:form>
<h1>Server busy</h1>
<p>The server is still working on your previous request. Please wait a moment and try again.</p>
</dmf:form>
</body>
</html>
