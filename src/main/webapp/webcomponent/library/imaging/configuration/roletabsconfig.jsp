<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roletabsconfig (com.seldevia.webcomponent.library.imaging.configuration.TabsConfig), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:multiselector name="tabsselector" size="10"/></p>
<p><dmf:label name="messagelabel_at" nlsid="MSG_NO_TAB_ASSIGNED"/></p>
</dmf:form>
</body>
</html>
