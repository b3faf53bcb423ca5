<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component topbarcontrols (com.seldevia.webcomponent.library.imaging.topbar.TopbarControls), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:hidden name="hiddenTemplateId"/></p>
<p><dmf:hidden name="hiddenSearchField"/></p>
<p><dmf:hidden name="hiddenTextMask"/></p>
<p><dmf:hidden name="hiddenTabId"/></p>
<p><dmf:text name="topsearchfield"/></p>
<p><dmf:button name="topsearchrun" nlsid="MSG_TOPSEARCHRUN"/></p>
<p><dmf:label name="lblLoginMsg"/></p>
<p><dmf:hidden name="selectedAppName"/></p>
<p><dmf:label name="rolesLabel"/></p>
<p><dmf:dropdownlist name="rolesDropDown"/></p>
<p><dmf:button name="btn_onUpdateAutoCompleteData" nlsid="MSG_UPDATE_AUTO_COMPLETE_DATA" onclick="onUpdateAutoCompleteData"/></p>
</dmf:form>
</body>
</html>
