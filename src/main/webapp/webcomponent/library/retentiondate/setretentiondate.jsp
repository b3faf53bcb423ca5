<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- setretentiondate (com.seldevia.webcomponent.library.retentiondate.SetRetentionDate). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:radio name="radioforretentiondatecontrol" group="retention" onclick="onRetentionSelection"/>
<dmf:radio name="radioforretentionperiodcontrol" group="retention" onclick="onRetentionSelection"/>
<dmf:datadropdownlist name="rentionfilestore"/>
<dmf:dateinput name="retentiondate"/>
<dmf:requiredfieldvalidator name="retentiondatevalidator"/>
<dmf:text name="retentionperiodcontrol"/>
<dmf:dropdownlist name="retentionperioddaysyears"/>
<dmf:rangevalidator name="retentionperiodvalidator"/>
</dmf:form>
</body>
</html>
