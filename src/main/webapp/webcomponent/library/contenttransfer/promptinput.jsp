<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component promptinput (com.seldevia.webcomponent.library.contenttransfer.PromptInput), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="dropdownpanel"></dmf:panel></p>
<p><dmf:label name="message"/></p>
<p><dmf:dropdownlist name="promptvaluedropdown"/></p>
<p><dmf:panel name="textpanel"></dmf:panel></p>
<p><dmf:text name="textvalue"/></p>
</dmf:form>
</body>
</html>
