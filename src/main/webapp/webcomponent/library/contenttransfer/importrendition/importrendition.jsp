<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component importrendition (com.seldevia.webcomponent.library.contenttransfer.importrendition.ImportRendition), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:button name="select" nlsid="MSG_SELECT" onclick="onSelect"/> <dmf:button name="formatselected" nlsid="MSG_FORMAT_SELECTED" onclick="onFormatSelected"/></p>
</dmf:form>
</body>
</html>
