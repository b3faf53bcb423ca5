<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component columnselector (com.seldevia.webcomponent.environment.preferences.display.ColumnSelector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:attributeselector name="attributeselectorControl" size="10"/></p>
<p><dmf:panel name="pnlEmptyWarning"><dmf:label name="lblEmptyWarning" nlsid="MSG_EMPTYWARNING" cssclass="validatorMessageStyle"/></dmf:panel></p>
<dmf:panel name="pnlReset"><p><dmf:button name="reset" nlsid="MSG_CLICK_RESET" onclick="onClickReset"/></p></dmf:panel>
</dmf:form>
</body>
</html>
