<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component addformatviewercomponent (com.seldevia.webcomponent.library.imaging.configuration.AddFormatViewerComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="viewerDropDown"/></p>
<p><dmf:datadropdownlist name="formatDropDown"/></p>
<p><dmf:panel name="addpanel"></dmf:panel></p>
<p><dmf:panel name="editpanel"></dmf:panel></p>
<p><dmf:button name="btn_onComplete" label="Complete" onclick="onComplete"/></p>
</dmf:form>
</body>
</html>
