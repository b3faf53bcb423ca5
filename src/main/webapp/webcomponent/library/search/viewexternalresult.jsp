<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- viewexternalresult (com.seldevia.webcomponent.library.search.ViewExternalResult). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="onViewComplete" nlsid="MSG_VIEW_COMPLETE" onclick="onViewComplete"/>
</dmf:form>
</body>
</html>
