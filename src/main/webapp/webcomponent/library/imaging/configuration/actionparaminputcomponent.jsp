<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component actionparaminputcomponent (com.seldevia.webcomponent.library.imaging.configuration.ActionParamInputComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="txtSupplied"/></p>
<p><dmf:radio name="btnSupplied" group="btnSupplied_group" nlsid="MSG_BTN_SUPPLIED"/></p>
<p><dmf:radio name="btnRequest" group="btnRequest_group" nlsid="MSG_BTN_REQUEST"/></p>
<p><dmf:radio name="btnIgnore" group="btnIgnore_group" nlsid="MSG_BTN_IGNORE"/></p>
</dmf:form>
</body>
</html>
