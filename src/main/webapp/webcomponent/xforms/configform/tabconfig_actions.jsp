<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component tabconfig (com.seldevia.webcomponent.xforms.configform.TabConfig), page "tabactions": the action panel
     the tab shows (the standard actions, its own choice of the application's actions, or none; onSelectOption shows the
     choice only for the second). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:radio name="btnStandard" group="actiondisplay" nlsid="MSG_CLASSIC" onclick="onSelectOption"/></p>
<p><dmf:radio name="btnOverride" group="actiondisplay" nlsid="MSG_OVERRIDE" onclick="onSelectOption"/></p>
<dmf:panel name="pnlTabActions"><p><dmf:multiselector name="lstTabActionSelector" size="10"/></p></dmf:panel>
<p><dmf:radio name="btnNoDisplay" group="actiondisplay" nlsid="MSG_NO_DISPLAY" onclick="onSelectOption"/></p>
</dmf:form>
</body>
</html>
