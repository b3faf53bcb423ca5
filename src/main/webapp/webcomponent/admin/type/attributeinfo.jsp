<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component attributeinfo (com.seldevia.webcomponent.admin.type.AttributeInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="errorlabelpanel"></dmf:panel></p>
<p><dmf:label name="attributenamelabel"/></p>
<p><dmf:text name="attributename"/></p>
<p><dmf:dropdownlist name="attributetype"/></p>
<p><dmf:text name="attributesize"/></p>
<p><dmf:checkbox name="attributerepeating"/></p>
</dmf:form>
</body>
</html>
