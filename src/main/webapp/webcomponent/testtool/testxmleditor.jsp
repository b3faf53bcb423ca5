<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component testxmleditor (com.seldevia.webcomponent.testtool.TestXMLEditor), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:textarea name="XML"/></p>
<p><dmf:text name="path"/></p>
<p><dmf:label name="errormsg"/></p>
<p><dmf:button name="btn_onSave" label="Save" onclick="onSave"/></p>
</dmf:form>
</body>
</html>
