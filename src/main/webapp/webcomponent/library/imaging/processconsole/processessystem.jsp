<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component processessystem (com.seldevia.webcomponent.library.imaging.processconsole.ProcessesSystemManagement), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="_bamStatusLabel"/></p>
<p><dmf:label name="_bamMessageLabel"/></p>
<p><dmf:button name="_BAM_ACTIVATE_BTN" nlsid="MSG_BAM_ACTIVATE_BTN" onclick="onActivateDeActivate"/></p>
<p><dmf:button name="_BAM_DEACTIVATE_BTN" nlsid="MSG_BAM_DEACTIVATE_BTN" onclick="onActivateDeActivate"/></p>
<p><dmf:breadcrumb name="breadcrumb"/></p>
</dmf:form>
</body>
</html>
